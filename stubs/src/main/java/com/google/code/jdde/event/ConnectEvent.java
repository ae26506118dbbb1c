package com.google.code.jdde.event;

/*
 * Stands in for part of the jdde Java DDE library (Windows Dynamic Data Exchange, a Windows host;
 * not served on Maven Central): only the members DDEServer and DDEUtil use. DDE exists only on
 * Windows; the scheduler starts its DDE server only there, and DDEUtil refuses off Windows.
 */
import com.google.code.jdde.ddeml.ConvContext;

public class ConnectEvent {
    private ConvContext convContext;

    public ConvContext getConvContext() {
        return convContext;
    }
}
