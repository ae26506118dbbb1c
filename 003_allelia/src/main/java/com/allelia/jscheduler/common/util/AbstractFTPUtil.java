package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.common.SchedException;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public abstract class AbstractFTPUtil {
    protected static String RES_PREFIX = "FTP.";
    protected static Logger log = Logger.getLogger(AbstractFTPUtil.class);

    public static final int FTP_APPEND = 0;
    public static final int FTP_PUT = 1;
    public static final int FTP_GET = 2;
    public static final int FTP_RENAME = 3;
    public static final int FTP_RESUME = 4;
    public static final int FTP_DELETE = 5;

    /**
     * Passed to StringTokenizer, so each character in it is a separate separator, not a sequence.
     */
    protected String ftp_path_delimiter = ",";
    protected boolean ftp_passive_mode = false;
    protected boolean ftp_binary_mode = true;
    public static final int DEFAULT_FTP_PORT = 21;
    public static final int DEFAULT_SFTP_PORT = 22;
    public static final int DEFAULT_FTPS_PORT = 990;
    protected int ftp_port = DEFAULT_FTP_PORT;
    protected boolean ftp_feat;
    protected boolean ftp_mdtm_set_date; // use MDTM to set dates
    protected boolean ftp_site_exec;
    protected boolean ftp_preserve_file_times = false;

    protected String ftp_time_command = null;
    protected String ftp_time_format = null;
    /**
     * formatter holds the converted user time format; defaultFormatter keeps the fixed pattern set
     * in the constructor. SimpleDateFormat is not thread-safe, so one instance must not parse or
     * format from several threads at once.
     */
    protected SimpleDateFormat formatter = new SimpleDateFormat();
    protected SimpleDateFormat defaultFormatter = new SimpleDateFormat();
    /**
     * Matches a whole reply line: a three-digit code, exactly one whitespace character, an
     * optional run of digits captured as group 1, and a closing CRLF. For "213 123\r\n" group 1 is
     * "123".
     */
    Pattern ftpNumberReplyPattern;
    protected int ftp_time_offset = 0;


    protected String ftpServerName;

    public static String dot = ".";
    public static String ddot = "..";

    protected final String empty = "";

    /**
     * Failures here are only logged, so an instance can start with the format, command or reply
     * pattern unset instead of failing.
     */
    public AbstractFTPUtil() {
        try {
            // default format
            defaultFormatter.applyPattern("yyyyMMddHHmmss");
            // Converts to yyyyMMddHHmm.ss: the first MM follows y so it becomes month, the pair
            // after HH becomes minutes.
            setFtp_time_format("YYYYMMDDHHMM.SS"); // detault value
            setFtp_time_command("");

            // value returned when mtdm is issues on the file,

            ftpNumberReplyPattern = Pattern.compile("^\\d{3}\\s{1}(\\d*)\\r\\n$");
        } catch (Exception e) {
            log.error(e);
        }

    }


    /**
     * Method used to convert the pattern used in file time format.<br>
     * <br>
     *
     * @param pattern
     * @return modified pattern which can be used in date formatter.
     */
    public String convertCSchedulerPatternToDateFormat(String pattern) {
        // Two passes. The first finds am/pm before the second reads any h, so every hour letter
        // maps to h (1-12) wherever the marker stands. Double-quoted text is copied literally in
        // both passes, and its quotes become the single quotes SimpleDateFormat uses.
        log.debug("converting pattern:" + pattern);

        boolean isAmPmRequired = false;
        boolean inQuotes = false;
        // parsing this is a little finicky
        StringBuffer pstr = new StringBuffer(pattern);
        StringBuffer nstr = new StringBuffer();
        // first, look for and replace any ams & most quoted stuff
        for (int i = 0; i < pstr.length(); ++i) {
            char c = pstr.charAt(i);
            if (c == '"') {
                nstr.append('"');
                inQuotes = !inQuotes;
            } else if (inQuotes) {
                nstr.append(c);
            } else if (pstr.indexOf("am/pm", i) == i || pstr.indexOf("AM/PM", i) == i) {
                isAmPmRequired = true;
                // Collapsing the marker in pstr itself shortens the buffer, so the loop moves
                // straight past it and its m never reaches the month/minute rule.
                pstr.replace(i, i + 5, "a");
                nstr.append("a");
            } else if (pstr.indexOf("a/p", i) == i || pstr.indexOf("A/P", i) == i) {
                isAmPmRequired = true;
                pstr.replace(i, i + 3, "a");
                nstr.append("a");
            } else {
                nstr.append(c);
            }
        }

        pstr = new StringBuffer(nstr.toString());
        nstr.setLength(0);
        log.debug("pattern after am/pm processing: " + pstr.toString());

        // now, go through and map the remaining letters to SimpleDateFormat
        // letters: m after h (or another m) is minutes, otherwise months;
        // long runs of d become the day of week
        inQuotes = false;
        // Each input character appends exactly one output character in this pass, so index i - 1
        // in nstr lines up with i - 1 in pstr. The minute check below relies on that.
        int lastChar = pstr.length();
        for (int i = 0; i < lastChar; ++i) {
            char c = pstr.charAt(i);
            if (c == '"') {
                nstr.append('\'');
                inQuotes = !inQuotes;
            } else if (inQuotes) {
                nstr.append(c);
            } else if (Character.toLowerCase(c) == 'y') {
                nstr.append('y');
            } else if (Character.toLowerCase(c) == 'm') {
                // Minutes follow an h in pstr, separators between skipped, or an m already
                // emitted as minutes directly before.
                int j = i - 1;
                while (j > 0 && !Character.isLetter(pstr.charAt(j))) --j;
                if (j >= 0 && (Character.toLowerCase(pstr.charAt(j)) == 'h' ||
                        nstr.charAt(i - 1) == 'm')) {
                    nstr.append('m');
                } else {
                    nstr.append('M');
                }
            } else if (Character.toLowerCase(c) == 'd') {
                // start ends up equal to the length of the whole run of d's around i, because both
                // scans count position i, which cancels the -1. For "dddd" every character gives
                // E; for "dd" every character gives d.
                int start = -1;
                for (int j = i; j < lastChar && Character.toLowerCase(pstr.charAt(j)) == 'd'; ++j) {
                    ++start;
                }
                for (int j = i; j >= 0 && Character.toLowerCase(pstr.charAt(j)) == 'd'; --j) {
                    ++start;
                }
                if (start >= 3) {
                    nstr.append('E'); // the day of week
                } else {
                    nstr.append('d');
                }
            } else if (Character.toLowerCase(c) == 'h') {
                // default is 24 hour
                if (!isAmPmRequired)
                    nstr.append("H");
                else
                    nstr.append("h");
            } else if (Character.toLowerCase(c) == 's') {
                nstr.append('s');
            } else {
                nstr.append(c);
            }
        }

        return nstr.toString();
    }

    /**
     * Method to split the file paths by the specified delimiter.<br>
     * <br>
     *
     * @param inValue
     * @return
     */
    protected List splitFtpPaths(String inValue) {
        // Empty tokens between adjacent separators are skipped, but a token of spaces trims to an
        // empty string and is kept. With "," as delimiter, "a,,b" gives [a, b] while "a, ,b" gives
        // [a, , b].
        List values = new ArrayList();
        StringTokenizer st = new StringTokenizer(inValue, ftp_path_delimiter);
        while (st.hasMoreTokens()) {
            values.add(st.nextToken().trim());
        }
        return values;

    }

    /**
     * Method used to concetantate the file paths using the specified delimiter.<br>
     * <br>
     *
     * @param values
     * @return
     */
    protected String concatFtpPaths(List values) {
        return StringUtil.concatPaths(values, ftp_path_delimiter);
    }

    /**
     * isFtp_binary_mode - Value.
     */
    public boolean isFtp_binary_mode() {
        return ftp_binary_mode;
    }

    /**
     * setFtp_binary_mode - Value.
     */
    public void setFtp_binary_mode(boolean ftp_binary_mode) {
        this.ftp_binary_mode = ftp_binary_mode;
    }

    /**
     * isFtp_passive_mode - Value.
     */
    public boolean isFtp_passive_mode() {
        return ftp_passive_mode;
    }

    /**
     * setFtp_passive_mode - Value.
     */
    public void setFtp_passive_mode(boolean ftp_passive_mode) {
        this.ftp_passive_mode = ftp_passive_mode;
    }

    /**
     * getFtp_path_delimiter - Value.
     */
    public String getFtp_path_delimiter() {
        return ftp_path_delimiter;
    }

    /**
     * setFtp_path_delimiter - Value.
     */
    public void setFtp_path_delimiter(String ftp_path_delimiter) {
        this.ftp_path_delimiter = ftp_path_delimiter;
    }

    /**
     * getFtp_port - Value.
     */
    public int getFtp_port() {
        return ftp_port;
    }

    /**
     * setFtp_port - Value.
     */
    public void setFtp_port(int ftp_port) {
        this.ftp_port = ftp_port;
    }

    /**
     * isFtp_preserve_file_times - Value.
     */
    public boolean isFtp_preserve_file_times() {
        return ftp_preserve_file_times;
    }

    /**
     * setFtp_preserve_file_times - Value.
     */
    public void setFtp_preserve_file_times(boolean ftp_preserve_file_times) {
        this.ftp_preserve_file_times = ftp_preserve_file_times;
    }

    /**
     * getFtp_time_command - Value.
     */
    public String getFtp_time_command() {
        return ftp_time_command;
    }

    /**
     * setFtp_time_command - Value.
     */
    public void setFtp_time_command(String ftp_time_command) throws SchedException {
        // Only null is rejected; an empty command is accepted, as the constructor's default shows.
        if (ftp_time_command == null) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_bad_time_command", ftp_time_command));
        }

        this.ftp_time_command = ftp_time_command;
    }

    /**
     * getFtp_time_format - Value.
     */
    public String getFtp_time_format() {
        return ftp_time_format;
    }

    /**
     * setFtp_time_format - Value.
     */
    public void setFtp_time_format(String ftp_time_format) throws SchedException {
        // The field is assigned only after the pattern converts and applies. A null or malformed
        // format is reported as SchedException 39.
        try {
            formatter.applyPattern(convertCSchedulerPatternToDateFormat(ftp_time_format));
            this.ftp_time_format = ftp_time_format;
        } catch (Exception e) {
            throw new SchedException(SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_bad_time_format", ftp_time_format));
        }

    }


    /**
     * getFtp_time_offset - Value.
     */
    public int getFtp_time_offset() {
        return ftp_time_offset;
    }

    /**
     * setFtp_time_offset - Value.
     */
    public void setFtp_time_offset(int ftp_time_offset) {
        this.ftp_time_offset = ftp_time_offset;
    }

    /**
     * method used to close ftp connection.
     */
    public abstract void closeFtpConnection() throws SchedException;

    /**
     * Method used to execute ftp file routine, including Append, Put, Get & Renam .<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param localFilePath  the local file path.
     * @param remoteFilePath the ftp file path.
     * @param routineMode    the routine mode ( FTP_APPEND, FTP_PUT, FTP_GET,
     *                       FTP_RENAME , FTP_RESUME, FTP_DELETE).
     * @throws SchedException
     */
    public abstract void execFTPFileRoutine(String server, String username, String password, String localFilePath, String remoteFilePath, int routineMode) throws SchedException;

    /**
     * Method used to list file (directory and file) names under specified ftp directory.<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param ftp_path
     * @return
     */
    public abstract String execFTPDir(String server, String username, String password, String ftp_path) throws SchedException;

    /**
     * method used to get the size of the specified ftp file.
     *
     * @param server
     * @param username
     * @param password
     * @param ftp_path
     * @return
     * @throws SchedException
     */
    public abstract long execFTPFileSize(String server, String username, String password, String ftp_path) throws SchedException;

    /**
     * method used to fine if the file exist in the ftp folder.
     *
     * @param server
     * @param username
     * @param password
     * @param ftp_path
     * @return
     * @throws SchedException
     */
    public abstract boolean execFTPFileExists(String server, String username, String password, String ftp_path) throws SchedException;

    /**
     * method used to get the date time for specified ftp file.
     *
     * @param server
     * @param username
     * @param password
     * @param ftp_path
     * @return
     * @throws SchedException
     */
    public abstract Calendar execFTPFileDateTime(String server, String username, String password, String ftp_path) throws SchedException;

    /**
     * Method used to execute create ftp directory.<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param ftp_path the path of the ftp directory for creation.
     * @throws SchedException
     */
    public abstract void execFTPDirCreate(String server, String username, String password, String ftp_path) throws SchedException;

    /**
     * Method used to execute delete ftp directory.<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param ftp_path
     * @throws SchedException
     */
    public abstract void execFTPDirDelete(String server, String username, String password, String ftp_path) throws SchedException;

    /**
     * Method used to execute a custom ftp commands.<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param command
     * @throws SchedException
     */
    public abstract void execFTPCommand(String server, String username, String password, String command) throws SchedException;


    /**
     * Method used to execute ftp directory comparison.<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param localRoot    the local root directory
     * @param remoteRoot   the ftp root directory
     * @param subDirsFlag  whether to check sub directories too.
     * @param localResult  the local file differences from the remote
     * @param remoteResult the remote file differences from the local
     * @throws SchedException
     */
    public abstract void execFTPCompareDir(String server, String username, String password, String localRoot, String remoteRoot, boolean subDirsFlag,
                                           StringBuffer localResult, StringBuffer remoteResult) throws SchedException;

    /**
     * Method used to execute ftp directory synchronizing.<br>
     * <br>
     *
     * @param server
     * @param username
     * @param password
     * @param localRoot   the local root directory
     * @param remoteRoot  the ftp root directory
     * @param filter      the file name pattern (e.g. *.txt, etc)
     * @param subDirsFlag whether to synch sub directories too.
     * @param ftpPutFlag  whether to do a put
     * @param ftpGetFlag  whether to do a get
     * @param ftpDelFlag  whether to do a delete
     * @throws SchedException
     */
    public abstract void execFTPSyncDir(String server, String username, String password, String localRoot, String remoteRoot, String filter, boolean subDirsFlag,
                                        boolean ftpPutFlag, boolean ftpGetFlag, boolean ftpDelFlag) throws SchedException;

    /**
     * A simple FilenameFilter to support the "*" and "?" wildcards. Names starting with a dot are rejected.
     */
    protected class PatternFilenameFilter implements FilenameFilter {

        private Pattern pattern;

        public PatternFilenameFilter(String filter) {
            // Dots are escaped before * becomes .*, otherwise the inserted dots would be escaped
            // too. Other regex characters pass through unchanged. "*.txt" compiles to .*\.txt.
            this.pattern = Pattern.compile(filter.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*").replaceAll("\\?", "."));
        }

        public boolean accept(File dir, String name) {
            // Assumes a non-empty name. This check runs before matching, so even a filter of *
            // rejects names starting with a dot.
            if (name.charAt(0) == '.')
                return false;

            // matches() needs the whole name to fit, so *.txt rejects a.txt.bak.
            return this.pattern.matcher(name).matches();
        }
    }

    /**
     * Pairs a remote entry with a timestamp given by the caller; both are fixed at construction.
     */
    protected class FtpInfo {
        private long timestamp;
        private FTPFile ftpFile;

        public FtpInfo(FTPFile ftpFile, long timestamp) {
            this.ftpFile = ftpFile;
            this.timestamp = timestamp;
        }

        public FTPFile getFtpFile() {
            return this.ftpFile;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }

    /**
     * Pairs a local file with a timestamp given by the caller; both are fixed at construction.
     */
    protected class FileInfo {
        private long timestamp;
        private File file;

        public FileInfo(File file, long timestamp) {
            this.file = file;
            this.timestamp = timestamp;
        }

        public File getFile() {
            return this.file;
        }

        public long getTimestamp() {
            return this.timestamp;
        }
    }
}
