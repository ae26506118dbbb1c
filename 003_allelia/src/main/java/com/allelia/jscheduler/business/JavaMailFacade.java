/*
 * Wraps one JavaMail POP3 store. connect must run first, because getInboxFolder, getMsgUID and
 * close all use the store it creates.
 */
package com.allelia.jscheduler.business;

import java.util.Properties;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Store;

import com.sun.mail.pop3.POP3Folder;

/**
 * POP3 mailbox access for the e-mail trigger over JavaMail. The connection is "host" or
 * "host:port" (default POP3 port 110).
 */
public class JavaMailFacade
{
    private Store store;

    public void connect(String connection, String user, String password) throws MessagingException
    {
        String host = connection;
        int port = -1;
        // The last colon splits the host from the port, so "mail:995" gives host "mail" and port
        // 995. With no colon, or a colon at index 0, the port stays -1, which JavaMail takes as
        // the protocol's default. Port text that is not a number throws NumberFormatException.
        int colon = connection == null ? -1 : connection.lastIndexOf(':');
        if (colon > 0)
        {
            host = connection.substring(0, colon);
            port = Integer.parseInt(connection.substring(colon + 1).trim());
        }
        // Every call creates a new session with empty properties and replaces the stored store.
        store = Session.getInstance(new Properties()).getStore("pop3");
        store.connect(host, port, user, password);
    }

    public Folder getInboxFolder() throws MessagingException
    {
        return store.getFolder("INBOX");
    }

    /**
     * The cast needs a folder that came from a POP3 store such as the one connect opens.
     */
    public String getMsgUID(Folder folder, Message msg) throws MessagingException
    {
        return ((POP3Folder) folder).getUID(msg);
    }

    public boolean isConnected()
    {
        return store != null && store.isConnected();
    }

    public void close() throws MessagingException
    {
        store.close();
    }
}
