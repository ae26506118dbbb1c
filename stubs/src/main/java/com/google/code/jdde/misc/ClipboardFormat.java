package com.google.code.jdde.misc;

/*
 * Stands in for part of the jdde Java DDE library (Windows Dynamic Data Exchange, a Windows host;
 * not served on Maven Central): only the members DDEServer and DDEUtil use. DDE exists only on
 * Windows; the scheduler starts its DDE server only there, and DDEUtil refuses off Windows.
 */
public class ClipboardFormat {
    /** CF_TEXT */
    public static final ClipboardFormat TEXT = new ClipboardFormat(1);

    private final int value;

    public ClipboardFormat(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
