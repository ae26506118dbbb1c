/*
 * Drives a COM process-control object through Jawin: it prints files, runs commands with or
 * without waiting, kills a process, starts jobs and waits. Each of these is dispatched by name
 * through invokeN. LastError is a COM property that is read and written with get and put instead
 * of invoked, so a caller can inspect it after any of the calls.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;

public class _Process
  extends DispatchPtr
{
  public static final GUID proxyIID = new GUID("{6B0A55D4-68AB-4C03-A82B-D360EF87C528}");
  
  public static final int iidToken;
  
  static
  {
    iidToken = IdentityManager.registerProxy(proxyIID, _Process.class);
  }
  
  public int getTypeInfoToken()
  {
    return 0;
  }
  
  public int getGuidToken()
  {
    return iidToken;
  }
  
  public _Process()
    throws COMException
  {}
  
  public _Process(String webAddress)
    throws COMException
  {
    super(webAddress);
  }
  
  public _Process(IUnknown fromMe)
    throws COMException
  {
    super(fromMe);
  }
  
  public _Process(GUID iid)
    throws COMException
  {
    super(iid);
  }
  
  public String getLastError()
    throws COMException
  {
    // Reads the property by name and sends no arguments; the value is cast to String.
    return (String)get("LastError");
  }
  
  public void setLastError(String lastError)
    throws COMException
  {
    put("LastError", lastError);
  }
  
  public int PrintFile(StringRef fileName)
    throws COMException
  {
    // Each int-returning method here unboxes an Integer, so a null or non-Integer result throws
    // before any value reaches the caller.
    return ((Integer)invokeN("PrintFile", new Object[] { fileName }, 1)).intValue();
  }
  
  public int Run(StringRef commandLine)
    throws COMException
  {
    return ((Integer)invokeN("Run", new Object[] { commandLine }, 1)).intValue();
  }
  
  public int RunAndWait(StringRef commandLine, IntegerRef msToWait)
    throws COMException
  {
    // msToWait is passed by reference as an IntegerRef, so the COM side receives the holder and
    // not a copied int.
    return ((Integer)invokeN("RunAndWait", new Object[] { commandLine, msToWait }, 2)).intValue();
  }
  
  public int KillProcess(IntegerRef msToWait)
    throws COMException
  {
    return ((Integer)invokeN("KillProcess", new Object[] { msToWait }, 1)).intValue();
  }
  
  public int RunJob(StringRef runAsDomain, BooleanRef immediateRun, IntegerRef returnJobID)
    throws COMException
  {
    // returnJobID is a by-reference holder. A job id written back by the COM method is read from
    // it after the call, separately from the int that is returned.
    return ((Integer)invokeN("RunJob", new Object[] { runAsDomain, immediateRun, returnJobID }, 3)).intValue();
  }
  
  public void Wait(IntegerRef milliseconds)
    throws COMException
  {
    invokeN("Wait", new Object[] { milliseconds }, 1);
  }
}
