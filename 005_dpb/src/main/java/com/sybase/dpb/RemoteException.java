package com.sybase.dpb;

/**
 * Error reported by a remote call: thrown by the client proxies when the server
 * answers with a runtime error, and by the server operations to refuse a call.
 */
public class RemoteException extends RuntimeException
{
    public RemoteException(String message)
    {
        super(message);
    }
}
