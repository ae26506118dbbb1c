package com.allelia.jscheduler.common.util;

import java.beans.PropertyEditorSupport;

/**
 * A custom PropertyEditorSupport converting between strings and
 * {@link Enum} constants by their names.
 */
public class EnumPropertyEditor extends PropertyEditorSupport {
    
    /**
     * Must be an Enum subclass. This is checked only at lookup time.
     */
    private final Class enumClass;
    
    public EnumPropertyEditor(final Class enumClass) {
        this.enumClass = enumClass;
    }
    
    /**
     * @see java.beans.PropertyEditor#setAsText(String)
     */
    public void setAsText(final String text) throws IllegalArgumentException {
        // Exact, case-sensitive name. An unknown name throws IllegalArgumentException.
        setValue(Enum.valueOf(enumClass, text));
    }
    
    /**
     * @see java.beans.PropertyEditor#getAsText()
     */
    public String getAsText() {
        return ((Enum)getValue()).getName();
    }
}
