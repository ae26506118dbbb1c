/*
 * Gives Java code late-bound access to a COM scheduler object through Jawin. Through it a caller
 * can create, run, queue, kill, enable, disable and delete jobs, read and write job properties,
 * log messages and pause. Jobs are addressed by an integer id wrapped in an IntegerRef. CreateJob
 * returns the id as a plain int, which a caller must wrap before passing it to the other job
 * methods. Loading the class registers it as the proxy for its interface id.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;

public class _Scheduler
  extends DispatchPtr
{
  public static final GUID proxyIID = new GUID("{1534B96E-9E7F-47FE-A206-01F6F111469A}");
  
  public static final int iidToken;
  
  static
  {
    iidToken = IdentityManager.registerProxy(proxyIID, _Scheduler.class);
  }
  
  public int getTypeInfoToken()
  {
    return 0;
  }
  
  public int getGuidToken()
  {
    return iidToken;
  }
  
  public _Scheduler()
    throws COMException
  {}
  
  public _Scheduler(String webAddress)
    throws COMException
  {
    super(webAddress);
  }
  
  public _Scheduler(IUnknown fromMe)
    throws COMException
  {
    super(fromMe);
  }
  
  public _Scheduler(GUID iid)
    throws COMException
  {
    super(iid);
  }
  
  public void MessageBox(StringRef messageText)
    throws COMException
  {
    invokeN("MessageBox", new Object[] { messageText }, 1);
  }
  
  public int RunJob(IntegerRef jobID)
    throws COMException
  {
    // RunJob and QueueJob unbox the COM result as an Integer, so a null or non-Integer reply
    // throws instead of returning.
    return ((Integer)invokeN("RunJob", new Object[] { jobID }, 1)).intValue();
  }
  
  public int QueueJob(IntegerRef jobID)
    throws COMException
  {
    return ((Integer)invokeN("QueueJob", new Object[] { jobID }, 1)).intValue();
  }
  
  public void KillJob(IntegerRef jobID)
    throws COMException
  {
    invokeN("KillJob", new Object[] { jobID }, 1);
  }
  
  public void DeleteJob(IntegerRef jobID)
    throws COMException
  {
    invokeN("DeleteJob", new Object[] { jobID }, 1);
  }
  
  public void EnableJob(IntegerRef jobID)
    throws COMException
  {
    invokeN("EnableJob", new Object[] { jobID }, 1);
  }
  
  public void DisableJob(IntegerRef jobID)
    throws COMException
  {
    invokeN("DisableJob", new Object[] { jobID }, 1);
  }
  
  public void SetJobProperty(IntegerRef jobID, StringRef propertyName, StringRef propertyValue)
    throws COMException
  {
    // The property name and value both travel as strings, and GetJobProperty reads a value back by
    // the same name.
    invokeN("SetJobProperty", new Object[] { jobID, propertyName, propertyValue }, 3);
  }
  
  public String GetJobProperty(IntegerRef jobID, StringRef propertyName)
    throws COMException
  {
    // Cast to String; a null result passes through as null.
    return (String)invokeN("GetJobProperty", new Object[] { jobID, propertyName }, 2);
  }
  
  public int CreateJob(StringRef jobName)
    throws COMException
  {
    return ((Integer)invokeN("CreateJob", new Object[] { jobName }, 1)).intValue();
  }
  
  public void LogAddMessage(StringRef sMessage, IntegerRef messageType, StringRef sActionName, StringRef sActionType)
    throws COMException
  {
    // LogAddMessage and AddMessageToLog take identical arguments and differ only in the COM method
    // name they dispatch to.
    invokeN("LogAddMessage", new Object[] { sMessage, messageType, sActionName, sActionType }, 4);
  }
  
  public void AddMessageToLog(StringRef sMessage, IntegerRef messageType, StringRef sActionName, StringRef sActionType)
    throws COMException
  {
    invokeN("AddMessageToLog", new Object[] { sMessage, messageType, sActionName, sActionType }, 4);
  }
  
  public void Pause(IntegerRef milliseconds)
    throws COMException
  {
    // The delay is passed by reference, like every integer argument in this class.
    invokeN("Pause", new Object[] { milliseconds }, 1);
  }
  
  public int RunRemoteJob(IntegerRef jobID, StringRef statusFilePath)
    throws COMException
  {
    // The remote variants add a status file path as the second argument, and their argument count
    // of 2 matches the array.
    return ((Integer)invokeN("RunRemoteJob", new Object[] { jobID, statusFilePath }, 2)).intValue();
  }
  
  public int QueueRemoteJob(IntegerRef jobID, StringRef statusFilePath)
    throws COMException
  {
    return ((Integer)invokeN("QueueRemoteJob", new Object[] { jobID, statusFilePath }, 2)).intValue();
  }
}
