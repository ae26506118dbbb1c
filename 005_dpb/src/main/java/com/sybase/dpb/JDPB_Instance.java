package com.sybase.dpb;

/**
 * Creates an instance of a remote class in the server and keeps its id for the
 * method calls made on it.
 */
public class JDPB_Instance extends JDPB_Dispatch implements SessionConstants
{
    public JDPB_Instance(JDPB_Connection con, String className)
    {
        this.con = con;
        JDPB_Request req = new JDPB_Request(con.getSessionID());
        req.setBlobHeader((byte) 0, (byte) 0);
        req.setSmiMsgHeader((byte) 0, (byte) 0, 0);
        req.setDpbSessionHeader(DPB_CREATE_INSTANCE);
        req.writeHeaders();
        req.writeThreadToken();
        req.writeString(className);
        con.sendMessage(req);
        JDPB_Reply reply = con.getReply(req.getSeqNumber());
        if (reply.getMsgType() != DPB_REPLY_INSTANCE)
            throw reply.readRuntimeErrorReply();
        id = reply.readInstanceID();
    }
}
