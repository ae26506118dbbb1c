package com.allelia.jscheduler.common.util;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpFileParser;
import com.jscape.inet.ftps.Ftps;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.SchedException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * Utility functions for FTP(s) operations.
 *
 */
public class FTPSSLUtil extends AbstractFTPUtil {

  /**
   * Logger.
   */
  protected static Logger log = Logger.getLogger(FTPSSLUtil.class);
  private Ftps ftp;
  boolean isImplicit = false;
  String keyStoreFilePath = null;
  String keyStorePassword = null;

  /**
   * Default constructor.
   */
  public FTPSSLUtil() {
    // 990 is the default port for a FTPS over SSL connection
    ftp_port = DEFAULT_FTPS_PORT;
  }

  @Override
  public void closeFtpConnection() throws SchedException {
    FTPdisconnect();
  }

  /**
   * Sets the key store holding the client certificates used when connecting.
   * @param keyStoreFilePath
   * @param keyStorePassword
   */
  public void setKeyStoreFilePath(String keyStoreFilePath, String keyStorePassword) {
    this.keyStoreFilePath = keyStoreFilePath;
    this.keyStorePassword = keyStorePassword;
  }

  /**
   * Disconnects from FTP server.
   */
  private void FTPdisconnect() {
    String methodName = "FTPdisconnect(): ";
    // Disconnect is attempted only on a live connection, and ftp is cleared only when it succeeds.
    // A failed disconnect is logged at debug level only.
    if (ftp != null && ftp.isConnected()) {
      try {
        ftp.disconnect();
        ftp = null;
      } catch (Exception e) {
        log.debug(methodName + e);
      }
      log.debug(methodName + "disconnect ok");
      System.gc();
    }
  }

  /**
   * Logs onto FTP server.
   *
   * @param server   ftpserver name
   * @param username username on ftpserver
   * @param password password on ftpserver
   * @throws SchedException on failure
   */
  private void FTPLogin(String server, String username, String password) throws SchedException {
    String methodName = "FTPLogin(): ";
    // In case we forget to disconnect
    if (ftp != null) {
      // A previous session is closed first, so each utility object holds one Ftps instance at a
      // time.
      FTPdisconnect();
    }
    this.ftpServerName = server;
    ftp = new Ftps(server, username, password);
    // Initial connect
    try {
      // Only the user name is logged; the password is masked.
      log.debug(methodName + " ftp://" + username + ":*@" + server + ":" + ftp_port);
      // Port and client certificates must be set before connect(). A null keyStoreFilePath
      // connects without client certificates.
      ftp.setPort(ftp_port);
      if (keyStoreFilePath != null) {
        ftp.setClientCertificates(keyStoreFilePath, keyStorePassword);
      }
      ftp.connect();
      this.ftpServerName = server;
    } catch (Exception e) {
      // The cause is dropped. getErrorInfo appends the server's response code and last reply
      // instead.
      throw new SchedException(SchedException.FTP_ERROR,
          (Resources.get(RES_PREFIX + "ftp_connect_failed", server) + getErrorInfo()));
    }
    // The data connection mode is chosen after connect and before login and any transfer.
    if (ftp_passive_mode) {
      log.debug(methodName + "ftp passive mode");
      ftp.setPassive(true);
    } else {
      log.debug(methodName + "ftp active mode");
      ftp.setPassive(false);
    }
    log.debug(methodName + "connected to " + server);

    // Now logon
    try {
      ftp.login();
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_login_failed", server, username) + getErrorInfo()));
    }
    log.debug(methodName + "server returned response code: " + ftp.getResponseCode());
    log.debug(methodName + "login ok");

    // get FTP server features
    try {
      // Features are probed after login and before the transfer mode is set, so the flags describe
      // the current server. A probe IOException is reported as a login failure.
      FTPDetectFeatures();
    } catch (IOException e) {
      throw new SchedException(SchedException.FTP_ERROR,
          (Resources.get(RES_PREFIX + "ftp_login_failed", server, username) + getErrorInfo()));
    }

    try {
      if (ftp_binary_mode) {
        log.debug(methodName + "file binary mode");
        ftp.setBinary();
      } else {
        log.debug(methodName + "file ascii mode");
        ftp.setAscii();
      }
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR,
          (Resources.get(RES_PREFIX + (ftp_binary_mode
              ? "ftp_failed_binary"
              : "ftp_failed_ascii"), server) + getErrorInfo()));
    }
  }

  /**
   * Logout.
   *
   * @throws SchedException
   */
  private void FTPLogout() throws SchedException {
    String methodName = "FTPLogout(): ";
    try {
      // Logout is a plain disconnect. Errors are logged and never thrown, so callers still reach
      // their finally block.
      ftp.disconnect();
      log.debug(methodName + "logout ok");
    } catch (Exception e) {
      log.error(methodName + "logout error - " + e);
    }
  }

  /**
   * Changes working directory.
   *
   * @param path working directory
   * @throws FtpException on failure
   */
  public void FTPsetWorkingDirectory(String path) throws FtpException {
    String methodName = "FTPsetWorkingDirectory(): ";
    log.debug(methodName + "CD " + path);
    ftp.setDir(path);
  }

  /**
   * Changes working dir to parent directory.
   *
   * @throws FtpException on failure
   */
  public void FTPchangeToParentDirectory() throws FtpException {
    String methodName = "FTPchangeToParentDirectory(): ";
    log.debug(methodName + "CD UP");
    ftp.setDirUp();
  }

  /**
   * Sets timestamp of local file to timestamp of remote file.
   *
   * @param localPath  local full path
   * @param remoteFile file on remote host
   * @throws SchedException on failure
   */
  private void setLocalTimestamp(String localPath, String remoteFile) throws SchedException {
    // This runs only when ftp_preserve_file_times is set; otherwise the downloaded file keeps the
    // time it was written.
    if (ftp_preserve_file_times) {
      try {
        File f = new File(localPath);
        // A read-only local file fails here before any remote call. The IOException only routes to
        // the localized message.
        if (!f.canWrite()) {
          throw new IOException(); // Just for message
        }
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(FTPgetTimestamp(remoteFile));
        f.setLastModified(c.getTimeInMillis());
      } catch (IOException e) {
        throw new SchedException(SchedException.FTP_ERROR,
            Resources.get(RES_PREFIX + "ftp_local_timestamp_failed", localPath));
      }
    }
  }

  /**
   * Returns timestamp of remote file.
   *
   * @param remoteFile full remote path
   * @return the timestamp
   * @throws SchedException on failure
   */
  private long FTPgetTimestamp(String remoteFile) throws SchedException {
    try {
      Calendar c = new GregorianCalendar();
      c.setTime(ftp.getFileTimestamp(remoteFile));
      // Apply offset to server time, to convert to scheduler time
      c.add(Calendar.SECOND, -ftp_time_offset);
      return c.getTimeInMillis();
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_get_time_stamp_failed", remoteFile) + getErrorInfo()));
    }
  }

  /**
   * Sets timestamp of remote file to specified time.
   *
   * @param remoteFile full path to remote file
   * @param timestamp  timestamp
   * @throws SchedException on failure
   */
  private void FTPsetTimestamp(String remoteFile, long timestamp) throws SchedException {
    if (ftp_preserve_file_times) {
      Calendar c = new GregorianCalendar();
      c.setTimeInMillis(timestamp);
      // Apply offset to scheduler time, to convert to server time
      c.add(Calendar.SECOND, ftp_time_offset);
      Date d = c.getTime();
      try {
        ftp.setFileTimestamp(remoteFile, d);
      } catch (Exception e) {
        throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
            "ftp_remote_timestamp_failed", remoteFile) + getErrorInfo()));
      }
    }
  }

  /**
   * Sets timestamp of remote file to same time as local file.
   *
   * @param remoteFile remote file name
   * @param localFile  full local path
   * @throws SchedException on failure
   */
  private void FTPsetTimestamp(String remoteFile, String localFile) throws SchedException {
    if (ftp_preserve_file_times) {
      File f = new File(localFile);
      if (!f.canRead()) {
        throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX +
            "ftp_local_file_not_found", remoteFile));
      }
      long oldTimestamp = f.lastModified();
      // lastModified returns 0 for a missing file or on an I/O error, so 0 is rejected rather than
      // sent as the epoch.
      if (oldTimestamp == 0) {
        throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX +
            "ftp_remote_timestamp_failed", remoteFile));
      }
      FTPsetTimestamp(remoteFile, oldTimestamp);
    }
  }

  /**
   * Detects the FTP features and determines the possibilities.
   *
   * @throws IOException on failure
   */
  private void FTPDetectFeatures() throws IOException {
    String methodName = "FTPDetectFeatures(): ";

    // Every flag is reset before each probe, so values from an earlier connection never carry
    // over. Each one stays false unless the reply below shows support.
    boolean mdtm = false;
    ftp_mdtm_set_date = false;
    boolean site = false;
    ftp_site_exec = false;
    ftp_feat = false;
    // rc starts at 500, so a FEAT that throws before a code is read is handled like a rejected
    // command and leaves ftp_feat false.
    int rc = 500;

    // Get reply
    ArrayList tmp = new ArrayList();
    String[] reply = new String[0];
    try {
      Enumeration e = ftp.getFeatures();
      rc = ftp.getResponseCode();
      log.debug(methodName + "sending FEAT, reply code: " + rc);
      while (e.hasMoreElements()) {
        tmp.add((String) e.nextElement());
      }
      reply = (String[]) tmp.toArray(new String[0]);
    } catch (FtpException e) {
      log.debug("Exception: " + e.getMessage());
    }

    if (log.isDebugEnabled()) {
      StringBuffer answer = new StringBuffer();
      for (int i = 0; i < reply.length; i++) {
        if (i != 0) {
          answer.append("\n");
        }
        answer.append(i);
        answer.append(":");
        answer.append(reply[i]);
      }
      log.debug(" reply sting: \n" + answer.toString());
    }
    // Is error-response?  (error code: 500/502 or empty reply string)
    // ftp_feat stays false then
    if (rc == 500 || rc == 502) {
      log.debug("error-response");
      return;
    }
    // An empty reply with a non-error code also leaves ftp_feat false.
    if (reply.length == 0) {
      return;
    }

    //feature list supported
    ftp_feat = true;
    // is it the last line that starts with 211??
    int lastindex = -1;
    // A multi-line FEAT reply opens with "211-" and closes with a line holding "211" without the
    // dash. lastindex marks that closing line, and only lines up to it are scanned. If no closing
    // line is found, no feature flag is set even though ftp_feat is already true.
    if (reply[0].indexOf("211-") != -1) {
      for (int i = 0; i < reply.length; i++) {
        if (reply[i].indexOf("211") != -1 && reply[i].indexOf("211-") == -1) {
          lastindex = i;
        }
      }
      if (lastindex != -1) {
        for (int i = 0; i <= lastindex; i++) {
          String feature = reply[i];
          // The full "MDTM YYYYMMDDHHMMSS" text must be tested before plain "MDTM", because every
          // line holding the longer text also holds the shorter one. Only ftp_mdtm_set_date and
          // ftp_site_exec are kept; mdtm and site are just logged.
          if (feature.indexOf("MDTM YYYYMMDDHHMMSS") != -1) {
            ftp_mdtm_set_date = true;
          } else if (feature.indexOf("MDTM") != -1) {
            mdtm = true;
          } else if (feature.indexOf("SITE") != -1) {
            site = true;
            if (feature.indexOf("EXEC") != -1) {
              ftp_site_exec = true;
            }
          }
        }
      }
    } else if (reply[0].indexOf("211") != -1) {
      // A single-line "211" reply lists no features, but ftp_feat still stays true.
      log.debug("no-features");
    }
    // log message
    log.debug(methodName + "mdtm: " + mdtm);
    log.debug(methodName + "mdtm_set_date: " + ftp_mdtm_set_date);
    log.debug(methodName + "site: " + site);
    log.debug(methodName + "site_exec: " + ftp_site_exec);
  }

  /**
   * Executes specific FTP operation.
   *
   * @param server           ftpserver name
   * @param username         username on ftpserver
   * @param password         password on ftpserver
   * @param sourceFileList   source file list
   * @param destinationName  destination name
   * @param operation        FTP operation to execute:
   *                         0 - Append to remote file
   *                         1 - Replace remote file
   *                         2 - Get file from remote host
   *                         3 - Rename file on remote host
   *                         4 - Get, resume file from remote host
   *                         5 - Remove file from remote host
   * @throws SchedException on failure
   */
  @Override
  public void execFTPFileRoutine(String server, String username, String password, String sourceFileList, String destinationName, int operation) throws SchedException {

    String methodName = "execFTPFileRoutine(): ";
    log.debug(methodName + "mode=" + operation + " server=" + server + " user=" + username + " sourceFileName=" + sourceFileList + " targetFileList=" + destinationName);


    // Any other operation value only logs in and out. Every exit, including a thrown
    // SchedException, reaches FTPdisconnect in the finally block.
    try {
      FTPLogin(server, username, password);

      // Rename gets the raw strings without splitting, so it handles exactly one entry.
      if (operation == FTP_RENAME) {
        execFTPRenameFile(sourceFileList, destinationName);
      }


      // Delete splits only the source list; destinationName is ignored.
      if (operation == FTP_DELETE) {
        List<String> files = splitFtpPaths(sourceFileList);
        for (String sourceFileName : files) {
          execFTPDeleteFile(sourceFileName);
        }
      }

      if (operation == FTP_APPEND || operation == FTP_PUT
          || operation == FTP_GET || operation == FTP_RESUME) {
        List<String> sourceFileNames = splitFtpPaths(sourceFileList);
        List<String> targetFileNames = splitFtpPaths(destinationName);
        // Sources and destinations pair up by position. A count mismatch fails before any file is
        // transferred.
        if (sourceFileNames.size() != targetFileNames.size()) {
          throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_multiplesource_error"));
        }
        for (int iFiles = 0; iFiles < sourceFileNames.size(); iFiles++) {
          String sourceFileName = sourceFileNames.get(iFiles);
          String targetFileName = targetFileNames.get(iFiles);
          switch (operation) {
            case FTP_APPEND: //Append to whole file
              execFTPAppendFile(sourceFileName, targetFileName);
              break;
            case FTP_PUT: //Replace whole file
              execFTPPutFile(sourceFileName, targetFileName);
              break;
            case FTP_GET: // Get whole file
              execFTPGetFile(sourceFileName, targetFileName);
              break;
            case FTP_RESUME:
              execFTPResumeFile(sourceFileName, targetFileName);
              break;
          }
        }
      }
      FTPLogout();
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP append operation: appends to the end of remote file.
   *
   * @param sourceFileName localfile name
   * @param remoteFile     remotefile name
   * @throws SchedException on unsuccessful file operation
   */
  private void execFTPAppendFile(String sourceFileName, String remoteFile) throws SchedException {
    try {
      // The true flag requests append; execFTPPutFile passes false to replace.
      ftp.upload(sourceFileName, remoteFile, true);
      log.debug("Server response: " + ftp.getResponseCode());
      // A SchedException from the timestamp step is not an FtpException. It passes through with
      // its own message after the upload has already completed.
      FTPsetTimestamp(remoteFile, sourceFileName);
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_append_file_failed", sourceFileName, remoteFile, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP put operation: replace remoterfile with localfile.
   *
   * @param sourceFileName localfile name
   * @param remoteFile     remotefile name
   * @throws SchedException on failure
   */
  private void execFTPPutFile(String sourceFileName, String remoteFile) throws SchedException {
    try {
      ftp.upload(sourceFileName, remoteFile, false);
      log.debug("Server response: " + ftp.getResponseCode());
      FTPsetTimestamp(remoteFile, sourceFileName);
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_put_file_failed", sourceFileName, remoteFile, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP get operation: replace localfile with remotefile.
   *
   * @param remoteFile remotefile name
   * @param localFile  localfile name
   * @throws SchedException on failure
   */
  private void execFTPGetFile(String remoteFile, String localFile) throws SchedException {
    try {
      ftp.download(localFile, remoteFile);
      log.debug("Server response: " + ftp.getResponseCode());
      setLocalTimestamp(localFile, remoteFile);
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX + "ftp_get_file_failed", remoteFile) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP get operation: resume replace localfile with remotefile.
   *
   * @param remoteFile remotefile name
   * @param localFile  localfile name
   * @throws SchedException on failure
   */
  private void execFTPResumeFile(String remoteFile, String localFile) throws SchedException {
    try {
      // Existence is tested by asking for the size, so a remote file whose size cannot be read is
      // reported as not found.
      if (!execFTPFileExists(remoteFile)) {
        throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
            "ftp_remote_file_not_found", remoteFile) + getErrorInfo()));
      }
      File lfile = new File(localFile);
      // A non-empty local file is treated as a partial download and continued at its length, so a
      // 4096-byte local file resumes at byte offset 4096. A missing or empty local file gets a
      // full download.
      if (lfile.exists() && lfile.length() > 0) {
        ftp.resumeDownload(localFile, remoteFile, lfile.length());
      } else {
        ftp.download(localFile, remoteFile);
      }
      log.debug("Server response: " + ftp.getResponseCode());
      setLocalTimestamp(localFile, remoteFile);
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_resume_file_failed", remoteFile, localFile, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP rename operation: rename remotefile / directory.
   *
   * @param oldName old file name
   * @param newName new file name
   * @throws SchedException on failure
   */
  private void execFTPRenameFile(String oldName, String newName) throws SchedException {
    try {
      ftp.renameFile(oldName, newName);
      log.debug("Server response: " + ftp.getResponseCode());
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_rename_file_failed", oldName, newName, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP delete operation: remove remote file.
   *
   * @param remoteFile remotefile name
   * @throws SchedException on failure
   */
  private void execFTPDeleteFile(String remoteFile) throws SchedException {
    try {
      ftp.deleteFile(remoteFile);
      log.debug("Server response: " + ftp.getResponseCode());
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX +
          "ftp_delete_file_failed", remoteFile, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP utility file size: get remote file size.
   *
   * @param server         ftp server name
   * @param username       username
   * @param password       password
   * @param sourceFileName sourcefile name
   * @return the size of the file
   * @throws SchedException on failure
   */
  @Override
  public long execFTPFileSize(String server, String username, String password, String sourceFileName) throws SchedException {
    String methodName = "execFTPFileSize(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " sourceFileName=" + sourceFileName);
    try {
      FTPLogin(server, username, password);
      long result = execFTPFileSize(sourceFileName);
      FTPLogout();
      return result;
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP utility file size: get remote file size.
   *
   * @param remoteFile remotefile name
   * @return the size of the file
   * @throws SchedException on failure
   */
  private long execFTPFileSize(String remoteFile) throws SchedException {
    try {
      long l = ftp.getFilesize(remoteFile);
      log.debug("Server response: " + ftp.getResponseCode());
      return l;
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR,
          (Resources.get(RES_PREFIX + "ftp_file_size_failed", remoteFile, ftpServerName) +
              getErrorInfo()));
    }
  }

  /**
   * Executes FTP utility file exists: for checking the existence of a remote file.
   *
   * @param server         ftp server name
   * @param username       username
   * @param password       password
   * @param sourceFileName sourcefile name
   * @return true if file exists, false if not
   * @throws SchedException on failure
   */
  @Override
  public boolean execFTPFileExists(String server, String username, String password, String sourceFileName) throws SchedException {
    String methodName = "execFTPFileExists(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " sourceFileName=" + sourceFileName);
    try {
      FTPLogin(server, username, password);
      boolean result = execFTPFileExists(sourceFileName);
      FTPLogout();
      return result;
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP utility file exists: for checking the existence of a remote file.
   *
   * @param remoteFile remotefile name
   * @return true if file exists, false if not
   * @throws SchedException on failure
   */
  private boolean execFTPFileExists(String remoteFile) throws SchedException {
    try {
      // Any failure of the size query, including a lost connection, yields false rather than an
      // exception.
      execFTPFileSize(remoteFile);
      return true;
    } catch (SchedException e) {
      return false;
    }
  }

  /**
   * Executes FTP utility file datetime: get datetime of file on remote host.
   *
   * @param server         ftp server name
   * @param username       username
   * @param password       password
   * @param sourceFileName sourcefile name
   * @return the datetime
   * @throws SchedException on failure
   */
  @Override
  public Calendar execFTPFileDateTime(String server, String username, String password, String sourceFileName) throws SchedException {
    String methodName = "execFTPFileDateTime(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " sourceFileName=" + sourceFileName);
    try {
      FTPLogin(server, username, password);
      Calendar result = execFTPFileDateTime(sourceFileName);
      FTPLogout();
      return result;
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP utility file datetime: get datetime of file on remote host.
   *
   * @param remoteFile remotefile name
   * @return the datetime
   * @throws SchedException on failure
   */
  private Calendar execFTPFileDateTime(String remoteFile) throws SchedException {
    Calendar c = new GregorianCalendar();
    c.setTimeInMillis(FTPgetTimestamp(remoteFile));
    return c;
  }

  /**
   * Executes FTP directory listing: get filenames on remote host.
   *
   * @param server   ftp server name
   * @param username username
   * @param password password
   * @param fileMask filemask
   * @return the filenames
   * @throws SchedException on failure
   */
  @Override
  public String execFTPDir(String server, String username, String password, String fileMask) throws SchedException {
    String methodName = "execFTPDir(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " fileMask=" + fileMask);
    String result = "";
    try {
      FTPLogin(server, username, password);
      result = execFTPDir(fileMask);
      FTPLogout();
      return result;
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP directory listing: get filenames on remote host.
   *
   * @param fileMask filemask
   * @return the filenames
   * @throws SchedException on failure
   */
  private String execFTPDir(String fileMask) throws SchedException {
    try {
      ArrayList list = new ArrayList();
      File dir = null;
      FilenameFilter filter = null;

      // A null, empty or "*" mask lists every entry in the current remote directory.
      boolean useWildCard =
          (fileMask == null || fileMask.equals("") || fileMask.equals("*")) ? true : false;

      if (!useWildCard) {
        // When the mask splits into a directory and a name part, the remote directory changes for
        // the rest of this session and only the name part is matched. An empty directory part
        // keeps the current directory.
        String[] paths = JavaScriptCommand.execSplitFileName(fileMask);
        if (paths.length > 1) {
          dir = new File(paths[0]);
          fileMask = paths[1];
          if (!paths[0].equals("")) {
            ftp.setDir(paths[0]);
          }
          filter = new PatternFilenameFilter(paths[1]);
          // The name part may itself be empty or "*", which again means every entry.
          useWildCard = (fileMask.equals("") || fileMask.equals("*")) ? true : false;
        }
      }
      Enumeration enumeration = ftp.getDirListing();
      while (enumeration.hasMoreElements()) {
        String name = ((FtpFile)enumeration.nextElement()).getFilename();
        if (useWildCard) {
          list.add(name);
        } else {
          boolean ok = filter.accept(dir, name);
          if (ok) {
            list.add(name);
          }
        }
      }
      return concatFtpPaths(list);
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX + "ftp_dir_failed", fileMask, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP directory create operation: creates a directory on remote host.
   *
   * @param server   ftp server name
   * @param username username
   * @param password password
   * @param dir      directory
   * @throws SchedException on failure
   */
  @Override
  public void execFTPDirCreate(String server, String username, String password, String dir) throws SchedException {
    String methodName = "execFTPDirCreate(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " dir=" + dir);
    try {
      FTPLogin(server, username, password);
      execFTPDirCreate(dir);
      FTPLogout();
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP directory create operation: creates a directory on remote host.
   *
   * @param dir directory
   * @throws SchedException on failure
   */
  private void execFTPDirCreate(String dir) throws SchedException {
    try {
      ftp.makeDir(dir);
      log.debug("Server response: " + ftp.getResponseCode());
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR,
          (Resources.get(RES_PREFIX + "ftp_dir_create_failed", dir, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Executes FTP directory delete recursive.
   *
   * @param server   ftp server name
   * @param username username
   * @param password password
   * @param dir      directory
   * @throws SchedException on failure
   */
  @Override
  public void execFTPDirDelete(String server, String username, String password, String dir) throws SchedException {
    String methodName = "execFTPDirDelete(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " dir=" + dir);
    try {
      FTPLogin(server, username, password);
      ftp.deleteDir(dir, true);
      FTPLogout();
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX + "ftp_dir_delete_failed", dir, ftpServerName) + getErrorInfo()));
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Clears current dir.
   *
   * @return true if succesful
   * @throws FtpException on failure
   */
  private boolean FTPClearCurrentDir() throws FtpException {
    String methodName = "FTPClearCurrentDir(): ";
    String path = ftp.getDir();
    String name;
    Enumeration enumeration = ftp.getDirListing();
    while (enumeration.hasMoreElements()) {
      FtpFile ftpFile = (FtpFile)enumeration.nextElement();
      name = (ftpFile == null) ? "" : ftpFile.getFilename();
      if (ftpFile != null && !name.equals("")) {
        // Null entries, empty names and the dot and ddot entries are skipped, so the walk never
        // targets the directory itself or its parent.
        if (name.equals(dot) || name.equals(ddot)) {
          continue;
        }
        if (ftpFile.isDirectory()) {
          // Subdirectories go through the recursive deleteDir. The method either returns true or
          // throws, never false.
          ftp.deleteDir(name, true);
          log.debug(methodName + "deleted directory recursive: " + name + " from " + path);
        } else {
          ftp.deleteFile(name);
          log.debug(methodName + "deleted file: " + name + " from " + path);
        }
      }
    }
    return true;
  }

  /**
   * Executes FTP command.
   *
   * @param server   ftp server name
   * @param username username
   * @param password password
   * @param command  FTP command
   * @throws SchedException on failure
   */
  @Override
  public void execFTPCommand(String server, String username, String password, String command) throws SchedException {
    String methodName = "execFTPCommand(): ";
    log.debug(methodName + " server=" + server + " user=" + username + " dir=" + command);
    try {
      FTPLogin(server, username, password);
      execFTPCommand(command);
      FTPLogout();
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Executes FTP command.
   *
   * @param command FTP command
   * @throws SchedException on failure
   */
  private void execFTPCommand(String command) throws SchedException {

    String methodName = "execFTPCommand(): ";
    try {
      String reply = ftp.issueCommand(command);
      log.debug(methodName + "command=" + command + " returned: " + reply);
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR,
          (Resources.get(RES_PREFIX + "ftp_command_failed",
              command, ftpServerName) + getErrorInfo()));
    }
  }

  /**
   * Converts a FtpFile object to a FTPFile object.
   *
   * @param ftpFile       the FtpFile source object
   * @param adjustOffset if true, the local time offset is applied
   * @return converted file object
   */
  private FTPFile convertFtpFile2FTPFile(FtpFile ftpFile,
      boolean adjustOffset) {
    FTPFile file = new FTPFile();
    // In Commons Net, type 1 is FTPFile.DIRECTORY_TYPE and 0 is FILE_TYPE.
    file.setType(ftpFile.isDirectory() ? FTPFile.DIRECTORY_TYPE : FTPFile.FILE_TYPE);
    file.setName(ftpFile.getFilename());
    file.setSize(ftpFile.getFilesize());
    file.setUser(ftpFile.getOwner());
    file.setGroup(ftpFile.getGroup());
    try {
      file.setLink(ftpFile.getLinkTarget());
    } catch (Exception ex) {
      // Ignore link, when it can't be read
    }
    // When the date cannot be parsed, the converted file carries no timestamp.
    try {
      FtpFileParser parser = ftp.getFtpFileParser();
      Calendar calendar = new GregorianCalendar();
      calendar.setTime(parser.getDateTime(ftpFile));
      if (adjustOffset) {
        // This uses the same sign as FTPgetTimestamp: server time minus the offset.
        calendar.add(Calendar.SECOND, -ftp_time_offset);
      }
      file.setTimestamp(calendar);
    } catch (ParseException ex) {
      // Ignore timestamp, when it can't be parsed
    }
    return file;
  }

  /**
   *
   * Returns files in given local directory as Files.
   *
   * @param directory the local directory
   * @return file list
   * @throws SchedException on failure
   */
  private File[] listFilesInDir(File directory) throws SchedException {
    if (!directory.isDirectory()) {
      throw new SchedException(SchedException.FTP_ERROR,
          Resources.get(RES_PREFIX + "ftp_local_dir_not_found", directory));
    }
    File[] candidates = directory.listFiles();
    // listFiles returns null on an I/O error even for an existing directory. That case is reported
    // like a missing directory.
    if (candidates == null) {
      throw new SchedException(SchedException.FTP_ERROR,
          Resources.get(RES_PREFIX + "ftp_local_dir_not_found", directory));
    }
    // select only regular files
    ArrayList files = new ArrayList();
    for (File candidate : candidates) {
      if (candidate.isFile()) {
        files.add(candidate);
      }
    }
    File[] result = new File[files.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (File)files.get(i);
    }
    return result;
  }

  /**
   * Returns files in current remote directory as FTPFiles.
   *
   * @param withSubdir Return only regular files or files and directories
   * @return file list
   * @throws FtpException on failure
   */
  private FTPFile[] FTPListWorkDir(boolean withSubdir) throws FtpException {
    String name;
    Enumeration enumeration = ftp.getDirListing();
    ArrayList list = new ArrayList();

    while (enumeration.hasMoreElements()) {
      FtpFile ftpFile = (FtpFile)enumeration.nextElement();
      name = (ftpFile == null) ? "" : ftpFile.getFilename();
      if (ftpFile != null && name != null) {
        if (name.equals(dot) || name.equals(ddot)) {
          continue;
        }
        // Links are always dropped, and directories are kept only when withSubdir is true.
        if (ftpFile.isDirectory() || ftpFile.isLink()) {
          if (!(withSubdir && ftpFile.isDirectory())) {
            continue;
          }
        }
        list.add(convertFtpFile2FTPFile(ftpFile, true));
      }
    }
    return (FTPFile[])list.toArray(new FTPFile[0]);
  }

  /**
   * Returns files in given remote directory as FTPFiles.
   *
   * @param remoteDir the remote directory
   * @return file list
   * @throws FtpException on failure
   */
  private FTPFile[] FTPListFilesInDir(String remoteDir) throws FtpException {
    String name;
    // The old working directory is restored before the entries are examined, so a successful
    // listing leaves the caller's current directory unchanged. A failing setDir or listing leaves
    // it changed.
    String oldPath = ftp.getDir();
    ftp.setDir(remoteDir);
    Enumeration enumeration = ftp.getDirListing();
    ftp.setDir(oldPath);
    ArrayList list = new ArrayList();
    while (enumeration.hasMoreElements()) {
      FtpFile ftpFile = (FtpFile)enumeration.nextElement();
      name = (ftpFile == null) ? "" : ftpFile.getFilename();
      if (ftpFile != null && !name.equals("")) {
        if (name.equals(dot) || name.equals(ddot)) {
          continue;
        }
        list.add(convertFtpFile2FTPFile(ftpFile, true));
      }
    }
    return (FTPFile[])list.toArray(new FTPFile[0]);
  }

  public void changeCurrentFtpDir(String s) {
  }

  /**
   * Compares local and remote directories for differences.
   *
   * @param server   ftp server name
   * @param username  username
   * @param password  password
   * @param localDirectory   desired localdirectory
   * @param remoteDirectory  desired remotedirectory
   * @param compareFileNamesOnly  compare only filenames
   * @param localFileNames  receives the local files missing or differing on the remote host
   * @param remoteFileNames receives the remote files missing or differing locally
   * @throws SchedException on failure
   */
  @Override
  public void execFTPCompareDir(String server, String username, String password,
      String localDirectory, String remoteDirectory, boolean compareFileNamesOnly, 
      StringBuffer localFileNames, StringBuffer remoteFileNames) throws SchedException {
    String methodName = "execFTPCompareDir(): ";
    log.debug(methodName + " server=" + server + " user=" + username +
        " localDir=" + localDirectory + " remoteDir=" + remoteDirectory +
        " useNameComparisonOnly=" + compareFileNamesOnly);
    try {

      FTPLogin(server, username, password);

      // Only regular local files take part. The remote list holds every entry except dot and ddot.
      File[] localFiles = listFilesInDir(new File(localDirectory));
      FTPFile[] ftpFiles = FTPListFilesInDir(remoteDirectory);
      // The remote directory is made current because FTPgetTimestamp below is called with bare
      // entry names.
      ftp.setDir(remoteDirectory);

      long fileStamp = 0;
      long ftpStamp = 0;
      ArrayList list = new ArrayList();

      log.debug(methodName + "search ftp files mathching local");
      //
      // compare local files to ftp files
      long difference;
      String fileName;
      String ftpFileName;
      boolean found;

      for (File localFile : localFiles) {
        fileName = localFile.getName();
        fileStamp = localFile.lastModified();
        found = false;
        for (FTPFile ftpFile : ftpFiles) {
          ftpFileName = ftpFile.getName();
          if (!ftpFile.isDirectory() && fileName.equals(ftpFileName)) {
            ftpStamp = FTPgetTimestamp(ftpFileName);
            found = true;
            break;
          }
        }
        if (log.isDebugEnabled()) {
          if (!found) {
            log.debug(methodName + "no ftp files matches localfile <" + fileName + ">");
          }
        }
        difference = fileStamp - ftpStamp;
        if (difference < 0) {
          difference = -difference;
        }
        // Timestamps count as equal within one second either way. Local 10:00:00.400 and remote
        // 10:00:01.200 differ by 800 ms and match, while a gap of 1000 ms or more is reported.
        // With compareFileNamesOnly, only missing names are reported.
        if (!found || (!compareFileNamesOnly && difference >= 1000)) {
          if (log.isDebugEnabled()) {
            if (found) {
              log.debug(methodName + fileName + " time differs from ftp " +
                  " ftpStamp=" + ftpStamp + " " + new Date(ftpStamp) +
                  " fileStamp=" + fileStamp + " " + new Date(fileStamp));
            }
          }
          list.add(fileName);
        }
      }
      //
      // compare ftp files to local files
      ArrayList list1 = new ArrayList();
      log.debug(methodName + "search local files mathching ftp");
      for (FTPFile ftpFile : ftpFiles) {
        ftpFileName = ftpFile.getName();
        ftpStamp = ftpFile.isDirectory() ? 0 : FTPgetTimestamp(ftpFileName);
        found = false;
        for (File localFile : localFiles) {
          fileName = localFile.getName();
          fileStamp = localFile.lastModified();
          if (!ftpFile.isDirectory() && ftpFileName.equals(fileName)) {
            found = true;
            break;
          }
        }
        if (log.isDebugEnabled()) {
          if (!found) {
            log.debug(methodName + "no local files matches ftp <" + ftpFileName + ">");
          }
        }
        difference = fileStamp - ftpStamp;
        if (difference < 0) {
          difference = -difference;
        }
        if (!found || (!compareFileNamesOnly && difference >= 1000)) {
          if (log.isDebugEnabled()) {
            if (found) {
              log.debug(methodName + ftpFileName + " time differs from local file " +
                  " ftpStamp=" + ftpStamp + " " + new Date(ftpStamp) +
                  " fileStamp=" + fileStamp + " " + new Date(fileStamp));
            }
          }
          list1.add(ftpFileName);
        }
      }
      // Both buffers are cleared before filling, so caller content is replaced, not appended to.
      localFileNames.setLength(0);
      localFileNames.append(concatFtpPaths(list));
      remoteFileNames.setLength(0);
      remoteFileNames.append(concatFtpPaths(list1));

      FTPLogout();
    } catch (FtpException e) {
      throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX + "ftp_compare_ftp_dir_failed", localDirectory, remoteDirectory, ftpServerName) + getErrorInfo()));
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Return file list for given local directory.
   *
   * @param dir         local directory
   * @param withSubdir  return also directories
   * @return the file list
   * @throws SchedException on failure
   */
  private File[] localFileList(String dir, boolean withSubdir)
      throws SchedException {
    File f = new File(dir);
    if (!f.isDirectory()) {
      throw new SchedException(SchedException.FTP_ERROR,
          Resources.get(RES_PREFIX + "ftp_local_dir_not_found", dir));
    }
    File[] r = f.listFiles();
    ArrayList list = new ArrayList(r.length);
    // Select regular files and, if requested, directories
    for (File candidate : r) {
      if (candidate.exists()) {
        if (candidate.isFile()) {
          list.add(candidate);
        } else if (withSubdir && candidate.isDirectory()) {
          list.add(candidate);
        }
      }
    }
    File[] result = new File[list.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = (File)list.get(i);
    }
    return result;
  }

  /**
   * Deletes file or directory on localhost.
   *
   * @param file the file or directory
   * @return true if successful
   */
  private boolean localDeleteFileOrDir(File file) {
    String[] children;
    File filePart;
    if (file.isDirectory()) {
      children = file.list();
      for (String child : children) {
        filePart = new File(file, child);
        if (!localDeleteFileOrDir(filePart)) {
          return false;
        }
      }
    }
    // Children are removed first because File.delete fails on a non-empty directory. The first
    // failure stops the walk and returns false, leaving the remaining entries in place.
    return file.delete();
  }

  /**
   * Ensures that the local and remote directories contain the same files.
   *
   * @param localDirectory  desired local directory
   * @param addNewFiles  true to add new files, otherwise no new files are added
   * @param deleteMissing  true to delete missing files, otherwise no files are deleted
   * @param replaceOldFiles true to replace old files, otherwise no files are replaced
   * @param includeSubDirectories true to include subdirectories otherwise no files in subdirectories are not transferred
   * @throws SchedException on failure
   * @throws FtpException on failure
   * @throws IOException on failure
   */
  private void FTPSyncRemoteToLocal(String localDirectory, boolean addNewFiles, boolean deleteMissing, boolean replaceOldFiles, boolean includeSubDirectories) throws SchedException,
      FtpException, IOException {
    FTPFile ftpFile;
    String remoteDirectory = ftp.getDir();
    File localDir = new File(localDirectory);
    // A missing local target is created here, including its parents. The local-to-remote direction
    // instead requires the source to exist.
    if (!localDir.isDirectory()) { // Try to create local dir
      if (!localDir.mkdirs()) {
        throw new SchedException(SchedException.FTP_ERROR,
            Resources.get(RES_PREFIX + "ftp_sync_local_dir_access_error", localDir));
      }
    }
    // Both listings are taken once, before any delete or transfer, and all later passes work on
    // these lists.
    File[] localfiles = localFileList(localDirectory, true); // local, including directories
    FTPFile[] remfiles = FTPListWorkDir(true); // remote, including dirs
    File lf;
    // Sync Remote dir to Local dir
    log.debug("FTPSyncRemoteToLocal():  sync source " + remoteDirectory + " with " + localDir);
    FileInfo localFileInfos;
    FtpInfo remoteFileInfos;
    // Collect info about local files
    ArrayList localFiles = new ArrayList(localfiles.length);
    ArrayList localDirs = new ArrayList();
    // Split localfiles into files and dirs
    for (File localfile : localfiles) {
      // Directories carry timestamp 0 because only file times are compared.
      if (localfile.isFile()) {
        localFileInfos = new FileInfo(localfile, localfile.lastModified());
        localFiles.add(localFileInfos);
      } else if (localfile.isDirectory()) {
        localFileInfos = new FileInfo(localfile, 0);
        localDirs.add(localFileInfos);
      }
    }
    // Collect info about remote files
    FtpInfo ftpInfo;
    long timestamp;
    ArrayList remoteFiles = new ArrayList(localfiles.length);
    ArrayList remoteDirs = new ArrayList();
    for (FTPFile remfile : remfiles) {
      if (remfile.isDirectory()) {
        ftpInfo = new FtpInfo(remfile, 0);
        remoteDirs.add(ftpInfo);
      } else {
        // Is file
        timestamp = FTPgetTimestamp(remfile.getName());
        ftpInfo = new FtpInfo(remfile, timestamp);
        remoteFiles.add(ftpInfo);
      }
    }

    // Iterate over the local files and delete those
    // which are not present on remote host
    if (deleteMissing) {
      int index;
      for (int i = 0; i < localfiles.length; i++) {
        index = -1;
        lf = localfiles[i];
        for (int j = 0; j < remfiles.length; j++) {
          ftpFile = remfiles[j];
          if (lf.getName().equals(ftpFile.getName())) {
            // A local entry survives only if the remote side has the same name with the same kind.
            // A local file whose name matches a remote directory, or the reverse, is deleted.
            if (lf.isDirectory() == ftpFile.isDirectory()) {
              index = j;
              break;
            }
          }
        }
        if (index == -1) { // not exists on ftp host... delete it locally
          // delete local file/directory
          if (!localDeleteFileOrDir(lf)) {
            throw new IOException();
          }
          log.debug("FTPSyncRemoteToLocal(): deleting " + lf + " from " + localDir + " [delete missing]");
        }
      }
    }

    // Iterate over remotefiles and get all which are not
    // present on local host
    int index = -1;
    FileInfo local;
    String remoteFile = null;
    String targetFile = null;
    if (addNewFiles || replaceOldFiles) {
      for (Object o : remoteFiles) {
        index = -1;
        remoteFileInfos = (FtpInfo)o;
        local = null;
        for (int j = 0; j < localFiles.size(); j++) {
          local = (FileInfo)localFiles.get(j);
          // Found = not new
          if (remoteFileInfos.getFtpFile().getName().equals(local.getFile().getName())) {
            index = j;
            break;
          }
        }
        if (index == -1) { // not exists locally
          // copy file
          if (addNewFiles) {
            remoteFile = remoteFileInfos.getFtpFile().getName();
            // Names come from the server listing. localEntry rejects dot, ddot and any name
            // containing a separator, so a get can only write directly inside localDir.
            targetFile = localEntry(localDir, remoteFile).getAbsolutePath();
            execFTPGetFile(remoteFile, targetFile);
            log.debug("FTPSyncRemoteToLocal(): get " + remoteFile + " from " + remoteDirectory + " to " + targetFile + " [add new]");
          }
        } else {
          // exists - maybe newer file on remote
          if (replaceOldFiles) {
            // A local file is replaced only when the remote copy is newer by more than one second.
            // A local file that is newer, or within a second, is left alone. Both stamps are in
            // scheduler time because FTPgetTimestamp already applied the offset.
            if ((remoteFileInfos.getTimestamp() - local.getTimestamp()) > 1000) {
              remoteFile = remoteFileInfos.getFtpFile().getName();
              targetFile = localEntry(localDir, remoteFile).getAbsolutePath();
              execFTPGetFile(remoteFile, targetFile);
              if (log.isDebugEnabled()) {
                log.debug("FTPSyncRemoteToLocal(): get " + remoteFile +
                    " from " + remoteDirectory + " to " + targetFile + " [update old] " +
                    "old local timestamp=" + new Date(local.getTimestamp()) +
                    " ftp=" + new Date(remoteFileInfos.getTimestamp()));
              }

            }
          }
        }
      }
    }
    // Iterate remotedirs and recursive call FTPSyncRemoteToLocal
    if (includeSubDirectories) {
      // Iterate over remotedirs
      FileInfo localFileInfo;
      ArrayList localdirs;
      boolean exists;
      for (Object o : remoteDirs) {
        index = -1;
        remoteFileInfos = (FtpInfo)o;
        localdirs = localDirs;
        for (int j = 0; j < localdirs.size(); j++) {
          localFileInfo = (FileInfo)localdirs.get(j);
          // found = not new
          if (remoteFileInfos.getFtpFile().getName().equals(localFileInfo.getFile().getName())) {
            index = j;
            break;
          }
        }
        if (index == -1) {
          // check whether exists locally as file
          exists = false;
          for (Object element : localFiles) {
            localFileInfo = (FileInfo)element;
            if (localFileInfo.getFile().getName().equals(remoteFileInfos.getFtpFile().getName())) {
              exists = true;
              break;
            }
          }
          // A remote directory whose name is taken by a local regular file is not synced.
          if (addNewFiles && !exists) {
            String dirEntry = remoteFileInfos.getFtpFile().getName();
            // The return value is not used. The call only rejects an unusable entry name before
            // descending, and the recursive call creates the local subdirectory through mkdirs.
            localEntry(localDir, dirEntry);
            log.debug("FTPSyncRemoteToLocal(): ftp CD to " + dirEntry + " [add new]");
            // Each recursion enters the child with setDir and comes back with CD UP, so the remote
            // working directory is at this level again for the next sibling. An exception inside
            // skips the CD UP, and execFTPSyncDir then disconnects.
            ftp.setDir(dirEntry);
            FTPSyncRemoteToLocal(localDirectory + File.separator + dirEntry, addNewFiles, deleteMissing, replaceOldFiles, includeSubDirectories);
            FTPchangeToParentDirectory();
          }
        } else { // Was found locally
          // exists - maybe newer files on remote
          if (replaceOldFiles || deleteMissing) {
            String dirEntry = remoteFileInfos.getFtpFile().getName();
            localEntry(localDir, dirEntry);
            log.debug("FTPSyncRemoteToLocal(): ftp CD to " + dirEntry + " [update old]");
            ftp.setDir(dirEntry);
            FTPSyncRemoteToLocal(localDirectory + File.separator + dirEntry, addNewFiles, deleteMissing, replaceOldFiles, includeSubDirectories);
            FTPchangeToParentDirectory();
          }
        }
      }
    }
  }

  /**
   * Ensures that the local and remote directories contain the same files.
   *
   * @param localDirectory  desired local directory
   * @param addNewFiles  true to add new files, otherwise no new files are added
   * @param deleteMissing  true to delete missing files, otherwise no files are deleted
   * @param replaceOldFiles true to replace old files, otherwise no files are replaced
   * @param includeSubDirectories true to include subdirectories otherwise no files in subdirectories are not transferred
   * @throws SchedException on failure
   * @throws FtpException on failure
   * @throws IOException on failure
   */
  private void FTPSyncLocalToRemote(String localDirectory, boolean addNewFiles, boolean deleteMissing, boolean replaceOldFiles, boolean includeSubDirectories) throws SchedException, FtpException, IOException {
    String remoteDirectory = ftp.getDir();
    File localDir = new File(localDirectory);
    if (!localDir.isDirectory()) {
      throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_sync_local_dir_access_error", localDir));
    }
    File[] localfiles = localFileList(localDirectory, true); // local, including directories
    FTPFile[] remfiles = FTPListWorkDir(true); // remote, including dirs

    File lf;
    // Sync Local dir to Remote dir
    log.debug("FTPSyncLocalToRemote():  sync source " + localDir + " with " + remoteDirectory);
    FileInfo localFileInfos;
    // Collect info about local files
    ArrayList localFiles = new ArrayList(localfiles.length);
    ArrayList localDirs = new ArrayList();
    // Split localfiles into files and dirs
    for (File localfile : localfiles) {
      if (localfile.isFile()) {
        localFileInfos = new FileInfo(localfile, localfile.lastModified());
        localFiles.add(localFileInfos);
      } else if (localfile.isDirectory()) {
        localFileInfos = new FileInfo(localfile, 0);
        localDirs.add(localFileInfos);
      }
    }
    // Collect info about remote files
    FtpInfo ftpInfo;
    long timestamp;
    ArrayList remoteFiles = new ArrayList(localfiles.length);
    ArrayList remoteDirs = new ArrayList();
    for (FTPFile remfile : remfiles) {
      if (remfile.isDirectory()) {
        ftpInfo = new FtpInfo(remfile, 0);
        remoteDirs.add(ftpInfo);
      } else {
        // Is file
        timestamp = FTPgetTimestamp(remfile.getName());
        ftpInfo = new FtpInfo(remfile, timestamp);
        remoteFiles.add(ftpInfo);
      }
    }

    // Iterate over the remote files and delete those
    // which are not present on local host
    if (deleteMissing) {
      int index;
      for (FTPFile remfile : remfiles) {
        index = -1;
        for (int j = 0; j < localfiles.length; j++) {
          lf = localfiles[j];
          if (remfile.getName().equals(lf.getName())) {
            if (lf.isDirectory() == remfile.isDirectory()) {
              index = j;
              break;
            }
          }
        }
        if (index == -1) {
          if (remfile.isDirectory()) {
            // A remote directory is emptied from inside first, then left with CD UP, and only then
            // removed by name from its parent.
            ftp.setDir(remfile.getName());
            FTPClearCurrentDir();
            FTPchangeToParentDirectory();
            ftp.deleteDir(remfile.getName());
          } else {
            execFTPDeleteFile(remfile.getName());
          }
          log.debug("FTPSyncLocalToRemote(): deleting " + remfile.getName() + " from " + remoteDirectory + " [delete missing]");
        }
      }
    }

    // Iterate over localfiles and put all which are not
    // present on remote host
    int index = -1;
    String remoteFile = null;
    String targetFile = null;
    FtpInfo remote;
    if (addNewFiles || replaceOldFiles) {
      for (Object o : localFiles) {
        index = -1;
        remote = null;
        localFileInfos = (FileInfo)o;
        for (int j = 0; j < remoteFiles.size(); j++) {
          remote = (FtpInfo)remoteFiles.get(j);
          // Found = not new
          if (localFileInfos.getFile().getName().equals(remote.getFtpFile().getName())) {
            index = j;
            break;
          }
        }
        if (index == -1) { // not exists remotely
          // copy file
          if (addNewFiles) {
            remoteFile = localFileInfos.getFile().getName();
            targetFile = localFileInfos.getFile().getAbsolutePath();
            execFTPPutFile(targetFile, remoteFile);
            log.debug("FTPSyncLocalToRemote(): put " + targetFile + " to " + remoteFile + " in " + remoteDirectory + " [add new]");
          }
        } else {
          // exists - maybe newer locally
          if (replaceOldFiles) {
            // A remote file is replaced only when the local copy is newer by more than one second.
            // Remote stamps are already offset-adjusted, so they compare directly with
            // lastModified.
            if ((localFileInfos.getTimestamp() - remote.getTimestamp()) > 1000) {
              remoteFile = localFileInfos.getFile().getName();
              targetFile = localFileInfos.getFile().getAbsolutePath();
              execFTPPutFile(targetFile, remoteFile);
              if (log.isDebugEnabled()) {
                log.debug("FTPSyncLocalToRemote(): put " + targetFile + " to " + remoteFile + " in " + remoteDirectory + " [update old] " +
                    "old ftp timestamp=" + new Date(remote.getTimestamp()) +
                    " local=" + new Date(localFileInfos.getTimestamp()));
              }
            }
          }
        }
      }
    }

    // Iterate localdirs and recursive call FTPSyncLocalToRemote
    if (includeSubDirectories) {
      FtpInfo remoteFileInfo;
      ArrayList remotedirs;
      boolean exists;
      for (Object o : localDirs) {
        index = -1;
        localFileInfos = (FileInfo)o;
        remotedirs = remoteDirs;
        for (int j = 0; j < remotedirs.size(); j++) {
          remoteFileInfo = (FtpInfo)remotedirs.get(j);
          // found = not new
          if (localFileInfos.getFile().getName().equals(remoteFileInfo.getFtpFile().getName())) {
            index = j;
            break;
          }
        }
        if (index == -1) {
          // check whether exists remotely as file
          exists = false;
          for (Object remoteFile1 : remoteFiles) {
            remoteFileInfo = (FtpInfo)remoteFile1;
            if (remoteFileInfo.getFtpFile().getName().equals(localFileInfos.getFile().getName())) {
              exists = true;
              break;
            }
          }
          if (addNewFiles && !exists) {
            String dir = localFileInfos.getFile().getName();
            log.debug("FTPSyncLocalToRemote(): local CD to " + dir + " [add new]");
            // A new remote directory is created and entered before recursing, so the recursive
            // call lists and fills it as its current directory.
            ftp.makeDir(dir);
            ftp.setDir(dir);
            FTPSyncLocalToRemote(localDirectory + File.separator + dir, addNewFiles, deleteMissing, replaceOldFiles, includeSubDirectories);
            log.debug("FTPSyncLocalToRemote(): local CD UP");
            FTPchangeToParentDirectory();
          }
        } else { // Was found remotely
          // exists - maybe newer files locally
          if (replaceOldFiles || deleteMissing) {
            String dir = localFileInfos.getFile().getName();
            log.debug("FTPSyncLocalToRemote(): local CD to " + dir + " [update old]");
            ftp.setDir(dir);
            FTPSyncLocalToRemote(localDirectory + File.separator + dir, addNewFiles, deleteMissing, replaceOldFiles, includeSubDirectories);
            log.debug("FTPSyncLocalToRemote(): local CD UP");
            FTPchangeToParentDirectory();
          }
        }
      }
    }
  }

  /**
   * Ensures that the source and destination directories contain the same files.
   *
   * @param master      REMOTE or LOCAL.
   * @param server   ftp server name
   * @param username username
   * @param password password
   * @param sourceDir   source directory (remote if master is REMOTE, local if LOCAL)
   * @param targetDir  target directory (local if master is REMOTE, remote if LOCAL)
   * @param addNewFiles  true to add new files, otherwise no new files are added
   * @param deleteMissing  true to delete missing files, otherwise no files are deleted
   * @param replaceOldFiles true to replace old files, otherwise no files are replaced
   * @param includeSubDirectories true to include subdirectories otherwise no files in subdirectories are not transferred
   * @throws SchedException on failure
   */
  @Override
  public void execFTPSyncDir(String master, String server, String username,
      String password, String sourceDir, String targetDir, boolean addNewFiles,
      boolean deleteMissing, boolean replaceOldFiles, boolean includeSubDirectories)
      throws SchedException {
    String methodName = "execFTPSyncDir(): ";
    log.debug(methodName + " server=" + server + " user=" + username +
        " srcDir=" + sourceDir + " targetDir=" + targetDir +
        " addNew=" + addNewFiles + " deleteMissing=" + deleteMissing +
        " updateOld=" + replaceOldFiles + " subdir=" + includeSubDirectories);

    try {
      FTPLogin(server, username, password);
      try {

        // master is compared case-sensitively. Only "REMOTE" and "LOCAL" are accepted, and
        // anything else fails after login.
        if (master.equals("REMOTE")) {
          try {
            ftp.setDir(sourceDir);
          } catch (FtpException ftpe1) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_remote_dir_not_found", sourceDir));
          }
          File localDir = new File(targetDir);
          // canRead is false for a missing directory, so a missing local target is rejected here
          // before FTPSyncRemoteToLocal could create it.
          if (!localDir.canRead()) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_local_dir_not_found", targetDir));
          }

          try {
            FTPSyncRemoteToLocal(targetDir, addNewFiles, deleteMissing,
                replaceOldFiles, includeSubDirectories);
          } catch (FtpException e) {
            // Only the FtpException message is kept. IOExceptions fall through to the outer catch
            // and get the generic sync failure text.
            throw new SchedException(SchedException.FTP_ERROR, e.getMessage());
          }
        } else if (master.equals("LOCAL")) {
          try {
            // Target directory
            ftp.setDir(targetDir);
          } catch (FtpException ftpeDir2) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_remote_dir_not_found", targetDir));
          }
          File localD = new File(sourceDir);
          if (!localD.canRead()) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_local_dir_not_found", sourceDir));
          }

          try {
            FTPSyncLocalToRemote(sourceDir, addNewFiles, deleteMissing, replaceOldFiles, includeSubDirectories);
          } catch (FtpException e) {
            throw new SchedException(SchedException.FTP_ERROR, e.getMessage());
          }
        } else {
          throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_sync_bad_master_parameter"));
        }
      } catch (IOException e) {
        throw new SchedException(SchedException.FTP_ERROR, (Resources.get(RES_PREFIX + "ftp_sync_dir_failed", sourceDir, targetDir) + getErrorInfo()));
      }

      FTPLogout();
    } finally {
      FTPdisconnect();
    }
  }

  /**
   * Returns the local file for a single remote directory entry.
   *
   * @param localDir the local directory
   * @param name     the remote entry name
   * @return the local file inside localDir
   * @throws SchedException if the name is not a single entry name
   */
  private File localEntry(File localDir, String name) throws SchedException {
    if (name.equals(dot) || name.equals(ddot)
        || name.indexOf('/') != -1 || name.indexOf(File.separatorChar) != -1) {
      throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_get_file_failed", name));
    }
    return new File(localDir, name);
  }

  @Override
  protected void finalize() {
    try {
      // This closes a connection still open when the object is collected. Every Throwable is
      // swallowed here.
      closeFtpConnection();
      super.finalize();
    } catch (Throwable e) {
    }
  }

  protected String getErrorInfo() {
    // This reads the code of the last reply from ftp, so ftp must still be set when it is called.
    // A failing readResponse leaves only the code in the text.
    String errorInfo = " " + Resources.get(RES_PREFIX + "ftp_server_string", "Response code " + ftp.getResponseCode() + "; ");
    try {
      errorInfo += ftp.readResponse();
    } catch (Exception e) {
    }
    return errorInfo;
  }
}
