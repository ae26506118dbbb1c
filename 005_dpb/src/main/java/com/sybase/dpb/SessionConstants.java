package com.sybase.dpb;

/**
 * Codes of the DPB remote-control protocol shared by the client classes.
 */
public interface SessionConstants
{
    // Session service request ids
    int DPB_CLOSE_SESSION = 2;
    int DPB_CREATE_INSTANCE = 3;

    // Reply type of a created instance
    int DPB_REPLY_INSTANCE = 0x83;

    // Value type codes; a null value is sent as the type ORed with NULL_FLAG
    byte TYPE_INTEGER = 2;
    byte TYPE_STRING = 6;
    byte TYPE_BOOLEAN = 7;
    byte NULL_FLAG = (byte) 0x80;
}
