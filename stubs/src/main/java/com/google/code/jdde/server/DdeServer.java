package com.google.code.jdde.server;

/*
 * Stands in for part of the jdde Java DDE library (Windows Dynamic Data Exchange, a Windows host;
 * not served on Maven Central): only the members DDEServer and DDEUtil use. DDE exists only on
 * Windows; the scheduler starts its DDE server only there, and DDEUtil refuses off Windows.
 */
import com.google.code.jdde.server.event.ConnectionListener;
import com.google.code.jdde.server.event.ServerDisconnectListener;
import com.google.code.jdde.server.event.ServerErrorListener;
import com.google.code.jdde.server.event.TransactionListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the registered service names and listeners; with no Windows DDE host here, no
 * conversation ever reaches them.
 */
public class DdeServer {
    private final Set<String> services = new HashSet<String>();
    private ConnectionListener connectionListener;
    private TransactionListener transactionListener;
    private ServerErrorListener errorListener;
    private ServerDisconnectListener disconnectListener;

    public void registerService(String service) {
        services.add(service);
    }

    public void unregisterService(String service) {
        services.remove(service);
    }

    public void setConnectionListener(ConnectionListener listener) {
        connectionListener = listener;
    }

    public void setTransactionListener(TransactionListener listener) {
        transactionListener = listener;
    }

    public void setErrorListener(ServerErrorListener listener) {
        errorListener = listener;
    }

    public void setDisconnectListener(ServerDisconnectListener listener) {
        disconnectListener = listener;
    }
}
