/*
 * Exposes the FTP operations of a COM automation object to Java through the Jawin library. Each
 * method puts its by-reference arguments into an array in the COM parameter order. It passes that
 * array, the method name and an argument count to the inherited invokeN, which dispatches the call
 * late-bound by name. The site, user name and password go with every call, and the class keeps no
 * per-instance fields, so nothing ties one call to the next on the Java side. Loading the class
 * registers it as the proxy for its interface id.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;
import com.develop.jawin.StringRef;

import java.util.Date;

public class _FTP
  extends DispatchPtr
{
  /**
   * Interface id of the dispatch interface this class wraps; the static block below registers the
   * proxy under it.
   */
  public static final GUID proxyIID = new GUID("{C18B3FD8-AC6E-40AF-8B7B-7FB96A15F99E}");
  
  public static final int iidToken;
  
  /**
   * Runs once when the class loads, so iidToken is set before any instance can return it from
   * getGuidToken.
   */
  static
  {
    iidToken = IdentityManager.registerProxy(proxyIID, _FTP.class);
  }
  
  /**
   * Returns 0 for the type-info token; only getGuidToken returns a registered value.
   */
  public int getTypeInfoToken()
  {
    return 0;
  }
  
  public int getGuidToken()
  {
    return iidToken;
  }
  
  public _FTP()
    throws COMException
  {}
  
  public _FTP(String webAddress)
    throws COMException
  {
    super(webAddress);
  }
  
  /**
   * The argument-taking constructors differ only in what they hand to DispatchPtr to reach the COM
   * object: a name string, an existing interface pointer or an interface id.
   */
  public _FTP(IUnknown fromMe)
    throws COMException
  {
    super(fromMe);
  }
  
  public _FTP(GUID iid)
    throws COMException
  {
    super(iid);
  }
  
  public void GetFile(StringRef serverFile, StringRef localFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    // The trailing 5 is the argument count and equals the array length; each wrapper in this class
    // keeps the two in step.
    invokeN("GetFile", new Object[] { serverFile, localFile, ftpSite, userName, password }, 5);
  }
  
  public void PutFile(StringRef localFile, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("PutFile", new Object[] { localFile, serverFile, ftpSite, userName, password }, 5);
  }
  
  public void AppendFile(StringRef localFile, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("AppendFile", new Object[] { localFile, serverFile, ftpSite, userName, password }, 5);
  }
  
  public void ResumeFile(StringRef localFile, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("ResumeFile", new Object[] { localFile, serverFile, ftpSite, userName, password }, 5);
  }
  
  public void RenameFile(StringRef currentServerFile, StringRef newFileName, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("RenameFile", new Object[] { currentServerFile, newFileName, ftpSite, userName, password }, 5);
  }
  
  public void Command(StringRef FTPCommand, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("Command", new Object[] { FTPCommand, ftpSite, userName, password }, 4);
  }
  
  /**
   * Unlike the transfer calls, CompareDir sends no password, and confirm goes as a BooleanRef. The
   * result comes back uncast as Object, so the caller must check its type.
   */
  public Object CompareDir(StringRef localDir, StringRef serverDir, StringRef compareField, StringRef ftpSite, StringRef userName, BooleanRef confirm)
    throws COMException
  {
    return invokeN("CompareDir", new Object[] { localDir, serverDir, compareField, ftpSite, userName, confirm }, 6);
  }
  
  public void Config(StringRef configFile, StringRef configSection)
    throws COMException
  {
    invokeN("Config", new Object[] { configFile, configSection }, 2);
  }
  
  public void DeleteFile(StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("DeleteFile", new Object[] { serverFile, ftpSite, userName, password }, 4);
  }
  
  public String Dir(StringRef serverDir, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    // The result is cast to String, and a null result passes through as null.
    return (String)invokeN("Dir", new Object[] { serverDir, ftpSite, userName, password }, 4);
  }
  
  public void DirCreate(StringRef serverDir, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("DirCreate", new Object[] { serverDir, ftpSite, userName, password }, 4);
  }
  
  public void DirDelete(StringRef serverDir, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    invokeN("DirDelete", new Object[] { serverDir, ftpSite, userName, password }, 4);
  }
  
  public Date FileDateTime(StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    // Cast to Date; a result of any other type throws ClassCastException here instead of reaching
    // the caller.
    return (Date)invokeN("FileDateTime", new Object[] { serverFile, ftpSite, userName, password }, 4);
  }
  
  public boolean FileExists(StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    // Unboxing throws NullPointerException on a null result and ClassCastException on a
    // non-Boolean one, so a failed lookup never shows up as false.
    return ((Boolean)invokeN("FileExists", new Object[] { serverFile, ftpSite, userName, password }, 4)).booleanValue();
  }
  
  public int FileSize(StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password)
    throws COMException
  {
    // Same unboxing rule as FileExists: a null or non-Integer result throws before any size is
    // returned.
    return ((Integer)invokeN("FileSize", new Object[] { serverFile, ftpSite, userName, password }, 4)).intValue();
  }
}
