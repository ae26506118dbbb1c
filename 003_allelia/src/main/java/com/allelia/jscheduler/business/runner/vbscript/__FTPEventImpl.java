/*
 * Adapts FTP requests that arrive as COM event callbacks into calls on one FTPUtil object. Every
 * event method follows the same path. It reads its inputs from the Jawin by-reference holders,
 * logs them at debug level, and hands the work to ftpUtil. On success it sets status to TRUE and
 * comnt to the empty string. A SchedException from any step is caught and becomes status FALSE
 * with the exception message in comnt, so the caller sees the failure as a returned value.
 * ConfigEvent changes options on the same ftpUtil object that every other method sends its work
 * to.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.DateRef;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.AbstractFTPUtil;
import com.allelia.jscheduler.common.util.FTPUtil;
import com.allelia.jscheduler.common.util.Resources;

import org.apache.log4j.Logger;

/**
 * Keeps no state of its own apart from the ftpUtil reference. Every transfer or query method
 * receives server, user and password again on each call. No log line in this class includes the
 * password argument.
 */
public class __FTPEventImpl implements __FTP {

    /**
     * The logger is registered under the __FTP interface name rather than this class, so log
     * settings for __FTP control these messages.
     */
    private static Logger log = Logger.getLogger(__FTP.class);
    /**
     * Set once by the constructor and shared by all event methods. ConfigEvent writes options into
     * this object, and the other methods call into the same object.
     */
    private FTPUtil ftpUtil;

    /**
     * Stores the FTPUtil it is given without checking it for null. With a null FTPUtil, the first
     * event fails with a NullPointerException, which the SchedException handlers below do not
     * catch.
     */
    public __FTPEventImpl(FTPUtil ftpUtil) {
        this.ftpUtil = ftpUtil;
    }

    public void AppendFileEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, StringRef tFile, BooleanRef status,
            StringRef comnt) throws COMException {

        // sFile fills the source position and tFile the target position of execFTPFileRoutine.
        // FTP_APPEND selects the routine. Resume, get, put, rename and delete use this same entry
        // point, each with its own constant.
        try {
            log.debug("FTP.appendFile(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " sourceFileName=" + sFile.getValue()
                    + " targetFileName=" + tFile.getValue());

            // routine 0: append file
            ftpUtil.execFTPFileRoutine(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue(), tFile.getValue(), AbstractFTPUtil.FTP_APPEND);

            log.debug("file appended");

            // Results go back only through the holders. comnt is cleared to the empty string on
            // success, so a holder that still carries text from earlier use is not read as an
            // error.
            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            // Only SchedException is converted here. Any other exception, such as a
            // NullPointerException from a null Ref argument, leaves the method without setting
            // status or comnt.
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void ResumeFileEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, StringRef tFile, BooleanRef status,
            StringRef comnt) throws COMException {

        // Same flow as AppendFileEvent with the same source and target arguments. Only the routine
        // constant differs: FTP_RESUME instead of FTP_APPEND.
        try {
            log.debug("FTP.resumeFile(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " sourceFileName=" + sFile.getValue()
                    + " targetFileName=" + tFile.getValue());

            // routine 4: resume file
            ftpUtil.execFTPFileRoutine(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue(), tFile.getValue(), AbstractFTPUtil.FTP_RESUME);

            log.debug("file resumed");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void CompareDirEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef localDir, StringRef remoteDir,
            BooleanRef useNameComparisonOnly, BooleanRef status, StringRef comnt)
            throws COMException {

        try {
            String procName = "FTP.compareDir(): ";
            // res1 and res2 start empty, and execFTPCompareDir fills them. res1 is later copied
            // into localDir and res2 into remoteDir.
            StringBuffer res1 = new StringBuffer();
            StringBuffer res2 = new StringBuffer();

            log.debug(procName
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " localDir=" + localDir.getValue()
                    + " remoteDir=" + remoteDir.getValue()
                    + " useNameComparisonOnly=" + useNameComparisonOnly.getValue());

            // useNameComparisonOnly is passed through unchanged. How the two directories are
            // compared with or without it is decided inside execFTPCompareDir.
            ftpUtil.execFTPCompareDir(server.getValue(), user.getValue(), pass.getValue(), localDir.getValue(), remoteDir.getValue(), useNameComparisonOnly.getValue(), res1, res2);

            log.debug(procName + " localList=" + res1);
            log.debug(procName + " remoteList=" + res2);

            // localDir and remoteDir work as in-out holders. On success the directory paths passed
            // in are overwritten with the two result strings. If execFTPCompareDir throws, these
            // lines are skipped and both holders keep the original paths.
            localDir.setRef(res1.toString());
            remoteDir.setRef(res2.toString());

            log.debug("dir compared");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void ConfigEvent(Object arg0, StringRef param,
            StringRef paramValue, BooleanRef status, StringRef comnt)
            throws COMException {

        try {
            String msg;
            String pValue = paramValue.getValue();
            String pUpcase = param.getValue();
            // A null name or value is rejected before toUpperCase can be called on it. The message
            // gets an empty string as its argument because there is no value to show.
            if ((pUpcase == null) || (pValue == null)) {
                throw new SchedException(SchedException.FTP_ERROR, Resources.get("FTP.ftpconfig_illegal_parameter", ""));
            }
            // The name is uppercased once, so matching is case-insensitive. For example, 'Transfer
            // Mode' becomes 'TRANSFER MODE', and every comparison below uses this form.
            pUpcase = pUpcase.toUpperCase();
            // Every value except a TIME FORMAT value is also uppercased, so 'binary' and 'Binary'
            // both match 'BINARY'. A TIME FORMAT value keeps its case exactly as given. Values
            // stored for LIST SEPARATOR and SET TIME COMMAND therefore end up uppercase.
            if (!pUpcase.equals("TIME FORMAT")) {
                pValue = pValue.toUpperCase();
            }
            // An empty value is refused for every parameter except SET TIME COMMAND, which may be
            // set to the empty string. A value made only of spaces is not empty and passes this
            // check.
            if (pValue.equals("") && !pUpcase.equals("SET TIME COMMAND")) {
                throw new SchedException(SchedException.FTP_ERROR, Resources.get("FTP.ftpconfig_illegal_parameter", pValue));
            }
            log.debug("config: setting " + pUpcase + " = " + pValue);

            /*
            * Available params & values: TRANSFER MODE - ASCII / BINARY,
            * LIST SEPARATOR - path delimiter
             */
            if (pUpcase.equals("TRANSFER MODE")) {
                // After uppercasing, only ASCII and BINARY are accepted. Anything else, such as
                // 'TEXT', throws with the unknown transfer mode message before ftpUtil is touched.
                if (pValue.equals("ASCII")) {
                    ftpUtil.setFtp_binary_mode(false);
                } else {
                    if (pValue.equals("BINARY")) {
                        ftpUtil.setFtp_binary_mode(true);
                    } else {
                        msg = Resources.get("FTP.ftpconfig_unknown_transfer_mode",
                                pValue);
                        throw new SchedException(SchedException.FTP_ERROR, msg);
                    }
                }
            } else {
                if (pUpcase.equals("LIST SEPARATOR")) {
                    // Accepts any non-empty string as the delimiter, stored in its uppercased
                    // form.
                    ftpUtil.setFtp_path_delimiter(pValue);
                } else {
                    if (pUpcase.equals("PORT")) {
                        // The catch covers both parseInt and the setter. A non-numeric value such
                        // as '21a', or any exception raised by setFtp_port, is reported as an
                        // incorrect port.
                        try {
                            ftpUtil.setFtp_port(Integer.parseInt(pValue));
                        } catch (Exception e) {
                            msg = Resources.get("FTP.ftpconfig_incorrect_port", pValue);
                            throw new SchedException(SchedException.FTP_ERROR, msg);
                        }
                    } else {
                        if (pUpcase.equals("CONNECTION TYPE")) {
                            // Only PASSIVE or ACTIVE, in any case, is accepted. For example,
                            // 'passive' becomes 'PASSIVE' and turns passive mode on.
                            if (pValue.equals("PASSIVE")) {
                                ftpUtil.setFtp_passive_mode(true);
                            } else {
                                if (pValue.equals("ACTIVE")) {
                                    ftpUtil.setFtp_passive_mode(false);
                                } else {
                                    msg = Resources.get("FTP.ftpconfig_unknown_connection_type",
                                            pValue);
                                    throw new SchedException(SchedException.FTP_ERROR, msg);
                                }
                            }
                        } else {
                            if (pUpcase.equals("PRESERVE FILE TIMES")) {
                                // Requires the literal words TRUE or FALSE in any case. '1', 'yes'
                                // and similar values throw with the true-or-false message.
                                if (pValue.equals("TRUE")) {
                                    ftpUtil.setFtp_preserve_file_times(true);
                                } else {
                                    if (pValue.equals("FALSE")) {
                                        ftpUtil.setFtp_preserve_file_times(false);
                                    } else {
                                        msg = Resources.get("FTP.ftpconfig_trueorfalse_required",
                                                pValue);
                                        throw new SchedException(SchedException.FTP_ERROR, msg);
                                    }
                                }
                            } else {
                                if (pUpcase.equals("SET TIME COMMAND")) {
                                    ftpUtil.setFtp_time_command(pValue);
                                } else {
                                    if (pUpcase.equals("TIME FORMAT")) {
                                        ftpUtil.setFtp_time_format(pValue);
                                    } else {
                                        // The value must parse as a whole number, for example
                                        // '-60' gives -60. Unlike the PORT branch, only
                                        // NumberFormatException is converted into the time offset
                                        // message here.
                                        if (pUpcase.equals("TIME OFFSET")) {
                                            try {
                                                ftpUtil.setFtp_time_offset(Integer.parseInt(pValue));
                                            } catch (NumberFormatException ne) {
                                                msg = Resources.get("FTP.ftpconfig_incorrect_time_offset", pValue);
                                                throw new SchedException(SchedException.FTP_ERROR, msg);
                                            }
                                        }
                                    }
                                }
                            }// preserve file times
                        }// connection type
                    }// port
                }// list separator
            }// transfer mode

            // Reached after a recognised setting and also when the name matched no branch at all.
            // An unknown name such as 'TIMEOUT' with a non-empty value changes nothing and still
            // reports status TRUE.
            log.debug("config updated");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void CommandEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, BooleanRef status, StringRef comnt)
            throws COMException {

        try {
            log.debug("FTP.command(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " command=" + sFile.getValue());

            // The command text arrives in sFile and is passed on unchanged. Nothing from the
            // command's output is returned, only status and comnt.
            ftpUtil.execFTPCommand(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue());

            log.debug("command executed");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void DeleteFileEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, BooleanRef status, StringRef comnt)
            throws COMException {

        // Deletion names a single file, so the target argument of execFTPFileRoutine is passed as
        // null together with FTP_DELETE.
        try {
            log.debug("FTP.deleteFile(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " file=" + sFile.getValue());

            // routine 5: delete file
            ftpUtil.execFTPFileRoutine(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue(), null, AbstractFTPUtil.FTP_DELETE);

            log.debug("file deleted");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void DirEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, StringRef result,
            BooleanRef status, StringRef comnt) throws COMException {
        try {
            String procName = "FTP.dir(): ";

            log.debug(procName
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " fileMask=" + sFile.getValue());

            // The listing comes back as one string built by execFTPDir from the mask in sFile. It
            // is copied into result only after the call returns, so result is left untouched on
            // failure.
            String res = ftpUtil.execFTPDir(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue());

            log.debug(procName + " result=" + res);
            result.setRef(res);

            log.debug("dir executed");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void FileDateTimeEvent(Object arg0, StringRef server,
            StringRef user, StringRef pass, StringRef sFile, DateRef result,
            BooleanRef status, StringRef comnt) throws COMException {
        try {
            log.debug("FTP.fileDateTime(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " file=" + sFile.getValue());

            // The value from execFTPFileDateTime is converted with getTime() before it is stored
            // in the DateRef. If the call throws, result keeps whatever it held before.
            result.setRef(ftpUtil.execFTPFileDateTime(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue()).getTime());

            log.debug("file time retrieved");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void DirDeleteEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef dir, BooleanRef status, StringRef comnt)
            throws COMException {
        try {
            log.debug("FTP.dirDelete(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " dir=" + dir.getValue());

            // Only the directory name is passed. Whether a non-empty directory can be removed
            // depends on execFTPDirDelete.
            ftpUtil.execFTPDirDelete(server.getValue(), user.getValue(), pass.getValue(), dir.getValue());

            log.debug("directory deleted");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void DirCreateEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef dir, BooleanRef status, StringRef comnt)
            throws COMException {
        try {
            log.debug("FTP.dirCreate(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " dir=" + dir.getValue());

            // Mirrors DirDeleteEvent with execFTPDirCreate. Only status and comnt are written
            // back.
            ftpUtil.execFTPDirCreate(server.getValue(), user.getValue(), pass.getValue(), dir.getValue());

            log.debug("directory created");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void FileExistsEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef name, BooleanRef result,
            BooleanRef status, StringRef comnt) throws COMException {
        try {
            String procName = "FTP.fileExists(): ";
            log.debug(procName
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " file=" + name.getValue());

            // Existence is reported in result, separately from status. Result FALSE with status
            // TRUE means the check ran and found no file. Status FALSE means the check itself
            // failed and result was not written.
            boolean res = ftpUtil.execFTPFileExists(server.getValue(), user.getValue(), pass.getValue(), name.getValue());

            log.debug(procName + "exists=" + res);
            result.setRef(res);

            log.debug("file existance verified");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void FileSizeEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, IntegerRef size, BooleanRef status,
            StringRef comnt) throws COMException {
        try {
            log.debug("FTP.fileSize(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " file=" + sFile.getValue());

            long res = ftpUtil.execFTPFileSize(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue());

            // The long size is narrowed with an int cast that keeps only the low 32 bits. A size
            // above 2147483647 bytes therefore comes back as a different, possibly negative,
            // number.
            size.setRef(new Integer((int) res));

            log.debug("file size retrieved");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void RenameFileEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef oldName, StringRef newName,
            BooleanRef status, StringRef comnt) throws COMException {

        // oldName goes in the source position and newName in the target position of
        // execFTPFileRoutine, with FTP_RENAME selecting the routine.
        try {
            log.debug("FTP.renameFile(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " oldFileName=" + oldName.getValue()
                    + " newFileName=" + newName.getValue());

            // routine 3: rename file
            ftpUtil.execFTPFileRoutine(server.getValue(), user.getValue(), pass.getValue(), oldName.getValue(), newName.getValue(), AbstractFTPUtil.FTP_RENAME);

            log.debug("file renamed");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }

    }

    public void GetFileEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, StringRef tFile, BooleanRef status,
            StringRef comnt) throws COMException {

        // Uses the same source and target positions as the other transfer events. FTP_GET is the
        // only difference from PutFileEvent.
        try {
            log.debug("FTP.getFile(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " sourceFileName=" + sFile.getValue()
                    + " targetFileName=" + tFile.getValue());

            // routine 2: download file
            ftpUtil.execFTPFileRoutine(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue(), tFile.getValue(), AbstractFTPUtil.FTP_GET);

            log.debug("file download completed");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }

    }

    public void PutFileEvent(Object arg0, StringRef server, StringRef user,
            StringRef pass, StringRef sFile, StringRef tFile, BooleanRef status,
            StringRef comnt) throws COMException {

        // Mirrors GetFileEvent with FTP_PUT. sFile and tFile are passed in the same order.
        try {
            log.debug("FTP.putFile(): "
                    + "server=" + server.getValue()
                    + " user=" + user.getValue()
                    + " sourceFileName=" + sFile.getValue()
                    + " targetFileName=" + tFile.getValue());

            // routine 1: upload file
            ftpUtil.execFTPFileRoutine(server.getValue(), user.getValue(), pass.getValue(), sFile.getValue(), tFile.getValue(), AbstractFTPUtil.FTP_PUT);

            log.debug("file upload completed");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }

    }
}
