/*
 * Declares the outgoing event interface of the FTP COM object, with one callback and one dispatch
 * id constant per FTP operation. Each callback receives the sender and the same inputs as the
 * matching _FTP method. Each ends with success and errorMessage references that the handler sets
 * to report the outcome. Operations that produce a result get one more reference just before
 * success: the directory listing, the file date-time, an exists flag or the file size.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.DateRef;
import com.develop.jawin.GUID;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;

import java.util.HashMap;

public abstract interface __FTP
{
  /**
   * A shared, mutable map held as an interface constant; the interface itself never fills it.
   */
  public static final HashMap mthsMap = new HashMap();
  public static final GUID proxyIID = new GUID("{E907E12C-18B9-4A1C-BE3A-AEB23DE39F6E}");
  /**
   * The ids do not follow declaration order: Command is 3 and CompareDir 4, yet CompareDir is
   * declared first. A handler that dispatches by id must use these values and not the position of
   * the method.
   */
  public static final int idAppendFileEvent = 1;
  public static final int idResumeFileEvent = 2;
  public static final int idCompareDirEvent = 4;
  public static final int idConfigEvent = 5;
  public static final int idCommandEvent = 3;
  public static final int idDeleteFileEvent = 6;
  public static final int idDirEvent = 7;
  public static final int idFileDateTimeEvent = 8;
  public static final int idDirDeleteEvent = 9;
  public static final int idDirCreateEvent = 10;
  public static final int idFileExistsEvent = 11;
  public static final int idFileSizeEvent = 12;
  public static final int idRenameFileEvent = 13;
  public static final int idGetFileEvent = 14;
  public static final int idPutFileEvent = 15;
  
  public abstract void AppendFileEvent(Object sender, StringRef localFile, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void ResumeFileEvent(Object sender, StringRef localFile, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  /**
   * Mirrors _FTP.CompareDir: no password is passed, and confirm arrives by reference along with
   * success.
   */
  public abstract void CompareDirEvent(Object sender, StringRef localDir, StringRef serverDir, StringRef compareField, StringRef ftpSite, StringRef userName, BooleanRef confirm, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void ConfigEvent(Object sender, StringRef configFile, StringRef configSection, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void CommandEvent(Object sender, StringRef ftpCommand, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void DeleteFileEvent(Object sender, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  /**
   * listing is the single extra output reference for this operation and sits before success, as
   * the result references do in the other events.
   */
  public abstract void DirEvent(Object sender, StringRef serverDir, StringRef ftpSite, StringRef userName, StringRef password, StringRef listing, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  /**
   * fileDateTime is a DateRef, the by-reference form of the Date that _FTP.FileDateTime returns.
   */
  public abstract void FileDateTimeEvent(Object sender, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, DateRef fileDateTime, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void DirDeleteEvent(Object sender, StringRef serverDir, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void DirCreateEvent(Object sender, StringRef serverDir, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  /**
   * exists and success are separate references, so a handler has to set both.
   */
  public abstract void FileExistsEvent(Object sender, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef exists, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  /**
   * fileSize is an IntegerRef, matching the int that _FTP.FileSize unboxes.
   */
  public abstract void FileSizeEvent(Object sender, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, IntegerRef fileSize, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void RenameFileEvent(Object sender, StringRef currentServerFile, StringRef newFileName, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  /**
   * GetFileEvent puts serverFile before localFile, the reverse of PutFileEvent, in the same order
   * as the matching _FTP methods.
   */
  public abstract void GetFileEvent(Object sender, StringRef serverFile, StringRef localFile, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
  
  public abstract void PutFileEvent(Object sender, StringRef localFile, StringRef serverFile, StringRef ftpSite, StringRef userName, StringRef password, BooleanRef success, StringRef errorMessage)
    throws COMException;
}
