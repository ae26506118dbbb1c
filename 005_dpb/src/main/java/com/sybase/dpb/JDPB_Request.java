/*
 * Builds one request message body in memory, and nothing is sent until a caller passes it on. The
 * usual order is: set the three header parts, call writeHeaders, write the body parts in the order
 * the server expects, then take the bytes with toByteArray. Each setter only stores a field that
 * writeHeaders reads, so setting it after writeHeaders does not change the bytes already written.
 * The sequence number comes from a counter shared by every request in the JVM, and a reply is
 * later matched to its request by that number.
 */
package com.sybase.dpb;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A request message body: the MIBLOB, SMIMSG and SESNSRVC headers followed by
 * the body of the request. Strings go out as their UTF-8 byte count plus one,
 * the bytes and a 0 terminator; values as a type byte and the value, a null
 * value as the type ORed with NULL_FLAG and nothing after it.
 */
public class JDPB_Request implements SessionConstants
{
    /**
     * Shared by all instances and changed only inside the synchronized nextSeqNumber, so the first
     * request gets 1 and requests built at the same time on different threads get different
     * numbers.
     */
    private static int seqCounter = 0;

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    /**
     * DataOutputStream has no buffer of its own here, so every write is already in bytes and
     * toByteArray needs no flush.
     */
    private final DataOutputStream out = new DataOutputStream(bytes);
    private final int seqNumber;
    private final int sessionID;
    private byte dataFormat;
    private byte clientFormat;
    private byte dataLevel;
    private byte context;
    private int version;
    private int requestId;

    public JDPB_Request()
    {
        this(0);
    }

    public JDPB_Request(int sessionID)
    {
        this.sessionID = sessionID;
        this.seqNumber = nextSeqNumber();
    }

    /**
     * Pre-increment, so a counter of 0 gives 1 and stores 1.
     */
    private static synchronized int nextSeqNumber()
    {
        return ++seqCounter;
    }

    public int getSeqNumber()
    {
        return seqNumber;
    }

    public int getSessionID()
    {
        return sessionID;
    }

    public void setBlobHeader(byte dataFormat, byte clientFormat)
    {
        this.dataFormat = dataFormat;
        this.clientFormat = clientFormat;
    }

    public void setSmiMsgHeader(byte dataLevel, byte context, int version)
    {
        this.dataLevel = dataLevel;
        this.context = context;
        this.version = version;
    }

    public void setDpbSessionHeader(int requestId)
    {
        this.requestId = requestId;
    }

    /**
     * Writes exactly 40 bytes, 10 + 18 + 12, each block opening with its own length. The sequence
     * number lands at offset 2+6+2+10 = 20 and the request id at offset 39, the same offsets
     * JDPB_Reply reads.
     */
    public void writeHeaders()
    {
        try
        {
            out.writeShort(10);
            out.writeBytes("MIBLOB");
            out.writeByte(dataFormat);
            out.writeByte(clientFormat);
            out.writeShort(18);
            out.writeBytes("SMIMSG");
            out.writeByte(dataLevel);
            out.writeByte(context);
            out.writeInt(seqNumber);
            out.writeInt(version);
            out.writeShort(12);
            out.writeBytes("SESNSRVC");
            out.writeByte(0);
            // Only the low 8 bits of requestId are written.
            out.writeByte(requestId);
        }
        catch (IOException e)
        {
            throw new JDPB_ConnectionException(e);
        }
    }

    /** Body of the create session request; the server takes the fourth string as the user. */
    public void writeCreateSession(String machineName, String osUserName, String userId,
                                   String password, String connectString, int options)
    {
        writeString(machineName);
        writeString(osUserName);
        writeThreadToken();
        writeString(userId);
        writeString(password);
        writeString(connectString);
        writeInt(options);
    }

    /** A whole close session request: headers and the thread token. */
    public void writeDisconnect()
    {
        setDpbSessionHeader(DPB_CLOSE_SESSION);
        writeHeaders();
        writeThreadToken();
    }

    public void writeThreadToken()
    {
        writeString(Thread.currentThread().getName());
    }

    public void writeInstanceID(int instanceID)
    {
        writeInt(instanceID);
    }

    public void writeMethodInfo(String methodName, String signature, short argCount)
    {
        writeString(methodName);
        writeString(signature);
        try
        {
            out.writeShort(argCount);
        }
        catch (IOException e)
        {
            throw new JDPB_ConnectionException(e);
        }
    }

    /**
     * Writes only the body, so the caller must call writeHeaders first.
     */
    public void writeGetProperty(int instanceID, String propertyName, String propertyType)
    {
        writeThreadToken();
        writeInstanceID(instanceID);
        writeString(propertyName);
        writeString(propertyType);
    }

    /** A by-value argument: type byte (NULL_FLAG set for null) and the value. */
    public void writeSimpleValue(Object value, byte type)
    {
        try
        {
            if (value == null)
            {
                // For example, a null TYPE_STRING becomes 6 | 0x80, read back as the signed byte
                // -122, and no value follows it.
                out.writeByte(type | NULL_FLAG);
                return;
            }
            out.writeByte(type);
            switch (type)
            {
                case TYPE_INTEGER:
                    out.writeInt(((Number) value).intValue());
                    break;
                case TYPE_STRING:
                    writeString(value.toString());
                    break;
                case TYPE_BOOLEAN:
                    out.writeBoolean(((Boolean) value).booleanValue());
                    break;
                default:
                    throw new IllegalArgumentException("Unknown value type " + type);
            }
        }
        catch (IOException e)
        {
            throw new JDPB_ConnectionException(e);
        }
    }

    /** A by-reference argument: marker, type name, data flags, then the value as by value. */
    public void writeRefArg(Object value, byte type, short dataFlags, String typeName)
    {
        try
        {
            // The type byte also serves as the marker, so it appears twice: once here and once
            // more as the value's own type byte from writeSimpleValue.
            out.writeByte(type);
            writeString(typeName == null ? "" : typeName);
            out.writeShort(dataFlags);
        }
        catch (IOException e)
        {
            throw new JDPB_ConnectionException(e);
        }
        writeSimpleValue(value, type);
    }

    void writeString(String s)
    {
        // A null string goes out as the empty string, which is a count of 1 and a single 0 byte.
        byte[] b = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        try
        {
            // The count includes the terminator. "Jöb" is 4 UTF-8 bytes, so the count is 5.
            out.writeInt(b.length + 1);
            out.write(b);
            out.writeByte(0);
        }
        catch (IOException e)
        {
            // Wraps the checked IOException in JDPB_ConnectionException, so none of the write
            // methods declare one.
            throw new JDPB_ConnectionException(e);
        }
    }

    private void writeInt(int value)
    {
        try
        {
            out.writeInt(value);
        }
        catch (IOException e)
        {
            throw new JDPB_ConnectionException(e);
        }
    }

    /**
     * Returns a copy of everything written so far, and can be called at any point.
     */
    public byte[] toByteArray()
    {
        return bytes.toByteArray();
    }
}
