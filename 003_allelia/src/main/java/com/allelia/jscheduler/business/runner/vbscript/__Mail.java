/*
 * Declares the mail COM event interface that __MailEventImpl implements. It holds a GUID, a shared
 * method map, and ids for its two events, each ending with a status BooleanRef and a comment
 * StringRef.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public interface __Mail {

    public static java.util.HashMap mthsMap = new java.util.HashMap();
    public static com.develop.jawin.GUID proxyIID = new com.develop.jawin.GUID("{F748BFBE-F7D5-41B1-B95E-94441E6D7DB8}");
    /**
     * SendEvent has id 1 and SendWithAttachmentEvent id 2. The attachment variant adds one
     * StringRef before the status holder.
     */
    public static int idSendEvent = 1;
    public static int idSendWithAttachmentEvent = 2;

    public void SendEvent(java.lang.Object evtSrc, com.develop.jawin.StringRef arg1, com.develop.jawin.StringRef arg2, com.develop.jawin.StringRef arg3, com.develop.jawin.StringRef arg4, com.develop.jawin.StringRef arg5, com.develop.jawin.BooleanRef arg6, com.develop.jawin.StringRef arg7) throws com.develop.jawin.COMException;

    public void SendWithAttachmentEvent(java.lang.Object evtSrc, com.develop.jawin.StringRef arg1, com.develop.jawin.StringRef arg2, com.develop.jawin.StringRef arg3, com.develop.jawin.StringRef arg4, com.develop.jawin.StringRef arg5, com.develop.jawin.StringRef arg6, com.develop.jawin.BooleanRef arg7, com.develop.jawin.StringRef arg8) throws com.develop.jawin.COMException;

}
