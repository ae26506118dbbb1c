/*
 * Declares the scheduler COM event interface, with fourteen event methods named for job
 * operations, message boxes, logging and pausing. Each method takes the event source followed by
 * Jawin by-reference holders. Every parameter list ends with a BooleanRef and a StringRef, the
 * same closing pair that the FTP and mail implementations fill as status and comment. The
 * constants give a GUID, a shared method map and one numeric id per event.
 */
package com.allelia.jscheduler.business.runner.vbscript;

public interface __Scheduler {

    /**
     * Interface fields are implicitly static and final, so this single map is shared by every user
     * of the interface. Only the reference is fixed; the map's contents can still change.
     */
    public static java.util.HashMap mthsMap = new java.util.HashMap();
    public static com.develop.jawin.GUID proxyIID = new com.develop.jawin.GUID("{68FB4F9C-1D3C-475A-B751-29469FEAC230}");
    /**
     * The ids cover 1 to 14 with each value used once, but not in declaration order.
     * idMessageBoxEvent is 10, idDeleteJobEvent is 8, and idQueueRemoteJobEvent (13) is declared
     * after idRunRemoteJobEvent (14), so refer to them by name.
     */
    public static int idMessageBoxEvent = 10;
    public static int idRunJobEvent = 1;
    public static int idQueueJobEvent = 2;
    public static int idKillJobEvent = 3;
    public static int idDeleteJobEvent = 8;
    public static int idEnableJobEvent = 4;
    public static int idDisableJobEvent = 5;
    public static int idSetJobPropertyEvent = 6;
    public static int idGetJobPropertyEvent = 7;
    public static int idCreateJobEvent = 11;
    public static int idLogAddMessageEvent = 9;
    public static int idPauseEvent = 12;
    public static int idRunRemoteJobEvent = 14;
    public static int idQueueRemoteJobEvent = 13;

    public void MessageBoxEvent(java.lang.Object evtSrc, com.develop.jawin.StringRef arg1, com.develop.jawin.BooleanRef arg2, com.develop.jawin.StringRef arg3) throws com.develop.jawin.COMException;

    /**
     * RunJobEvent and QueueJobEvent have identical parameter lists of two IntegerRefs before the
     * status pair. They differ only by name and id (1 and 2).
     */
    public void RunJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.IntegerRef arg2, com.develop.jawin.BooleanRef arg3, com.develop.jawin.StringRef arg4) throws com.develop.jawin.COMException;

    public void QueueJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.IntegerRef arg2, com.develop.jawin.BooleanRef arg3, com.develop.jawin.StringRef arg4) throws com.develop.jawin.COMException;

    public void KillJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.BooleanRef arg2, com.develop.jawin.StringRef arg3) throws com.develop.jawin.COMException;

    public void DeleteJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.BooleanRef arg2, com.develop.jawin.StringRef arg3) throws com.develop.jawin.COMException;

    public void EnableJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.BooleanRef arg2, com.develop.jawin.StringRef arg3) throws com.develop.jawin.COMException;

    public void DisableJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.BooleanRef arg2, com.develop.jawin.StringRef arg3) throws com.develop.jawin.COMException;

    /**
     * SetJobPropertyEvent and GetJobPropertyEvent share one parameter list: an IntegerRef, two
     * StringRefs, then the status pair. Every argument is a by-reference holder, so any of them
     * can be written back.
     */
    public void SetJobPropertyEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.StringRef arg2, com.develop.jawin.StringRef arg3, com.develop.jawin.BooleanRef arg4, com.develop.jawin.StringRef arg5) throws com.develop.jawin.COMException;

    public void GetJobPropertyEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.StringRef arg2, com.develop.jawin.StringRef arg3, com.develop.jawin.BooleanRef arg4, com.develop.jawin.StringRef arg5) throws com.develop.jawin.COMException;

    public void CreateJobEvent(java.lang.Object evtSrc, com.develop.jawin.StringRef arg1, com.develop.jawin.IntegerRef arg2, com.develop.jawin.BooleanRef arg3, com.develop.jawin.StringRef arg4) throws com.develop.jawin.COMException;

    /**
     * This method has the most parameters, six: a StringRef, an IntegerRef and two more StringRefs
     * before the status pair.
     */
    public void LogAddMessageEvent(java.lang.Object evtSrc, com.develop.jawin.StringRef arg1, com.develop.jawin.IntegerRef arg2, com.develop.jawin.StringRef arg3, com.develop.jawin.StringRef arg4, com.develop.jawin.BooleanRef arg5, com.develop.jawin.StringRef arg6) throws com.develop.jawin.COMException;

    public void PauseEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.BooleanRef arg2, com.develop.jawin.StringRef arg3) throws com.develop.jawin.COMException;

    /**
     * The remote variants put a StringRef between their two IntegerRefs, unlike RunJobEvent and
     * QueueJobEvent. Their ids are 14 and 13.
     */
    public void RunRemoteJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.StringRef arg2, com.develop.jawin.IntegerRef arg3, com.develop.jawin.BooleanRef arg4, com.develop.jawin.StringRef arg5) throws com.develop.jawin.COMException;

    public void QueueRemoteJobEvent(java.lang.Object evtSrc, com.develop.jawin.IntegerRef arg1, com.develop.jawin.StringRef arg2, com.develop.jawin.IntegerRef arg3, com.develop.jawin.BooleanRef arg4, com.develop.jawin.StringRef arg5) throws com.develop.jawin.COMException;

}
