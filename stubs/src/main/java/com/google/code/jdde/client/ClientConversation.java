package com.google.code.jdde.client;

/*
 * Stands in for part of the jdde Java DDE library (Windows Dynamic Data Exchange, a Windows host;
 * not served on Maven Central): only the members DDEServer and DDEUtil use. DDE exists only on
 * Windows; the scheduler starts its DDE server only there, and DDEUtil refuses off Windows.
 */
/**
 * A DDE conversation; none can be opened here (see DdeClient).
 */
public class ClientConversation {
    public void disconnect() {
    }

    public void execute(String command) {
        throw new UnsupportedOperationException("DDE requires a Windows host");
    }

    public byte[] request(String item) {
        throw new UnsupportedOperationException("DDE requires a Windows host");
    }

    public void poke(String item, byte[] data) {
        throw new UnsupportedOperationException("DDE requires a Windows host");
    }
}
