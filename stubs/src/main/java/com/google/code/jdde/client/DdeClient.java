package com.google.code.jdde.client;

/*
 * Stands in for part of the jdde Java DDE library (Windows Dynamic Data Exchange, a Windows host;
 * not served on Maven Central): only the members DDEServer and DDEUtil use. DDE exists only on
 * Windows; the scheduler starts its DDE server only there, and DDEUtil refuses off Windows.
 */
/**
 * Without a Windows DDE host there is no server to connect to: connect always fails.
 */
public class DdeClient {
    public ClientConversation connect(String service, String topic) {
        throw new UnsupportedOperationException("DDE requires a Windows host: " + service + "|" + topic);
    }

    public void uninitialize() {
    }
}
