package com.allelia.jscheduler.common;

/**
 * The font setting of the options: name, java.awt.Font style and point size.
 */
public class Font {
    private String name = "Dialog";
    private int style;
    private int size = 12;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
