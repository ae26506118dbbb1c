/*
 * Keeps a static registry of DDE client conversations keyed by integer handles. open creates a
 * DdeClient, connects it to a service and topic, and returns a new handle; execute, getData and
 * setData look that handle up, and close disconnects it and forgets it. Every method first
 * requires BrowserControl.isWindowsPlatform() and throws otherwise. Library failures are rethrown
 * as a plain Exception carrying the original message and stack trace.
 */
package com.allelia.jscheduler.business.dde;

import com.google.code.jdde.client.ClientConversation;
import com.google.code.jdde.client.DdeClient;
import com.allelia.jscheduler.ui.misc.BrowserControl;

import java.util.HashMap;
import java.util.Map;

public class DDEUtil {

    private static Map<Integer, DdeClient> clients = new HashMap<Integer, DdeClient>();
    private static Map<Integer, ClientConversation> clientConv = new HashMap<Integer, ClientConversation>();
    /**
     * Incremented before each open attempt, so the first handle is 1 and numbers are never reused,
     * even after a failed connect.
     */
    private static Integer count = 0;

    public static void close(Integer id) throws Exception {
        if (!BrowserControl.isWindowsPlatform())
            throw new Exception("[DDEUtil.close]: This command requires Windows OS.");
        if (clients.containsKey(id)) {
            try {
                // The conversation is disconnected before its client is uninitialized, and both
                // map entries are removed only if both calls succeed; if either throws, the handle
                // stays registered.
                clientConv.get(id).disconnect();
                clients.get(id).uninitialize();
                clients.remove(id);
                clientConv.remove(id);
            } catch (Exception e) {
                // The original message is appended with no separator, e.g. "...method.Timeout".
                Exception e1 = new Exception("An external exception occurred in [DDEUtil.close] method."
                        + e.getLocalizedMessage());
                e1.setStackTrace(e.getStackTrace());
                throw e1;

            }
        }

    }

    public static Integer open(String service, String topic) throws Exception {
        if (!BrowserControl.isWindowsPlatform())
            throw new Exception("[DDEUtil.open]: This command requires Windows OS.");
        // Counting happens before the try, so a failed open still consumes its number.
        count++;
        try {
            DdeClient client = new DdeClient();
            clients.put(count, client);
            clientConv.put(count, client.connect(service, topic));
        } catch (Exception e) {
            // Only the client was stored before connect could fail, since the conversation put
            // runs after connect returns; removing and uninitializing it keeps both maps in step.
            DdeClient failed = clients.remove(count);
            if (failed != null)
                failed.uninitialize();
            Exception e1 = new Exception("An external exception occurred in [DDEUtil.open] method."
                    + e.getLocalizedMessage());
            e1.setStackTrace(e.getStackTrace());
            throw e1;
        }
        return count;

    }

    public static void execute(Integer id, String command) throws Exception {
        if (!BrowserControl.isWindowsPlatform())
            throw new Exception("[DDEUtil.execute]: This command requires Windows OS.");
        // An unknown or closed handle is ignored without error, as in setData.
        if (clientConv.containsKey(id))
            try {
                clientConv.get(id).execute(command);
            } catch (Exception e) {
                Exception e1 = new Exception("An external exception occurred in [DDEUtil.execute] method."
                        + e.getLocalizedMessage());
                e1.setStackTrace(e.getStackTrace());
                throw e1;
            }
    }

    public static String getData(Integer id, String item) throws Exception {
        if (!BrowserControl.isWindowsPlatform())
            throw new Exception("[DDEUtil.getData]: This command requires Windows OS.");
        // An unknown handle yields an empty string rather than an exception.
        if (clientConv.containsKey(id)) {
            try {
                // The reply bytes are decoded with the platform default charset.
                return new String(clientConv.get(id).request(item));
            } catch (Exception e) {
                Exception e1 = new Exception("An external exception occurred in [DDEUtil.getData] method."
                        + e.getLocalizedMessage());
                e1.setStackTrace(e.getStackTrace());
                throw e1;
            }
        } else
            return "";
    }

    public static void setData(Integer id, String item, String value) throws Exception {
        if (!BrowserControl.isWindowsPlatform())
            throw new Exception("[DDEUtil.setData]: This command requires Windows OS.");
        if (clientConv.containsKey(id))
            try {
                // The value is encoded with the platform default charset; a null value fails
                // inside the try and is rethrown wrapped.
                clientConv.get(id).poke(item, value.getBytes());
            } catch (Exception e) {
                Exception e1 = new Exception("An external exception occurred in [DDEUtil.setData] method."
                        + e.getLocalizedMessage());
                e1.setStackTrace(e.getStackTrace());
                throw e1;
            }
    }
}
