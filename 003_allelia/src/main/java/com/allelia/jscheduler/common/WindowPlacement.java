package com.allelia.jscheduler.common;

/**
 * Position, size and state (java.awt.Frame extended state) of the main window. A first start
 * gets an 800 x 600 window near the top left corner.
 */
public class WindowPlacement {
    private int x = 100;
    private int y = 100;
    private int width = 800;
    private int height = 600;
    private int state;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
