package com.sybase.dpb;

/**
 * Exception thrown when an error occurs on the connection to the DPB server.
 */

public class JDPB_ConnectionException extends RuntimeException
{
    public JDPB_ConnectionException(String message)
    {
        super(message);
    }

    public JDPB_ConnectionException(Throwable cause)
    {
        super(cause);
    }

    public JDPB_ConnectionException(String message, Throwable cause)
    {
        super(message,cause);
    }
}
