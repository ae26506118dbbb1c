/*
 * Implements the scheduler's FTP operations over SFTP for one host, user and password at a time,
 * keeping a single session in the `ftp` field. Each public exec* method follows the same sequence:
 * FTPLogin opens a fresh session, a private helper of the same name does the work on that session,
 * FTPLogout closes it on success, and FTPdisconnect in a finally block closes it on any path.
 * Settings inherited from AbstractFTPUtil decide transfer mode, whether file times are copied, and
 * the second offset taken off remote times. The directory compare and sync methods depend on the
 * session's current remote directory, which they change and restore while recursing. Library
 * SftpException failures become SchedException FTP_ERROR with a message from Resources plus the
 * server text.
 */
package com.allelia.jscheduler.common.util;

import com.jscape.inet.sftp.Sftp;
import com.jscape.inet.sftp.SftpException;
import com.jscape.inet.sftp.SftpFile;
import com.jscape.inet.ssh.util.SshParameters;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.SchedException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * SFTP（SSH）を使用したFTP機能
 */
public class FTPSSHUtil extends AbstractFTPUtil {

    /**
     * One static logger is shared by every instance; most steps log at debug level with the method
     * name as prefix.
     */
    protected static Logger log = Logger.getLogger(FTPSSHUtil.class);

    /**
     * The single SFTP session. Each FTPLogin replaces it, and FTPdisconnect sets it back to null
     * after a clean disconnect, so a null here means no session has been opened since the last
     * clean close.
     */
    private Sftp ftp;

    /**
     * The SFTP file type code that IsLink treats as a link.
     */
    final int DT_LNK = 10;

    /* ------------------------ コンストラクタ ------------------------ */

    public FTPSSHUtil() {
        // Sets the inherited port field to the SFTP default. In the shown code this field only
        // appears in the connection log line of FTPLogin.
        ftp_port = DEFAULT_SFTP_PORT;
    }

    /* ------------------------ 基本メソッド ------------------------ */

    /**
     * FTPコネクション切断
     * 
     * @throws SchedException
     */
    @Override
    public void closeFtpConnection() throws SchedException {
        // Delegates to FTPdisconnect, so calling it with no open session does nothing; finalize
        // also reaches the session through this method.
        this.FTPdisconnect();
    }

    /**
     * FTP切断 接続されていない場合は何もしない
     */
    private void FTPdisconnect() {
        String m = "FTPdisconnect(): ";
        // Returns early when there is no session or it is already closed. A session whose connect
        // failed, or one already closed by FTPLogout, ends here, and the field keeps that object.
        if (ftp == null || !ftp.isConnected()) {
            return;
        }

        try {
            // If disconnect throws, the exception is only logged at debug and `ftp` keeps the old
            // object. The "disconnect ok" line below is logged on both paths.
            ftp.disconnect();
            ftp = null;
        } catch (Exception e) {
            log.debug(m + e);
        }
        log.debug(m + "disconnect ok");

        // Only a request to the JVM to run garbage collection; the session is already closed or
        // dropped at this point.
        System.gc();
    }

    /**
     * FTPログイン
     * 
     * @param ftpServerName
     * @param username
     * @param password
     * @throws SchedException
     */
    private void FTPLogin(String ftpServerName, String username, String password)
            throws SchedException {
        String m = "FTPLogin(): ";

        // Closes any earlier session first, so one instance never holds two connections at once.
        if (ftp != null) {
            this.FTPdisconnect();
        }
        // 接続ごとに指定されたサーバとユーザで新しいセッションを作成する
        this.ftpServerName = ftpServerName;
        // The session parameters hold host, user name and password only; the password appears in
        // the log line below only as "*".
        SshParameters param = new SshParameters(ftpServerName, username,
                password);
        // The new session is stored before connect is tried. If connect fails, `ftp` holds an
        // unconnected object, and the callers' finally-block FTPdisconnect returns at its
        // isConnected check.
        ftp = new Sftp(param);

        try {
            log.debug(m + " ftp://" + username + ":*@" + ftpServerName + ":"
                    + this.ftp_port);

            // Connection or authentication failure becomes ftp_connect_failed naming the server,
            // with the library message added by getErrorInfo.
            ftp.connect();
            this.ftpServerName = ftpServerName;
        } catch (Exception e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_connect_failed", ftpServerName)
                    + getErrorInfo(e));
        }
        log.debug(m + "connected to " + ftpServerName);

        // -------------- ファイルモード binary / ascii
        log.debug(m + "login ok");
        // The transfer mode is set once per session from the inherited flag and holds for every
        // upload and download that follows in this session.
        if (ftp_binary_mode) {
            log.debug(m + "file binary mode");
            ftp.setBinary();
        } else {
            log.debug(m + "file ascii mode");
            ftp.setAscii();
        }
    }

    /**
     * FTPログアウト 例外が発生しても無視する
     * 
     * @throws SchedException
     */
    private void FTPLogout() throws SchedException {
        // Every exception is caught and only logged, so a failed logout never hides the result of
        // the operation before it. The finally block in each caller calls FTPdisconnect
        // afterwards, which skips an already closed session.
        String p = "FTPLogout(): ";
        try {
            ftp.disconnect();
            log.debug(p + "logout ok");
        } catch (Exception ignored) {
            log.error(p + "logout error - " + ignored);
        }
    }

    /**
     * 
     * @param remoteDir
     * @throws SftpException
     */
    public void FTPsetWorkingDirectory(String remoteDir) throws SftpException {
        String m = "FTPsetWorkingDirectory(): ";

        // ---------- CDコマンド
        log.debug(m + "CD " + remoteDir);
        // Changes the session's current directory; later bare names in listings, timestamps,
        // uploads and deletes resolve against it. The sync recursion depends on this.
        ftp.setDir(remoteDir);
    }

    /**
     * 
     * @throws SftpException
     */
    public void FTPchangeToParentDirectory() throws SftpException {
        String m = "FTPchangeToParentDirectory(): ";

        // ---------- CDコマンド
        log.debug(m + "CD " + ddot);
        // Moves the session one level up. The sync methods call it after each recursive call so
        // the parent loop continues in the directory it started in.
        ftp.setDirUp();
    }

    /**
     * SFTPファイルがLINKかどうか返す ------------- DT_LNK = 10 が UNIX の Link 番号を返す ※UNIX版参考
     * 
     * @param file
     * @return
     */
    private boolean IsLink(SftpFile file) {
        try {
            // Compares the SFTP type code of the entry with DT_LNK. If reading the type throws,
            // the entry counts as not a link, so FTPListWorkDir then keeps it as a plain file.
            return file.getType().getCode() == DT_LNK;
        } catch (SftpException ignored) {
            return false;
        }
    }

    /**
     * ローカルタイムスタンプにタイムスタンプを設定する
     * 
     * @param localFile
     * @param remoteFile
     */
    private void setLocalTimestamp(String localFile, String remoteFile)
            throws SchedException {
        // Does nothing unless the inherited preserve-file-times flag is set; otherwise downloaded
        // files keep the time the local file system gave them.
        if (ftp_preserve_file_times) {
            try {
                File nf = new File(localFile);
                // An unwritable local file raises IOException here, which the catch turns into
                // ftp_local_timestamp_failed naming the local file.
                if (!nf.canWrite()) {
                    throw new IOException();
                }

                Calendar nc = new GregorianCalendar();
                // The remote time comes from FTPgetTimestamp and already has the time offset
                // removed. A SchedException thrown there is not an IOException, so it passes
                // through this method unchanged.
                nc.setTimeInMillis(FTPgetTimestamp(remoteFile));
                nf.setLastModified(nc.getTimeInMillis());
            } catch (IOException e) {
                throw new SchedException(SchedException.FTP_ERROR, Resources
                        .get(RES_PREFIX + "ftp_local_timestamp_failed",
                                localFile));
            }
        }
    }

    /**
     * リモートタイムスタンプを返す
     * 
     * @param remoteFile
     * @return
     */
    private long FTPgetTimestamp(String remoteFile) throws SchedException {
        try {
            Calendar nc = new GregorianCalendar();
            // Reads the modification time of the named remote file in the session's current
            // directory when the name is relative.
            nc.setTime(ftp.getFileTimestamp(remoteFile));
            // 時刻のオフセットを減算する
            nc.add(Calendar.SECOND, -this.ftp_time_offset);
            return nc.getTimeInMillis();
        } catch (SftpException e) {
            // A missing file or a refused attribute read becomes ftp_get_time_stamp_failed naming
            // the remote file.
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_get_time_stamp_failed", remoteFile)
                    + getErrorInfo(e));
        }
    }

    /**
     * リモートファイルにタイムスタンプを設定する SFTPでは何もしない
     * 
     * @param remoteFile
     * @param millis
     * @throws SchedException
     */
    private void FTPsetTimestamp(String remoteFile, long millis)
            throws SchedException {
    }

    /**
     * リモートファイルにローカルファイルのタイムスタンプを設定する
     * 
     * @param remoteFile
     * @param localFile
     * @throws SchedException
     */
    private void FTPsetTimestamp(String remoteFile, String localFile)
            throws SchedException {
        // Runs only when the preserve-file-times flag is set. The checks below can then fail an
        // upload that already succeeded.
        if (ftp_preserve_file_times) {
            File nf = new File(localFile);
            // An unreadable local file is reported with the ftp_local_file_not_found key, and the
            // argument passed is the remote name.
            if (!nf.canRead()) {
                throw new SchedException(SchedException.FTP_ERROR, Resources
                        .get(RES_PREFIX + "ftp_local_file_not_found",
                                remoteFile));
            }
            long lastmod = nf.lastModified();
            // File.lastModified returns 0 when the time cannot be read, so a zero value is treated
            // as failure.
            if (lastmod == 0) { // cannot get timestamp..
                throw new SchedException(SchedException.FTP_ERROR, Resources
                        .get(RES_PREFIX + "ftp_remote_timestamp_failed",
                                remoteFile));
            }
            // Hands the local time to the overload that takes milliseconds. That overload has an
            // empty body, so under SFTP this path only checks the local file and never changes the
            // remote time.
            FTPsetTimestamp(remoteFile, lastmod);
        }
    }

    /**
     * 実装に依存する機能の検出 SFTPでは使用しない
     */
    private void FTPDetectFeatures() {
        // Only logs; no feature detection runs for SFTP.
        log.debug("FTPDetectFeatures() method is not used with SFTP protocol");
    }

    /**
     * FTP FileRoutine モードに応じてファイルの追記、送信、取得、再開取得、名前変更、削除を行う
     * 
     * @param server
     * @param userid
     * @param password
     * @param source_file_name
     * @param target_file_list
     * @param iMode
     * @throws SchedException
     */
    @Override
    public void execFTPFileRoutine(String server, String userid,
            String password, String source_file_name, String target_file_list,
            int iMode) throws SchedException {
        // The mode chooses one branch. Rename and delete take the raw argument strings, and the
        // four transfer modes pair the source and target lists by position. A mode that matches no
        // branch still opens and closes a session.
        log.debug("execFTPFileRoutine(): " + "mode=" + iMode + " server="
                + server + " user=" + userid + " sourceFileName="
                + source_file_name + " targetFileList=" + target_file_list);

        try {
            // The session opened here is used by every helper below and is always closed by the
            // finally block.
            this.FTPLogin(server, userid, password);

            // 3: リネーム
            if (iMode == FTP_RENAME) {
                // Rename uses the whole source and target strings as single paths and does not
                // split them into lists.
                execFTPRenameFile(source_file_name, target_file_list);
            }

            // 5: 削除
            if (iMode == FTP_DELETE) {
                // The source argument is split by the inherited splitFtpPaths. Files are deleted
                // in list order, and the first failure throws and leaves the later files
                // untouched.
                List<String> deleteTargetList = splitFtpPaths(source_file_name);
                for (String deleteTargetFile : deleteTargetList) {
                    execFTPDeleteFile(deleteTargetFile);
                }
            }

            // 0: 追記 1: 送信 2: 取得 4: 再開取得
            if (iMode == FTP_APPEND || iMode == FTP_PUT || iMode == FTP_GET || iMode == FTP_RESUME) {

                // For APPEND and PUT the source list holds local paths and the target list holds
                // remote paths; for GET and RESUME the source is remote and the target is local.
                List srcFtpList = splitFtpPaths(source_file_name);
                List dstFtpList = splitFtpPaths(target_file_list);

                // The lists are matched by index, so both must have the same length. With sources
                // [a, b] and targets [x, y], a goes to x and b goes to y; two sources and one
                // target fail before any transfer.
                if (srcFtpList.size() != dstFtpList.size()) {
                    throw new SchedException(SchedException.FTP_ERROR,
                            Resources.get(RES_PREFIX
                                    + "ftp_multiplesource_error"));
                }

                // Transfers run one after another. A failure throws straight out, so earlier pairs
                // stay done and later pairs are skipped.
                for (int i = 0; i < srcFtpList.size(); i++) {
                    String srcFileName = (String) srcFtpList.get(i);
                    String dstFileName = (String) dstFtpList.get(i);

                    switch (iMode) {
                    case FTP_APPEND:
                        execFTPAppendFile(srcFileName, dstFileName);
                        break;
                    case FTP_PUT:
                        execFTPPutFile(srcFileName, dstFileName);
                        break;
                    case FTP_GET:
                        execFTPGetFile(srcFileName, dstFileName);
                        break;
                    case FTP_RESUME:
                        execFTPResumeFile(srcFileName, dstFileName);
                        break;
                    default:
                        break;
                    }
                }
            }

            // Logout runs only when every step above succeeded; on an exception the finally block
            // alone closes the session.
            FTPLogout();
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 既存のFTPファイルにローカルファイルを追記する
     * 
     * @param localFile
     * @param ftpFile
     * @throws SchedException
     */
    private void execFTPAppendFile(String localFile, String ftpFile)
            throws SchedException {
        try {
            // The third argument true makes the library append to the remote file instead of
            // replacing it.
            ftp.upload(localFile, ftpFile, true);
            // タイムスタンプを適用する
            FTPsetTimestamp(ftpFile, localFile);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_append_file_failed", localFile, ftpFile,
                    ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * ローカルファイルをFTPファイルとして送信する
     * 
     * @param localFile
     *            送信元のローカルファイル名
     * @param ftpFile
     * @throws SchedException
     */
    private void execFTPPutFile(String localFile, String ftpFile)
            throws SchedException {
        try {
            // The third argument false means a plain upload that replaces the remote file instead
            // of appending to it.
            ftp.upload(localFile, ftpFile, false);
            // タイムスタンプを適用する
            FTPsetTimestamp(ftpFile, localFile);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_put_file_failed", localFile, ftpFile,
                    ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * ローカルファイルとしてFTPファイルを取得する
     * 
     * @param ftpFile
     * @param localFile
     *            書き込み先のローカルファイル名
     * @throws SchedException
     */
    private void execFTPGetFile(String ftpFile, String localFile)
            throws SchedException {
        try {
            // The library's download takes the local path first and the remote path second, the
            // reverse order of this method's parameters.
            ftp.download(localFile, ftpFile);
            // ローカルのタイムスタンプを設定する
            setLocalTimestamp(localFile, ftpFile);
        } catch (SftpException e) {
            // 例外の場合は、発生元のFTPファイル名でエラーとする
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_get_file_failed", ftpFile)
                    + getErrorInfo(e));
        }
    }

    /**
     * FTPファイルを追記モードで取得する
     * 
     * @param ftpFile
     * @param localFile
     *            書き込み先のローカルファイル名
     * @throws SchedException
     */
    private void execFTPResumeFile(String ftpFile, String localFile)
            throws SchedException {
        try {
            // Existence is probed through a remote size lookup. A missing file raises
            // ftp_remote_file_not_found as a SchedException, which the SftpException handler below
            // does not catch.
            if (!this.execFTPFileExists(ftpFile)) {
                throw new SchedException(SchedException.FTP_ERROR, Resources
                        .get(RES_PREFIX + "ftp_remote_file_not_found", ftpFile));
            }
            File lf = new File(localFile);
            // ローカルのファイルが存在すれば、追記モードで開始する。
            if (!lf.exists() || lf.length() <= 0) {
                ftp.download(localFile, ftpFile);
            } else {
                ftp.resumeDownload(localFile, ftpFile, lf.length());
            }
            // ローカルのタイムスタンプを設定する
            setLocalTimestamp(localFile, ftpFile);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_resume_file_failed", ftpFile, localFile,
                    ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * FTPファイルのリネームを行う
     * 
     * @param sourceFile
     * @param targetFile
     * @throws SchedException
     */
    private void execFTPRenameFile(String sourceFile, String targetFile)
            throws SchedException {
        try {
            // Both names resolve against the session's current directory when relative; a failure
            // names both files and the server.
            ftp.renameFile(sourceFile, targetFile);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_rename_file_failed", sourceFile,
                    targetFile, ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * FTPファイル削除
     * 
     * @param ftpFile
     * @throws SchedException
     */
    private void execFTPDeleteFile(String ftpFile) throws SchedException {
        try {
            // Removes one regular file. Directories are handled by deleteDir in the directory and
            // sync methods.
            ftp.deleteFile(ftpFile);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_delete_file_failed", ftpFile,
                    ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * FTPファイルサイズ取得
     * 
     * @param server
     * @param userid
     * @param password
     * @param source_file_name
     * @return
     * @throws SchedException
     */
    @Override
    public long execFTPFileSize(String server, String userid, String password,
            String source_file_name) throws SchedException {
        log.debug("execFTPFileSize(): " + " server=" + server + " user="
                + userid + " sourceFileName=" + source_file_name);

        try {
            // Login, size lookup and logout share one session. The finally block closes it even
            // when the lookup throws.
            this.FTPLogin(server, userid, password);
            long fileSize = execFTPFileSize(source_file_name);
            FTPLogout();
            return fileSize;
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 
     * @param remoteFile
     * @return
     * @throws SchedException
     *             [ファイルが存在しない場合も含む]
     */
    private long execFTPFileSize(String remoteFile) throws SchedException {
        try {
            // A file that does not exist also makes the library throw, so this method never
            // returns a size for a missing path.
            return ftp.getFilesize(remoteFile);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_file_size_failed", remoteFile,
                    ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * FTPファイル存在チェック true(ファイルあり) false(ファイルなし)
     * 
     * @param server
     * @param userid
     * @param password
     * @param source_file_name
     * @return
     * @throws SchedException
     */
    @Override
    public boolean execFTPFileExists(String server, String userid,
            String password, String source_file_name) throws SchedException {
        log.debug("execFTPFileExists(): " + " server=" + server + " user="
                + userid + " sourceFileName=" + source_file_name);
        try {
            this.FTPLogin(server, userid, password);
            // The result comes from the private size probe, so a session that connects but cannot
            // read the file also gives false.
            boolean isExists = execFTPFileExists(source_file_name);
            FTPLogout();
            return isExists;
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 
     * @param remoteFile
     * @return
     * @throws SchedException
     */
    private boolean execFTPFileExists(String remoteFile) throws SchedException {
        try {
            // Existence is tested by asking for the size. Any failure, whether a missing file, a
            // permission error or a broken session, is swallowed and reported as false.
            execFTPFileSize(remoteFile);
            return true;
        } catch (SchedException e) {
            // このときの例外は無視
        }
        return false;
    }

    /**
     * FTPファイル日付型情報取得
     * 
     * @param server
     * @param userid
     * @param password
     * @param source_file_name
     * @return
     * @throws SchedException
     */
    @Override
    public Calendar execFTPFileDateTime(String server, String userid,
            String password, String source_file_name) throws SchedException {
        log.debug("execFTPFileDateTime(): " + " server=" + server + " user="
                + userid + " sourceFileName=" + source_file_name);
        try {
            this.FTPLogin(server, userid, password);
            Calendar fileDate = execFTPFileDateTime(source_file_name);
            FTPLogout();
            return fileDate;
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 
     * @param remoteFile
     * @return
     * @throws SchedException
     */
    private Calendar execFTPFileDateTime(String remoteFile)
            throws SchedException {
        // Wraps the offset-adjusted remote time in a new GregorianCalendar in the JVM's default
        // time zone and locale.
        Calendar nc = new GregorianCalendar();
        nc.setTimeInMillis(FTPgetTimestamp(remoteFile));
        return nc;
    }

    /**
     * FTPFile一覧取得
     * 
     * @param server
     * @param userid
     * @param password
     * @param file
     * @return
     * @throws SchedException
     */
    @Override
    public String execFTPDir(String server, String userid, String password,
            String file) throws SchedException {
        log.debug("execFTPDir(): " + " server=" + server + " user=" + userid
                + " fileMask=" + file);

        String fileList = "";
        try {
            this.FTPLogin(server, userid, password);
            // Any exception leaves this method before the return, so the empty string set above is
            // only replaced, never returned after a failure.
            fileList = execFTPDir(file);
            FTPLogout();
        } finally {
            FTPdisconnect();
        }
        return fileList;
    }

    /**
     * 
     * @param fileMask
     * @return
     * @throws SchedException
     */
    private String execFTPDir(String fileMask) throws SchedException {
        try {
            List fileList = new ArrayList();

            // A null, empty or "*" mask lists the whole current directory with no filter.
            boolean fMatchAll = (fileMask == null || fileMask.equals("") || fileMask
                    .equals("*")) ? true : false;

            FilenameFilter ff = null;
            File path2 = null;

            if (!fMatchAll) {
                // ---------- ファイル名フィルター
                String[] splitedName = JavaScriptCommand
                        .execSplitFileName(fileMask);
                if (splitedName.length > 1) {
                    path2 = new File(splitedName[0]);
                    fileMask = splitedName[1];
                    // A non-empty directory part changes the session's current directory for the
                    // rest of this session. The public wrapper disconnects right after, so callers
                    // never see the change.
                    if (!splitedName[0].equals("")) {
                        ftp.setDir(splitedName[0]);
                    }
                    // The filter gets path2 as its directory argument and each listed name; which
                    // names pass is decided by PatternFilenameFilter.
                    ff = new PatternFilenameFilter(splitedName[1]);
                }
            }

            // The raw server listing is scanned here without removing dot or ddot entries, unlike
            // the other listing methods in this class.
            Enumeration sftpFileList = ftp.getDirListing();

            while (sftpFileList.hasMoreElements()) {
                SftpFile sftpFile = (SftpFile) sftpFileList.nextElement();

                String fileName = sftpFile.getFilename();
                if (fMatchAll || ff.accept(path2, fileName)) {
                    fileList.add(fileName);
                }
            }
            // Matching names are joined by the inherited concatFtpPaths, which is the inverse of
            // the splitFtpPaths used for file lists.
            return concatFtpPaths(fileList);
        } catch (SftpException e) {
            // By this point fileMask may hold only the name part of the mask, so the error message
            // can omit the directory that was given.
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_dir_failed", fileMask, ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * 
     * @param server
     * @param userid
     * @param password
     * @param dir
     * @throws SchedException
     */
    @Override
    public void execFTPDirCreate(String server, String userid,
            String password, String dir) throws SchedException {
        log.debug("execFTPDirCreate(): " + " server=" + server + " user="
                + userid + " dir=" + dir);
        try {
            this.FTPLogin(server, userid, password);
            // The directory name resolves against the login directory of the new session, because
            // no other directory change happens first.
            execFTPDirCreate(dir);
            FTPLogout();
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 
     * @param dir
     * @throws SchedException
     */
    private void execFTPDirCreate(String dir) throws SchedException {
        try {
            ftp.makeDir(dir);
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_dir_create_failed", dir, ftpServerName)
                    + getErrorInfo(e));
        }
    }

    /**
     * 
     * @param server
     * @param userid
     * @param password
     * @param dir
     * @throws SchedException
     */
    @Override
    public void execFTPDirDelete(String server, String userid,
            String password, String dir) throws SchedException {
        log.debug("execFTPDirDelete(): " + " server=" + server + " user="
                + userid + " dir=" + dir);
        try {
            this.FTPLogin(server, userid, password);
            // The true flag is the same call that FTPClearCurrentDir logs as a recursive directory
            // delete.
            ftp.deleteDir(dir, true);
            FTPLogout();
        } catch (SftpException e) {
            // This wrapper catches SftpException itself, because it calls the library directly
            // instead of going through a private helper.
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_dir_delete_failed", dir, ftpServerName)
                    + getErrorInfo(e));
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 現在のFTPディレクトリの内容を全てクリアする
     * 
     * @return
     * @throws SftpException
     */
    private boolean FTPClearCurrentDir() throws SftpException {
        String m = "FTPClearCurrentDir(): ";

        // The current directory is read only for the log lines; names below are deleted relative
        // to it.
        String curDir = ftp.getDir();
        Enumeration fileList = ftp.getDirListing();

        while (fileList.hasMoreElements()) {
            SftpFile f = (SftpFile) fileList.nextElement();
            String fileName = (f == null) ? "" : f.getFilename();
            // Skips null entries, empty names, dot and ddot; deleting ddot would remove the parent
            // directory.
            if (f != null && !fileName.equals("") && !fileName.equals(dot)
                    && !fileName.equals(ddot)) {
                // Subdirectories go through the recursive directory delete, and everything else,
                // links included, through deleteFile.
                if (f.isDirectory()) {

                    ftp.deleteDir(fileName, true);
                    log
                            .debug(m + "deleted directory recursive: "
                                    + fileName + " from " + curDir);
                } else {
                    ftp.deleteFile(fileName);
                    log
                            .debug(m + "deleted file: " + fileName + " from "
                                    + curDir);
                }
            }
        }
        // Always returns true; failures surface only as SftpException, which stops the loop with
        // some entries possibly already gone.
        return true;
    }

    /**
     * FTPコマンド実行 SFTPではコマンドを実行しない
     * 
     * @param server
     * @param userid
     * @param password
     * @param command
     * @throws SchedException
     */
    @Override
    public void execFTPCommand(String server, String userid, String password,
            String command) throws SchedException {
        log.debug("execFTPCommand(): " + " server=" + server + " user="
                + userid + " dir=" + command);
        try {
            this.FTPLogin(server, userid, password);
            // The private helper only logs, so the command is never sent. Connection and login
            // errors are still raised.
            execFTPCommand(command);
            FTPLogout();
        } finally {
            FTPdisconnect();
        }
    }

    /**
     * 
     * @param command
     */
    private void execFTPCommand(String command) {
        log.debug("execFTPCommand() method is not used with SFTP protocol");
    }

    /**
     * 
     * @param sf
     * @param applyTimeOffset
     *            true -> offsetを考慮する
     * @return
     * @throws SftpException
     */
    private FTPFile convertSftpFile2FTPFile(SftpFile sf, boolean applyTimeOffset)
            throws SftpException {
        // Copies the SFTP entry into a commons-net FTPFile so the sync code can use one file type
        // for both sides.
        FTPFile ff = new FTPFile();
        // Only directories get DIRECTORY_TYPE; links and any other entry types become FILE_TYPE.
        ff.setType(sf.isDirectory() ? FTPFile.DIRECTORY_TYPE
                : FTPFile.FILE_TYPE);
        ff.setName(sf.getFilename());
        // Size, owner and group reads are not guarded, so an SftpException from any of them
        // escapes to the caller.
        ff.setSize(sf.getFilesize());
        ff.setUser(sf.getOwner());
        ff.setGroup(sf.getGroup());
        // リンク先を取得できない場合は設定しない
        try {
            // If the link target cannot be read, for example on a regular file, the link field
            // stays unset and no error is raised.
            ff.setLink(sf.getLinkTarget().getPath());
        } catch (SftpException ignored) {
        }

        try {
            Calendar nc = new GregorianCalendar();
            // The modification time is taken as epoch milliseconds, as the Date constructor
            // expects.
            nc.setTime(new Date(sf.getModificationTime()));
            // 時刻のオフセットを減算する
            if (applyTimeOffset) {
                // Applies the same seconds offset as FTPgetTimestamp so both sources of remote
                // time agree; callers here always pass true.
                nc.add(Calendar.SECOND, -this.ftp_time_offset);
            }
            // If reading the time throws, the FTPFile keeps no timestamp and the entry is still
            // returned.
            ff.setTimestamp(nc);
        } catch (SftpException ignored) {
        }
        return ff;
    }

    /**
     * ローカルの指定フォルダに存在するファイル一覧を取得する サブフォルダは含まない
     * 
     * @param dir
     * @return
     * @throws SchedException
     */
    private File[] listFilesInDir(File dir) throws SchedException {
        // A path that is missing or is not a directory fails with ftp_local_dir_not_found.
        if (!dir.isDirectory()) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_local_dir_not_found", dir));
        }

        File[] files = dir.listFiles();
        // File.listFiles returns null on an I/O error even for an existing directory, so that case
        // gives the same error.
        if (files == null) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_local_dir_not_found", dir));
        }

        ArrayList fileList = new ArrayList();
        // ファイルのみフィルタリング
        for (int i = 0; i < files.length; i++) {
            // Only regular files are kept; subdirectories and other entries are dropped, so
            // directory comparison stays one level deep.
            if (files[i].isFile()) {
                fileList.add(files[i]);
            }
        }

        // Copies the kept entries into an exactly sized array in the order listFiles returned
        // them.
        File[] retFiles = new File[fileList.size()];
        for (int i = 0; i < retFiles.length; i++) {
            retFiles[i] = (File) fileList.get(i);
        }

        return retFiles;
    }

    /**
     * 現在のリモートディレクトリのファイル一覧を取得する <br>
     * リンクファイルは対象に含まれない。
     * includeDirectoriesがtrueの場合、サブディレクトリも対象に含まれる。
     * 
     * @param includeDirectories
     *            true: サブディレクトリを含む false: ファイルのみ
     * @return
     * @throws SftpException
     */
    private FTPFile[] FTPListWorkDir(boolean includeDirectories)
            throws SftpException {
        // Lists the session's current directory, which the sync callers set before calling.
        Enumeration fileList = ftp.getDirListing();

        ArrayList ftpFileList = new ArrayList();

        while (fileList.hasMoreElements()) {
            SftpFile sftp = (SftpFile) fileList.nextElement();
            String fileName = (sftp == null) ? "" : sftp.getFilename();
            // Null entries, null names, dot and ddot are skipped so recursion never walks into the
            // same or the parent directory.
            if (sftp != null && fileName != null && !fileName.equals(dot)
                    && !fileName.equals(ddot)) {

                // A directory is kept only when includeDirectories is true. Any other entry is
                // kept unless IsLink reports a link, which keeps symlinks out of sync runs.
                if ((!sftp.isDirectory() && !this.IsLink(sftp))
                        || (includeDirectories && sftp.isDirectory())) {
                    // Each kept entry is converted with the time offset applied.
                    ftpFileList.add(convertSftpFile2FTPFile(sftp, true));
                }

            }

        }
        return (FTPFile[]) ftpFileList.toArray(new FTPFile[0]);
    }

    /**
     * 指定されたディレクトリのファイル一覧を取得する <br>
     * CDコマンドの状態は変更されない。
     * 
     * @param remoteDir
     * @return
     * @throws SftpException
     */
    private FTPFile[] FTPListFilesInDir(String remoteDir) throws SftpException {
        // Saves the current directory, lists the requested one, then changes back before the
        // entries are read, so on success the caller's directory is unchanged.
        String curDir = ftp.getDir();
        ftp.setDir(remoteDir);
        Enumeration fileList = ftp.getDirListing();
        ftp.setDir(curDir);

        ArrayList ftpFileList = new ArrayList();

        while (fileList.hasMoreElements()) {
            SftpFile sftp = (SftpFile) fileList.nextElement();
            String fileName = (sftp == null) ? "" : sftp.getFilename();
            // Unlike FTPListWorkDir, links are not filtered and directories are always included.
            if (sftp != null && !fileName.equals("") && !fileName.equals(dot)
                    && !fileName.equals(ddot)) {
                ftpFileList.add(convertSftpFile2FTPFile(sftp, true));
            }
        }

        return (FTPFile[]) ftpFileList.toArray(new FTPFile[0]);
    }

    /**
     * Has an empty body, so the argument is ignored and the session directory does not change.
     */
    public void changeCurrentFtpDir(String dir) {
    }

    /**
     * ＜機能＞ FTPのディレクトリとローカルディレクトリを比較する
     * 
     * @param server
     * @param userid
     * @param password
     * @param local_dir
     * @param remote_dir
     * @param useFileNameOnly
     * @param sbHostLocalDiffs
     * @param sbHostRemoteDiffs
     * @throws SchedException
     */
    @Override
    public void execFTPCompareDir(String server, String userid,
            String password, String local_dir, String remote_dir,
            boolean useFileNameOnly, StringBuffer sbHostLocalDiffs,
            StringBuffer sbHostRemoteDiffs) throws SchedException {
        // Only the top level is compared: local regular files against every remote entry, by name
        // and optionally by time.
        String m = "execFTPCompareDir(): ";

        log.debug(m + " server=" + server + " user=" + userid + " localDir="
                + local_dir + " remoteDir=" + remote_dir
                + " useNameComparisonOnly=" + useFileNameOnly);

        try {
            // ---------- FTP接続
            this.FTPLogin(server, userid, password);

            // ---------- 処理対象ディレクトリ指定
            File local_dir_object = new File(local_dir);
            // Local subdirectories are already excluded by listFilesInDir; remote subdirectories
            // stay in ftpFiles.
            File[] local_dir_list = this.listFilesInDir(local_dir_object);
            FTPFile[] ftpFiles = this.FTPListFilesInDir(remote_dir);
            // The session must sit in remote_dir so that the bare names passed to FTPgetTimestamp
            // below resolve there.
            ftp.setDir(remote_dir);

            // Both stamps carry over between iterations. In each pass the value from the partner
            // side belongs to the matched entry when one is found, or to the last entry scanned
            // when none is.
            long localFileStamp = 0, ftpFileStamp = 0;

            // ---------- ローカルのみ
            ArrayList localOnlyFileNames = new ArrayList();
            log.debug(m + "search ftp files mathching local");
            for (File f : local_dir_list) {
                String localFileName = f.getName();
                localFileStamp = f.lastModified();

                boolean fileFound = false;
                for (int i = 0; i < ftpFiles.length; i++) {
                    FTPFile ftpFile = ftpFiles[i];

                    String ftpFileName = ftpFile.getName();
                    // A remote time is fetched for each entry scanned, including entries before
                    // the match and directories, so a listing of n entries can cost up to n time
                    // queries per local file.
                    ftpFileStamp = this.FTPgetTimestamp(ftpFileName);

                    if (localFileName.equals(ftpFileName)) {
                        fileFound = true;
                        break;
                    }
                }
                if (log.isDebugEnabled() && !fileFound) {
                    log.debug(m + "no ftp files matches localfile <"
                            + localFileName + ">");
                }

                // Takes the absolute difference in milliseconds, so it does not matter which side
                // is newer.
                long t = (localFileStamp - ftpFileStamp);
                if (t < 0) {
                    t = -t;
                }

                // An entry is reported when it has no match, or when time matters and the times
                // are 1000 ms or more apart. For example, local 10:00:00.500 and remote
                // 10:00:01.400 differ by 900 ms and match; remote 10:00:02.000 differs by 1500 ms
                // and is reported.
                if (!fileFound // ---------- ファイルなし
                        || (!useFileNameOnly && t >= 1000)) { // 1秒以上の差
                    if (log.isDebugEnabled() && fileFound) {
                        log.debug(m
                                + localFileName
                                + " time differs from ftp "
                                + " ftpStamp=" + ftpFileStamp + " "
                                + new Date(ftpFileStamp) + " fileStamp="
                                + localFileStamp + " "
                                + new Date(localFileStamp));
                    }
                    localOnlyFileNames.add(localFileName);
                }
            }

            // ---------- ftpのみ
            ArrayList ftpOnlyFileNames = new ArrayList();
            log.debug(m + "search local files mathching ftp");
            // This second pass reverses the roles. A remote subdirectory matches only a local
            // regular file of the same name, so usually every remote subdirectory ends up in
            // ftpOnlyFileNames.
            for (int i = 0; i < ftpFiles.length; i++) {
                FTPFile ftpFile = ftpFiles[i];

                String ftpFileName = ftpFile.getName();
                ftpFileStamp = this.FTPgetTimestamp(ftpFileName);

                boolean fileFound = false;
                for (File f : local_dir_list) {
                    String localFileName = f.getName();
                    localFileStamp = f.lastModified();

                    if (ftpFileName.equals(localFileName)) { // ---------- ファイルあり
                        fileFound = true;
                        break;
                    }
                }
                if (log.isDebugEnabled() && !fileFound) {
                    log.debug(m + "no local files matches ftp <" + ftpFileName
                            + ">");
                }

                long t = (localFileStamp - ftpFileStamp);
                if (t < 0) {
                    t = -t;
                }

                if (!fileFound // ---------- ファイルなし
                        || (!useFileNameOnly && t >= 1000)) { // 1秒以上の差
                    if (log.isDebugEnabled() && fileFound) {
                        log.debug(m
                                + ftpFileName
                                + " time differs from local file "
                                + " ftpStamp=" + ftpFileStamp + " "
                                + new Date(ftpFileStamp) + " fileStamp="
                                + localFileStamp + " "
                                + new Date(localFileStamp));
                    }
                    ftpOnlyFileNames.add(ftpFileName);
                }
            }

            // Both caller buffers are cleared and refilled only after both passes succeed; on an
            // exception they keep their earlier contents.
            sbHostLocalDiffs.setLength(0);
            sbHostLocalDiffs.append(concatFtpPaths(localOnlyFileNames));
            sbHostRemoteDiffs.setLength(0);
            sbHostRemoteDiffs.append(concatFtpPaths(ftpOnlyFileNames));

            // ---------- FTPログアウト
            FTPLogout();
        } catch (SftpException e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_compare_ftp_dir_failed", local_dir,
                    remote_dir, ftpServerName)
                    + getErrorInfo(e));
        } finally {
            this.FTPdisconnect();
        }
    }

    /**
     * 指定されたローカルディレクトリのファイル一覧をリストで取得する
     * 
     * @param local_dir
     * @param includeDirectories
     *            true: サブディレクトリを含む
     * @return
     * @throws SchedException
     */
    private File[] localFileList(String local_dir, boolean includeDirectories)
            throws SchedException {
        // A path that is not an existing directory fails before listing.
        File f = new File(local_dir);
        if (!f.isDirectory()) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_local_dir_not_found", local_dir));
        }
        File[] list = f.listFiles();

        ArrayList flist = new ArrayList(list.length);
        for (int i = 0; i < list.length; i++) {
            // Keeps regular files, plus directories when includeDirectories is true; other entry
            // types are dropped.
            if (list[i].exists()
                    && (list[i].isFile() || (includeDirectories && list[i]
                            .isDirectory()))) {
                flist.add(list[i]);
            }
        }

        File[] listFiles = new File[flist.size()];
        for (int i = 0; i < listFiles.length; i++) {
            listFiles[i] = (File) flist.get(i);
        }

        return listFiles;
    }

    /**
     * 指定されたファイル、またはディレクトリとその配下を全て削除する
     * 
     * @param local_dir
     */
    private boolean localDeleteFileOrDir(File local_dir) {
        // Deletes depth first: the contents of a directory are removed before the directory,
        // because File.delete fails on a non-empty directory.
        if (local_dir.isDirectory()) {
            String[] children = local_dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = localDeleteFileOrDir(new File(local_dir,
                        children[i]));
                // Stops at the first entry that cannot be deleted and returns false, leaving that
                // entry and any not yet visited in place.
                if (!success) {
                    return false;
                }
            }
        }
        return local_dir.delete();
    }

    /**
     * リモートからローカルにディレクトリのコンテンツ情報を同期する <br>
     * ローカルディレクトリが存在しない場合は作成する。<br>
     * 構成：<br>
     * 1. ローカルディレクトリの取得 2. リモートディレクトリの取得 3. リモートにないローカルファイルを削除 4.
     * ローカルのファイル情報とリモートファイルの情報を比較し、リモートから同期する
     * 
     * @param local_dir
     *            ローカルのディレクトリ (同期先)
     * @param addNew
     *            追加の有無： true=追加あり
     * @param deleteMissing
     *            削除の有無： true=削除あり
     * @param updateOld
     *            更新の有無： true=あり
     * @param subdir
     *            サブディレクトリ： true=あり
     * @throws SchedException
     */
    private void FTPSyncRemoteToLocal(String local_dir, boolean addNew,
            boolean deleteMissing, boolean updateOld, boolean subdir)
            throws SchedException, SftpException, IOException {
        // The remote side is whatever directory the session is in. execFTPSyncDir or the parent
        // recursion changed into it before this call.
        String remoteDir = ftp.getDir();
        File localFile = new File(local_dir);
        // A missing local directory is created together with any missing parents; failure to
        // create it raises ftp_sync_local_dir_access_error.
        if (!localFile.isDirectory() && !localFile.mkdirs()) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_sync_local_dir_access_error", localFile));
        }

        // Both listings include subdirectories. The remote one excludes links and has its times
        // offset-adjusted.
        File[] localFiles = localFileList(local_dir, true);
        FTPFile[] ftpFiles = FTPListWorkDir(true);

        log.debug("FTPSyncRemoteToLocal():  sync source " + remoteDir
                + " with " + localFile);

        // -------------- ファイル情報の収集(Local)
        ArrayList localFiles_info = new ArrayList(localFiles.length);
        // Directories are given a zero timestamp because only their names take part in matching.
        ArrayList localDirs = new ArrayList();
        for (File f : localFiles) {
            if (f.isFile()) {
                localFiles_info.add(new FileInfo(f, f.lastModified()));
            } else if (f.isDirectory()) {
                localDirs.add(new FileInfo(f, 0L));
            }
        }

        // -------------- ファイル情報の収集(Remote)
        ArrayList ftpFiles_info = new ArrayList(localFiles.length);
        ArrayList ftpDirs = new ArrayList();
        for (int i = 0; i < ftpFiles.length; i++) {
            FTPFile f = ftpFiles[i];
            if (f.isDirectory()) {
                // -------------- タイムスタンプ情報はZERO
                ftpDirs.add(new FtpInfo(f, 0L));
            } else {
                // File times are fetched again by name through FTPgetTimestamp, which needs the
                // session to be in this directory.
                long ftpStamp = FTPgetTimestamp(f.getName());
                ftpFiles_info.add(new FtpInfo(f, ftpStamp));
            }
        }
        int idx;
        // -------------- ftpにないファイルを削除する
        if (deleteMissing) {
            // A local entry survives only if a remote entry has the same name and the same kind. A
            // local file "logs" next to a remote directory "logs" is deleted.
            for (int i = 0; i < localFiles.length; i++) {
                idx = -1;
                File localFile_i = localFiles[i];

                for (int j = 0; j < ftpFiles.length; j++) {
                    FTPFile ftpFile_j = ftpFiles[j];
                    if (localFile_i.getName().equals(ftpFile_j.getName())
                            && localFile_i.isDirectory() == ftpFile_j
                                    .isDirectory()) {
                        idx = j;
                        break;
                    }
                }
                if (idx == -1) {
                    // A failed local delete becomes an IOException, which execFTPSyncDir reports
                    // as ftp_sync_dir_failed.
                    if (!localDeleteFileOrDir(localFiles[i])) {
                        throw new IOException();
                    }
                    log.debug("FTPSyncRemoteToLocal(): deleting "
                            + localFiles[i] + " from " + localFile
                            + " [delete missing]");
                }
            }
        }

        // -------------- ローカルに無いFTPファイルを追加する
        // 更新する
        if (addNew || updateOld) {
            // Only remote regular files are checked here; remote directories are handled in the
            // subdirectory step.
            Iterator it = ftpFiles_info.iterator();
            while (it.hasNext()) {
                FtpInfo ftpinfo = (FtpInfo) it.next();

                idx = -1;
                FileInfo localinfo = null;
                // Matching is by name against local regular files only, so a local directory with
                // the same name counts as absent.
                for (int j = 0; j < localFiles_info.size(); j++) {
                    localinfo = (FileInfo) localFiles_info.get(j);
                    if ((ftpinfo.getFtpFile().getName()).equals(localinfo
                            .getFile().getName())) {
                        idx = j;
                        break;
                    }
                }

                if (idx == -1) { // ---------- ローカルファイルなし
                    // The new file is downloaded by its bare remote name into the matching path
                    // under the local directory.
                    if (addNew) {
                        String remoteFile = ftpinfo.getFtpFile().getName();
                        String localFileName = (new File(localFile,
                                remoteFile)).getAbsolutePath();
                        this.execFTPGetFile(remoteFile, localFileName);
                        log.debug("FTPSyncRemoteToLocal(): get " + remoteFile
                                + " from " + remoteDir + " to " + localFileName
                                + " [add new]");
                    }
                } else { // ---------- ローカルファイルあり
                    if (updateOld) {
                        // Downloads only when the remote copy is more than one second newer.
                        // Remote 12:00:05 against local 12:00:03 gives 2000 ms and downloads; a
                        // newer local file is never overwritten.
                        if ((ftpinfo.getTimestamp() - localinfo.getTimestamp()) > 1000) {
                            String remoteFile = ftpinfo.getFtpFile().getName();
                            String localFileName = (new File(localFile,
                                    remoteFile)).getAbsolutePath();
                            this.execFTPGetFile(remoteFile, localFileName);
                            if (log.isDebugEnabled()) {
                                log.debug("FTPSyncRemoteToLocal(): get "
                                        + remoteFile + " from " + remoteDir
                                        + " to " + localFileName
                                        + " [update old] "
                                        + "old local timestamp="
                                        + new Date(localinfo.getTimestamp())
                                        + " ftp="
                                        + new Date(ftpinfo.getTimestamp()));
                            }
                        }
                    }
                }
            }
        }

        // -------------- サブディレクトリの処理
        if (subdir) {
            // Runs over remote directories only. Local directories with no remote match are left
            // alone unless deleteMissing removed them above.
            Iterator it = ftpDirs.iterator();
            while (it.hasNext()) {
                FtpInfo ftpinfo = (FtpInfo) it.next();
                idx = -1;
                for (int j = 0; j < localDirs.size(); j++) {
                    FileInfo localinfo = (FileInfo) localDirs.get(j);
                    if ((ftpinfo.getFtpFile().getName())
                            .equals(localinfo.getFile().getName())) {
                        idx = j;
                        break;
                    }
                }

                // For a missing local directory, a descent is skipped when a local regular file
                // already uses the same name, because that name cannot also become a directory.
                if (idx == -1) { // ---------- ローカルディレクトリなし
                    boolean hasFile = false;
                    Iterator it2 = localFiles_info.iterator();
                    while (it2.hasNext()) {
                        FileInfo localinfo = (FileInfo) it2.next();
                        if (localinfo.getFile().isFile()
                                && (localinfo.getFile().getName()).equals(ftpinfo
                                .getFtpFile().getName())) {
                            hasFile = true;
                            break;
                        }
                    }
                    if (addNew && !hasFile) {
                        String remoteDirName = ftpinfo.getFtpFile().getName();
                        log.debug("FTPSyncRemoteToLocal(): ftp CD to "
                                + remoteDirName + " [add new]");
                        // The remote change into the subdirectory must come before the recursive
                        // call, because the recursion reads the session's current directory as its
                        // source. The recursion creates the local subdirectory itself.
                        ftp.setDir(remoteDirName);
                        FTPSyncRemoteToLocal(local_dir + File.separator
                                + remoteDirName, addNew, deleteMissing,
                                updateOld, subdir);

                        log.debug("FTPSyncRemoteToLocal(): ftp CD UP");
                        // Returns to the parent so the remaining names in this loop still resolve;
                        // this path uses setDir with ddot, the other uses
                        // FTPchangeToParentDirectory.
                        ftp.setDir(ddot);
                    }
                } else { // ---------- ローカルディレクトリあり
                    // An existing local directory is entered only for update or delete work; with
                    // addNew alone, files missing inside existing subdirectories are not fetched.
                    if (updateOld || deleteMissing) {
                        String remoteDirName = ftpinfo.getFtpFile().getName();
                        log.debug("FTPSyncRemoteToLocal(): ftp CD to "
                                + remoteDirName + " [update old]");
                        ftp.setDir(remoteDirName);
                        FTPSyncRemoteToLocal(local_dir + File.separator
                                + remoteDirName, addNew, deleteMissing,
                                updateOld, subdir);

                        log.debug("FTPSyncRemoteToLocal(): ftp CD UP");
                        this.FTPchangeToParentDirectory();
                    }
                }
            }
        }
    }

    /**
     * ローカルからリモートにディレクトリのコンテンツ情報を同期する
     * 指定されたローカルディレクトリは存在することが前提です。<br>
     * 構成：<br>
     * 1. ローカルディレクトリの取得 2. リモートディレクトリの取得 3. ローカルにないリモートファイルを削除 4.
     * ローカルのファイル情報とリモートファイルの情報を比較し、リモートへ同期する
     * 
     * @param local_dir
     *            ローカルのディレクトリ (同期元)
     * @param addNew
     *            追加の有無： true=追加あり
     * @param deleteMissing
     *            削除の有無： true=削除あり
     * @param updateOld
     *            更新の有無： true=あり
     * @param subdir
     *            サブディレクトリ： true=あり
     * @throws SchedException
     */
    private void FTPSyncLocalToRemote(String local_dir, boolean addNew,
            boolean deleteMissing, boolean updateOld, boolean subdir)
            throws SchedException, SftpException, IOException {
        // The remote target is the session's current directory, set by execFTPSyncDir or the
        // parent recursion.
        String remoteDir = ftp.getDir();
        File localFile = new File(local_dir);

        // Unlike the reverse direction, a missing local source directory is an error and is not
        // created.
        if (!localFile.isDirectory()) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(
                    RES_PREFIX + "ftp_sync_local_dir_access_error", localFile));
        }

        File[] localFiles = localFileList(local_dir, true);
        FTPFile[] ftpFiles = FTPListWorkDir(true);

        log.debug("FTPSyncLocalToRemote():  sync source " + localFile
                + " with " + remoteDir);

        // -------------- ファイル情報の収集(Local)
        ArrayList localFiles_info = new ArrayList(localFiles.length);
        ArrayList localDirs = new ArrayList();
        for (File f : localFiles) {
            if (f.isFile()) {
                localFiles_info.add(new FileInfo(f, f.lastModified()));
            } else if (f.isDirectory()) {
                localDirs.add(new FileInfo(f, 0L));
            }
        }

        // -------------- ファイル情報の収集(Remote)
        ArrayList ftpFiles_info = new ArrayList(localFiles.length);
        ArrayList ftpDirs = new ArrayList();
        for (int i = 0; i < ftpFiles.length; i++) {
            FTPFile f2 = ftpFiles[i];
            if (f2.isDirectory()) {
                // -------------- タイムスタンプ情報はZERO
                ftpDirs.add(new FtpInfo(f2, 0L));
            } else {
                long ftpStamp = FTPgetTimestamp(f2.getName());
                ftpFiles_info.add(new FtpInfo(f2, ftpStamp));
            }
        }

        int idx;
        // -------------- ローカルにないリモートファイルを削除する
        if (deleteMissing) {
            // A remote entry survives only if a local entry has the same name and kind; otherwise
            // it is removed from the server.
            for (int i = 0; i < ftpFiles.length; i++) {
                idx = -1;
                FTPFile ftpFile_i = ftpFiles[i];

                for (int j = 0; j < localFiles.length; j++) {
                    File local_j = localFiles[j];

                    if (ftpFile_i.getName().equals(local_j.getName())
                            && local_j.isDirectory() == ftpFile_i
                                    .isDirectory()) {
                        idx = j;
                        break;
                    }
                }

                if (idx == -1) { // ---------- ローカルファイルなし
                    // A remote directory is emptied from inside, left, and then removed with a
                    // plain deleteDir call. This order ensures the directory is empty when it is
                    // deleted.
                    if (ftpFile_i.isDirectory()) {
                        ftp.setDir(ftpFile_i.getName());
                        this.FTPClearCurrentDir();
                        FTPchangeToParentDirectory();
                        ftp.deleteDir(ftpFile_i.getName());
                    } else {
                        // Files go through execFTPDeleteFile, so a failure here stops the sync
                        // with ftp_delete_file_failed.
                        this.execFTPDeleteFile(ftpFile_i.getName());
                    }

                    log.debug("FTPSyncLocalToRemote(): deleting "
                            + ftpFile_i.getName() + " from " + remoteDir
                            + " [delete missing]");
                }
            }
        }

        // -------------- FTPに無いローカルファイルを追加する
        // -------------- 更新する
        if (addNew || updateOld) {
            // Only local regular files are considered; directories follow in the subdirectory
            // step.
            Iterator it = localFiles_info.iterator();
            while (it.hasNext()) {
                FileInfo localinfo = (FileInfo) it.next();
                idx = -1;
                FtpInfo ftpinfo = null;

                for (int j = 0; j < ftpFiles_info.size(); j++) {
                    ftpinfo = (FtpInfo) ftpFiles_info.get(j);
                    if ((localinfo.getFile().getName()).equals((ftpinfo)
                            .getFtpFile().getName())) {
                        idx = j;
                        break;
                    }
                }
                // No remote file of that name: the file is uploaded with its bare name into the
                // current remote directory, replacing nothing.
                if (idx == -1) { // ---------- リモートファイルなし
                    if (addNew) {
                        String ftpFileName = localinfo.getFile().getName();
                        String localFileName = localinfo.getFile()
                                .getAbsolutePath();
                        this.execFTPPutFile(localFileName, ftpFileName);
                        log.debug("FTPSyncLocalToRemote(): put "
                                + localFileName + " to " + ftpFileName + " in "
                                + remoteDir + " [add new]");
                    }
                } else { // ---------- リモートファイルあり
                    if (updateOld) {
                        // Uploads only when the local copy is more than one second newer than the
                        // offset-adjusted remote time. For example, local 09:00:10 against remote
                        // 09:00:08 gives 2000 ms and uploads.
                        if ((localinfo.getTimestamp() - ftpinfo.getTimestamp()) > 1000) {
                            String ftpFileName = localinfo.getFile().getName();
                            String localFileName = localinfo.getFile()
                                    .getAbsolutePath();
                            this.execFTPPutFile(localFileName, ftpFileName);
                            if (log.isDebugEnabled()) {
                                log.debug("FTPSyncLocalToRemote(): put "
                                        + localFileName + " to " + ftpFileName
                                        + " in " + remoteDir
                                        + " [update old] "
                                        + "old ftp timestamp="
                                        + new Date(ftpinfo.getTimestamp())
                                        + " local="
                                        + new Date(localinfo.getTimestamp()));
                            }

                        }
                    }
                }
            }
        }

        // -------------- サブディレクトリの処理
        if (subdir) {
            // Runs over local directories. Remote directories with no local match were only
            // removed if deleteMissing was set.
            Iterator it = localDirs.iterator();
            while (it.hasNext()) {
                FileInfo localinfo = (FileInfo) it.next();
                idx = -1;

                for (int j = 0; j < ftpDirs.size(); j++) {
                    FtpInfo ftpinfo = (FtpInfo) ftpDirs.get(j);
                    if ((localinfo.getFile().getName()).equals(ftpinfo
                            .getFtpFile().getName())) {
                        idx = j;
                        break;
                    }
                }
                // A remote file with the same name blocks creating the directory unless
                // deleteMissing is set. In that case the delete pass above already removed that
                // file, because its kind did not match the local directory.
                if (idx == -1) { // ---------- リモートディレクトリなし
                    boolean hasFile = false;
                    Iterator it2 = ftpFiles_info.iterator();
                    while (it2.hasNext()) {
                        FtpInfo ftpinfo = (FtpInfo) it2.next();
                        if ((ftpinfo.getFtpFile().getName()).equals(localinfo
                                .getFile().getName())) {
                            hasFile = !deleteMissing;
                            break;
                        }
                    }
                    if (addNew && !hasFile) {
                        String localDirName = localinfo.getFile().getName();

                        log.debug("FTPSyncLocalToRemote(): local CD to "
                                + localDirName + " [add new]");
                        // The directory is created, then entered, before recursing, because the
                        // recursion lists and uploads into the current remote directory.
                        ftp.makeDir(localDirName);
                        ftp.setDir(localDirName);
                        FTPSyncLocalToRemote(local_dir + File.separator
                                + localDirName, addNew, deleteMissing,
                                updateOld, subdir);

                        log.debug("FTPSyncLocalToRemote(): local CD UP");
                        FTPchangeToParentDirectory();
                    }
                } else { // ---------- リモートディレクトリあり
                    // As in the reverse direction, an existing remote directory is entered only
                    // for update or delete work.
                    if (updateOld || deleteMissing) {
                        String localDirName = localinfo.getFile().getName();
                        log.debug("FTPSyncLocalToRemote(): local CD to "
                                + localDirName + " [update old]");
                        ftp.setDir(localDirName);
                        FTPSyncLocalToRemote(local_dir + File.separator
                                + localDirName, addNew, deleteMissing,
                                updateOld, subdir);
                        log.debug("FTPSyncLocalToRemote(): local CD UP");
                        FTPchangeToParentDirectory();
                    }
                }
            }
        }
    }

    /**
     * ＜機能＞ FTPのディレクトリ情報とローカルディレクトリを同期する <br>
     * FTPRemote -> Local / LocalRemote -> FTP
     * 
     * @param master_system
     *            マスター： "REMOTE" = ftp -> local, "LOCAL" = local -> ftp
     * @param server
     * @param userid
     * @param password
     * @param source_dir
     *            同期元のディレクトリ
     * @param target_dir
     *            同期先のディレクトリ
     * @param addNew
     *            追加の有無： true=追加あり
     * @param deleteMissing
     *            削除の有無： true=削除あり
     * @param updateOld
     *            更新の有無： true=あり
     * @param subdir
     *            サブディレクトリ： true=あり
     * @throws SchedException
     */
    @Override
    public void execFTPSyncDir(String master_system, String server,
            String userid, String password, String source_dir, String target_dir,
            boolean addNew, boolean deleteMissing, boolean updateOld,
            boolean subdir) throws SchedException {
        log.debug("execFTPSyncDir(): " + " server=" + server + " user="
                + userid + " srcDir=" + source_dir + " targetDir=" + target_dir
                + " addNew=" + addNew + " deleteMissing=" + deleteMissing
                + " updateOld=" + updateOld + " subdir=" + subdir);
        try {
            // ---------- FTP接続
            this.FTPLogin(server, userid, password);
            try {
                // The master value is compared case-sensitively; anything other than exactly
                // "LOCAL" or "REMOTE" ends in ftp_sync_bad_master_parameter.
                if (master_system.equals("LOCAL")) { // ---------- マスター = ローカル
                    try {
                        // The remote target must already exist. Changing into it here makes it the
                        // root that FTPSyncLocalToRemote reads as the current directory.
                        ftp.setDir(target_dir);
                    } catch (SftpException e) {
                        throw new SchedException(SchedException.FTP_ERROR,
                                Resources.get(RES_PREFIX
                                        + "ftp_remote_dir_not_found", target_dir));
                    }

                    File localDir = new File(source_dir);

                    // canRead returns false for a path that does not exist, so this also checks
                    // that the source exists.
                    if (!(localDir.canRead())) {
                        throw new SchedException(SchedException.FTP_ERROR,
                                Resources.get(RES_PREFIX
                                        + "ftp_local_dir_not_found", source_dir));
                    }

                    try {
                        this.FTPSyncLocalToRemote(source_dir, addNew,
                                deleteMissing, updateOld, subdir);
                    } catch (SftpException e) {
                        // SftpException from the recursion carries only the library message,
                        // without a resource key or server name.
                        throw new SchedException(SchedException.FTP_ERROR, e
                                .getMessage());
                    }
                } else if (master_system
                        .equals("REMOTE")) { // ---------- マスター = リモート
                    try {
                        // Changes into the remote source so FTPSyncRemoteToLocal lists it as the
                        // current directory.
                        ftp.setDir(source_dir);
                    } catch (SftpException e) {
                        throw new SchedException(SchedException.FTP_ERROR,
                                Resources.get(RES_PREFIX
                                        + "ftp_remote_dir_not_found", source_dir));
                    }
                    File localDir = new File(target_dir);
                    // The top-level local target must already exist and be readable, so the mkdirs
                    // step in FTPSyncRemoteToLocal only creates subdirectories.
                    if (!localDir.canRead()) {
                        throw new SchedException(SchedException.FTP_ERROR,
                                Resources.get(RES_PREFIX
                                        + "ftp_local_dir_not_found", target_dir));
                    }

                    try {
                        this.FTPSyncRemoteToLocal(target_dir, addNew,
                                deleteMissing, updateOld, subdir);
                    } catch (SftpException e) {
                        throw new SchedException(SchedException.FTP_ERROR, e
                                .getMessage());
                    }
                } else {
                    throw new SchedException(SchedException.FTP_ERROR,
                            Resources
                                    .get(RES_PREFIX
                                            + "ftp_sync_bad_master_parameter"));
                }
            } catch (IOException ie) {
                // IOException comes from a failed local delete during sync and is reported with
                // both directory arguments.
                throw new SchedException(SchedException.FTP_ERROR, Resources
                        .get(RES_PREFIX + "ftp_sync_dir_failed", source_dir,
                                target_dir)
                        + getErrorInfo(ie));
            }
            // ---------- FTPログアウト
            this.FTPLogout();
        } finally {
            this.FTPdisconnect();
        }
    }

    @Override
    protected void finalize() {
        // Closes any session still open when the object is collected. Any Throwable, including one
        // from super.finalize, is swallowed.
        try {
            this.closeFtpConnection();
            super.finalize();
        } catch (Throwable e) {
        }
    }

    /**
     * Builds the suffix appended to error messages: a space and the ftp_server_string resource
     * filled with the exception's message.
     */
    protected String getErrorInfo(Exception e) {
        return " "
                + Resources.get(RES_PREFIX + "ftp_server_string", e
                        .getMessage());
    }

}
