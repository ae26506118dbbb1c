package com.google.code.jdde.server.event;

/*
 * Stands in for part of the jdde Java DDE library (Windows Dynamic Data Exchange, a Windows host;
 * not served on Maven Central): only the members DDEServer and DDEUtil use. DDE exists only on
 * Windows; the scheduler starts its DDE server only there, and DDEUtil refuses off Windows.
 */
import com.google.code.jdde.ddeml.constants.FlagCallbackResult;
import com.google.code.jdde.event.ExecuteEvent;
import com.google.code.jdde.event.PokeEvent;
import com.google.code.jdde.event.RequestEvent;

public interface TransactionListener {
    FlagCallbackResult onExecute(ExecuteEvent e);

    FlagCallbackResult onPoke(PokeEvent e);

    byte[] onRequest(RequestEvent e);
}
