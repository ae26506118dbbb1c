package com.sybase.dpb;

/**
 * Codes of the DPB remote-control protocol shared by the client classes.
 */
public interface SessionConstants
{
    // Transport header
    int PROTOCOL_VERSION = 0x00006000;
    int DISCONNECT_TRACE = 0x000000FF;

    // Session service request ids
    int DPB_CREATE_SESSION = 1;
    int DPB_CLOSE_SESSION = 2;
    int DPB_CREATE_INSTANCE = 3;
    int DPB_DESTROY_INSTANCE = 4;
    int DPB_METHOD_CALL = 6;
    int DPB_GET_PROPERTY = 8;

    // Reply types
    int DPB_REPLY_CLOSED = 0x80;
    int DPB_REPLY_ERROR = 0x81;
    int DPB_REPLY_SESSION = 0x82;
    int DPB_REPLY_INSTANCE = 0x83;
    int DPB_REPLY_OK = 0x84;

    // Value type codes; a null value is sent as the type ORed with NULL_FLAG
    byte TYPE_INTEGER = 2;
    byte TYPE_STRING = 6;
    byte TYPE_BOOLEAN = 7;
    byte NULL_FLAG = (byte) 0x80;
}
