package com.sybase.dpb;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A reply message body as the server sends it: the same 40 header bytes as a
 * request (sequence number at offset 20, reply type at offset 39), then the
 * values. A reply string is its byte count and the UTF-8 bytes. Every read stays
 * inside the body, so a wrong count never takes bytes of the next message.
 */
public class JDPB_Reply implements SessionConstants
{
    private static final int HEADERS_LENGTH = 40;

    private byte[] body = new byte[0];
    private DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
    private int msgType;
    private int seqNumber;

    public JDPB_Reply()
    {
    }

    /** Reads one message body of the given length from the stream. */
    public void read(DataInputStream is, int length) throws IOException
    {
        body = new byte[length];
        is.readFully(body);
        DataInputStream headers = new DataInputStream(new ByteArrayInputStream(body));
        if (length >= HEADERS_LENGTH)
        {
            headers.skipBytes(20);
            seqNumber = headers.readInt();
            msgType = body[HEADERS_LENGTH - 1] & 0xFF;
            in = new DataInputStream(new ByteArrayInputStream(body, HEADERS_LENGTH, length - HEADERS_LENGTH));
        }
    }

    public int getMsgType()
    {
        return msgType;
    }

    public int getSeqNumber()
    {
        return seqNumber;
    }

    public int readSessionID()
    {
        return readInt();
    }

    public byte readConPrivilege()
    {
        try
        {
            return in.readByte();
        }
        catch (IOException e)
        {
            throw truncated();
        }
    }

    int readInstanceID()
    {
        return readInt();
    }

    public int readNumberOfRefArgs()
    {
        return readInt();
    }

    /** The next value: Integer, String or Boolean; null for a null value or a reply that holds none. */
    public Object readSimpleValue()
    {
        try
        {
            if (in.available() == 0)
                return null;
            byte type = in.readByte();
            if ((type & NULL_FLAG) != 0)
                return null;
            switch (type)
            {
                case TYPE_INTEGER:
                    return Integer.valueOf(in.readInt());
                case TYPE_STRING:
                    int length = in.readInt();
                    if (length < 0 || length > in.available())
                        throw truncated();
                    byte[] text = new byte[length];
                    in.readFully(text);
                    return new String(text, StandardCharsets.UTF_8);
                case TYPE_BOOLEAN:
                    return Boolean.valueOf(in.readBoolean());
                default:
                    throw new RemoteException("Unknown value type " + type + " in reply " + seqNumber);
            }
        }
        catch (IOException e)
        {
            throw truncated();
        }
    }

    /** The error a failed call reports; the server sends no text with it, the caller throws it. */
    public RemoteException readRuntimeErrorReply()
    {
        return new RemoteException("Remote call failed (reply type " + msgType + ", sequence " + seqNumber + ")");
    }

    private int readInt()
    {
        try
        {
            return in.readInt();
        }
        catch (IOException e)
        {
            throw truncated();
        }
    }

    private RemoteException truncated()
    {
        return new RemoteException("Reply " + seqNumber + " is shorter than its contents");
    }
}
