package com.sybase.dpb;

/**
 * Client-side handle of an object in the server: the connection it is reached
 * through and its instance id there.
 */
public class JDPB_Dispatch
{
    protected JDPB_Connection con;
    protected int id;
}
