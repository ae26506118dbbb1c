package com.allelia.jscheduler.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.LineIterator;
import org.apache.commons.io.filefilter.FileFilterUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.ini4j.Wini;

/**
 * Static file and directory helpers. Every public method that catches rewraps the failure as a
 * plain Exception whose message names the method and which keeps the original stack trace.
 */
public class DirFile {

    /**
     * Waits for an update with the specified path.
     *
     * @param path the path waiting for update
     * @param timeout interval in seconds waiting for this directory update, 0 waits forever
     * @return TRUE if the folder was updated, FALSE if interval is expired
     * @throws Exception if an error occurs or the path doesn't exist
     */
    public static Boolean dirWaitForUpdate(String path, Integer timeout) throws Exception {
        if (path == null) {
            // A null path becomes empty so that it reaches the existence check below and fails
            // there, instead of failing in the File constructor.
            path = "";
        }
        File dir = new File(path);
        // If directory doesn't exist or no access to it
        if (!dir.exists() || !dir.canRead()) {
            throw new Exception("[DirFile.dirWaitForUpdate]: Path doesn't exist or no access to \"" + path + "\"");
        }

        try {
            // The observer watches only this one directory, and the listener records any create,
            // change or delete event.
            FileAlterationObserver observer = new FileAlterationObserver(dir);
            observer.addListener(new MyFileAlterationListener());

            // The start time is taken before the monitor starts, so the timeout also counts the
            // startup time.
            long startTime = System.currentTimeMillis();

            // The monitor scans on its own thread every 10 ms. Starting it snapshots the
            // directory, so only changes made after this point set the flag.
            FileAlterationMonitor monitor = new FileAlterationMonitor(10); // interval - 10 ms
            monitor.addObserver(observer);
            monitor.start();

            // Try to get changes of the directory for the specified interval or forever
            do {
                // When timeout is set and the current time is greater than the start time + timeout
                // Return NO changes
                if ((timeout != 0) && (System.currentTimeMillis() - startTime >= timeout * 1000)) {
                    // The timeout is in seconds and 0 means no limit. For example, a timeout of 5
                    // gives up once 5000 ms have passed. The monitor is stopped on both exits so
                    // its thread does not keep polling.
                    monitor.stop();
                    return Boolean.FALSE;
                }
            } while (!((MyFileAlterationListener)monitor.getObservers().iterator().next().getListeners().iterator().next()).isChanged());
            // The loop reads the flag back through the monitor, which holds the single observer
            // and the single listener registered above.
            monitor.stop();
            // Return changes occurred
            return Boolean.TRUE;
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.dirWaitForUpdate] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Compare two files specified by names.
     *
     * @param file1 the first file to compare
     * @param file2 the second file to compare
     * @return TRUE if files are equals, FALSE otherwise
     * @throws Exception if an error occurs
     */
    public static boolean fileCompare(String file1, String file2) throws Exception {
        try {
            // Two missing files compare as equal, and a directory as either argument raises
            // IOException.
            return FileUtils.contentEquals(new File(file1), new File(file2));
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileCompare] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Converts special characters from 'from' to 'to' in the specified file.
     *
     * From and to parameters represent decimal number with comma (,) between items.
     * For example:<br>
     * init "my file.dat", 1,10,13,23,45,65,28, 65,12,13,33,23,59,17
     *
     * @param file the file to convert
     * @param from contains ANSI code of symbol that should be replaced
     * @param to the new symbol that has to replace old
     * @return number of replaced chars
     * @throws Exception if an error occurs
     */
    public static Integer fileConvert(String file, String from, String to) throws Exception {
        Integer replaces = 0;
        File f = new File(file);
        // If original file does not exist or no access to any
        if (f.exists() && f.canRead() && f.canWrite()) {
            try {
                String[] ansiFrom = from.split(",");
                String[] ansiTo = to.split(",");
                // Different number of tokens in parameters
                if (ansiFrom.length != ansiTo.length) {
                    // Lists with different token counts return -1 instead of throwing.
                    return -1;
                }
                // Maps byte value to replacement byte. Tokens must be plain decimal integers,
                // otherwise parsing throws. If a 'from' code repeats, its last 'to' wins.
                Map<Integer, Integer> mapping = new HashMap<Integer, Integer>();
                for (int i = 0; i < ansiFrom.length; i++) {
                    String tmpFrom = ansiFrom[i];
                    String tmpTo = ansiTo[i];
                    mapping.put(new Integer(tmpFrom), new Integer(tmpTo));
                }
                // Each read advances the pointer by one, so seeking back one overwrites the byte
                // just read. For example, with mapping 10->13 and a 10 at offset 5, the read
                // leaves the pointer at 6, the seek goes to 5, and writing 13 leaves the pointer
                // at 6 again.
                RandomAccessFile raFile = new RandomAccessFile(f, "rw");
                int c = 0;
                // The loop ends after read returns -1 at end of file. Every byte before that is
                // written back, changed or not.
                while (c != -1) {
                    c = raFile.read();
                    if (mapping.containsKey(new Integer(c))) {
                        c = mapping.get(new Integer(c));
                        replaces++;
                    }
                    if (c != -1) {
                        long p = raFile.getFilePointer();
                        if (p != 0) {
                            raFile.seek(p - 1);
                            raFile.write(c);
                        }
                    }
                }
                raFile.close();
            } 
            catch (Exception ex) {
                Exception e = new Exception("An exception occurred in [DirFile.fileConvert] method. " + ex.getLocalizedMessage());
                e.setStackTrace(ex.getStackTrace());
                throw e;
            }
        } 
        else {
            throw new Exception("[DirFile.fileConvert]: Problem with file access (" + file + ")");
        }
        // Counts bytes replaced, not distinct codes.
        return replaces;
    }

    /**
     * Creates a unique temporary file in the current temp catalog.
     *
     * @return pathname of the temporary file
     * @throws Exception if an error occurs
     */
    public static String createTempFile() throws Exception {
        return createTempFileWithExtension(null);
    }

    /**
     * Creates a unique temporary file in the current temp catalog with specified extension.
     *
     * @param extension is a extension without a dot (.).<br>
     * For example "txt", "csv"
     * @return pathname of the temporary file
     * @throws Exception if an error occurs
     */
    public static String createTempFileWithExtension(String extension) throws Exception {
        File tmp = null;
        try {
            tmp = generateTempFile(extension);
            // The returned path names a file that already exists on disk.
            tmp.createNewFile();
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.createTempFile] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
        return tmp.getPath();
    }

    /**
     * Returns current path used by OS for temporary files.
     *
     * @return the name of the default temporary-file directory
     */
    private static String getTempPath() {
        String tmpPath = System.getProperty("java.io.tmpdir");
        return tmpPath != null ? tmpPath : "";
    }

    /**
     * Generates unique name for a temporary file using appropriate pattern.
     *
     * @return unique temporary file
     * @throws IOException if an error occurs
     */
    private static File generateTempFile() throws IOException {
        return generateTempFile(null);
    }

    /**
     * Generates unique name for a temporary file using appropriate pattern.
     *
     * @param extension is a extension without dot (.). For example "txt", "csv"
     * @return unique temporary file
     * @throws IOException if an error occurs
     */
    private static File generateTempFile(String extension) throws IOException {
        String pattern = "jse_";
        // The file goes into java.io.tmpdir. For example, "csv" gives "jse_<random>.csv", while a
        // null extension gives the platform's ".tmp" suffix.
        return File.createTempFile(pattern, null == extension ? null : "." + extension);
    }

    //
    // --------------------- Class FileFinderResult
    //
    public static class FileFinderResult {
        /**
         * One step of a findFirst/findNext search. An empty path with found FALSE means there are
         * no more matches.
         */
        private String path;
        private Boolean found;

        public FileFinderResult(String path, Boolean found) {
            this.path = path;
            this.found = found;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public Boolean getFound() {
            return found;
        }

        public void setFound(Boolean found) {
            this.found = found;
        }

        public String getPath() {
            return path;
        }

        @Override public String toString() {
            // A null found flag prints as False.
            return "In path: " + (path != null ? path : "<null>") + " found files " + (found != null && found ? "True" : "False");
        }
    }

    /**
     * Return a list of file (in the specified folder), which names are satisfied the mask.
     *
     * @param mask "D:\*.txt"
     * @return list of file names found in directory
     * @throws Exception if an error occurs
     */
    public static File[] getListOfFileByMask(String mask) throws Exception {
        try {
            // Splits the mask into folder and name. For example, "D:\logs\*.txt" gives prefix
            // "D:\", path "logs\" and name "*.txt".
            String pref  = FilenameUtils.getPrefix(mask);
            String path  = FilenameUtils.getPath(mask);
            String name  = FilenameUtils.getName(mask);
            File folder = new File(pref + path);
            if (!folder.exists()) {
                // A missing folder gives null rather than an empty array. listFiles also gives
                // null when the folder is not a directory.
                return null;
            }
            // The wildcard applies only to names directly in this folder and is case-sensitive.
            FilenameFilter listFilter = new WildcardFileFilter(name);
            File[] files = folder.listFiles(listFilter);
            return files;
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.getListOfFileByMask] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    // Search utility state
    public static List<File> files;    // files found by the last findFirst
    /**
     * Static search state shared by all callers, so only one findFirst/findNext sequence can be in
     * progress at a time.
     */
    public static Iterator<File> curFiles;

    public static FileFinderResult findFirst(String name) throws Exception {
        try {
            File[] listFile = getListOfFileByMask(name);
            // No any file in path in and path is not exists
            if (listFile == null || listFile.length == 0) {
                return new FileFinderResult("", Boolean.FALSE);
            }
            // Only a search that found files replaces the stored list. An empty result leaves the
            // previous iterator in place.
            files = Arrays.asList(listFile);
            curFiles = files.iterator();
            // The array is non-empty here, so next() always succeeds.
            File res = curFiles.next();

            // Variables for search result;
            if (res != null) {
                return new FileFinderResult(res.toString(), Boolean.TRUE);
            }
            return new FileFinderResult("", Boolean.FALSE);
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.findFirst] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    public static FileFinderResult findNext() throws Exception {
        try {
            // Requires an earlier findFirst that found at least one file. Until then curFiles is
            // null.
            if (curFiles.hasNext()) {
                return new FileFinderResult(curFiles.next().toString(), Boolean.TRUE);
            }
            return new FileFinderResult("", Boolean.FALSE);
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.findNext] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Each flag is a distinct power of two, so the sums built in fileGetAttr equal a bitwise OR,
     * and fileSetAttr tests them with masks.
     */
    public static final int READ_ONLY = 1;               // 0b00000001 // Readable
    public static final int HIDDEN = 2;                  // 0b00000010
    public static final int SYSTEM = 4;                  // 0b00000100
    public static final int DIRECTORY = 16;              // 0b00010000 // Directory
    public static final int CHANGED_FROM_LAST_BACKUP = 32; // 0b00100000

    static public Boolean isSystem(File file) {
        // Always false, so fileGetAttr never reports SYSTEM.
        return false;
    }

    static public Boolean isChangedFromLastBackup(File file) {
        // Always false, so fileGetAttr never reports CHANGED_FROM_LAST_BACKUP.
        return false;
    }

    static public void setHidden(File file, Boolean on) throws IOException {
        if (on) {
            // Runs the Windows attrib command without waiting for it, so the change may not be
            // applied yet when this returns.
            Runtime.getRuntime().exec(new String[] {"attrib", "+H", file.getPath()});
        } 
        else {
            Runtime.getRuntime().exec(new String[] {"attrib", "-H", file.getPath()});
        }
    }

    static public void setSystem(File file, Boolean on) throws IOException {
        if (on) {
            Runtime.getRuntime().exec(new String[] {"attrib", "+S", file.getPath()});
        } 
        else {
            Runtime.getRuntime().exec(new String[] {"attrib", "-S", file.getPath()});
        }
    }

    /**
     * Does nothing, so bit 32 has no effect in fileSetAttr.
     */
    static public void setChangedFromLastBackup(File file) {
    }

    /**
     * Returns file attributes mask.
     *
     * @param filePath the file path
     * @return file attributes mask
     * @throws Exception if an error occurs
     */
    public static Integer fileGetAttr(String filePath) throws Exception {
        // Refuses only on OS names isPosix recognizes. Other non-Windows systems continue.
        if (isPosix()) {
            throw new Exception("[DirFile.fileGetAttr]: This command requires Windows OS.");
        }

        Integer flags = new Integer(0);
        File file = new File(filePath);
        if (!file.exists()) {
            // File is not exist
            return -1;
        }
        if (!file.canWrite()) {
            flags = flags + READ_ONLY;
        }
        if (file.isHidden()) {
            flags = flags + HIDDEN;
        }
        if (isSystem(file)) {
            flags = flags + SYSTEM;
        }
        if (file.isDirectory()) {
            flags = flags + DIRECTORY;
        }
        if (isChangedFromLastBackup(file)) {
            flags = flags + CHANGED_FROM_LAST_BACKUP;
        }

        // For example, a writable hidden directory gives 2 + 16 = 18.
        return flags;
    }

    /**
     * Sets file attributes to the specified mask. Set a file/folder attributes.
     *
     * Attributes can be an arithmetic sum of the values:<br>
     * <table border="1" bgcolor="#CCCCCC">
     * <tr><th align="left">Readonly</th><td>1</td></tr>
     * <tr><th align="left">Hidden</th><td>2</td></tr>
     * <tr><th align="left">System</th><td>4</td></tr>
     * <tr><th align="left">Subdirectory</th><td>16</td></tr>
     * <tr><th align="left">Archived attribute</th><td>32</td></tr>
     * </table>
     *
     * A value of 0 represents normal (no attributes).
     *
     * @param path the path of the file change on attributes
     * @param attributes attributes mask
     * @throws Exception if an error occurs
     */
    public static void fileSetAttr(String path, Integer attributes) throws Exception {
        if (isPosix()) {
            throw new Exception("[DirFile.fileSetAttr]: This command requires Windows OS.");
        }

        File file = new File(path);

        if (!file.exists()) {
            throw new Exception("File (" + path + ") is not exist.");
        }

        try {
            // 0 clears read-only, hidden and system. The per-bit steps below only add attributes
            // and never remove one.
            if (attributes == 0) {
                // Reset all file's attributes
                file.setReadable(true);
                file.setWritable(true);
                setHidden(file, false);
                setSystem(file, false);
            }
            if ((attributes & READ_ONLY) == READ_ONLY) {
                file.setReadOnly();
            }
            if ((attributes & HIDDEN) == HIDDEN) {
                setHidden(file, true);
            }
            if ((attributes & SYSTEM) == SYSTEM) {
                setSystem(file, true);
            }
            // The DIRECTORY bit has no effect here.
            if ((attributes & DIRECTORY) == DIRECTORY) {
            }
            if ((attributes & CHANGED_FROM_LAST_BACKUP) == CHANGED_FROM_LAST_BACKUP) {
                setChangedFromLastBackup(file);
            }
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileSetAttr] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Extension for fileSetAttr. Finds files for mask and set them attributes (flags).
     *
     * @param mask the file mask
     * @param attributes attributes mask
     * @return count of modified files
     * @throws Exception if an error occurs
     */
    public static Integer fileSetAttrEx(String mask, Integer attributes) throws Exception {
        if (isPosix()) {
            throw new Exception("[DirFile.fileSetAttrEx]: This command requires Windows OS.");
        }

        try {
            File[] listFile = getListOfFileByMask(mask);

            // No any file in path in and path is not exists
            if (listFile == null || listFile.length == 0) {
                return 0;
            }
            for (File file : listFile) {
                // The first failure aborts the remaining files, so a returned count means every
                // matched file was processed.
                fileSetAttr(file.getPath(), attributes);
            }
            return listFile.length;
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileSetAttrEx] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Checks if the current OS is *Windows*.
     *
     * @return true, if current OS on the machine is *Windows*
     */
    public static boolean isWindows() {
        return(System.getProperty("os.name").toLowerCase().indexOf("win") >= 0);
    }

    /**
     * Check that is the current OS *Windows* 98, 95 or ME.
     *
     * @return true if current OS on machine is *Windows* 98, 95 or ME otherwise false.
     */
    public static boolean isWindows98() {
        String os = System.getProperty("os.name").toLowerCase();
        return "windows 95".equals(os) || "windows 98".equals(os) || "windows me".equals(os);
    }

    /**
     * Checks if the current OS is POSIX like.
     *
     * @return true, if the current OS is POSIX-like
     */
    public static boolean isPosix() {
        String OS = System.getProperty("os.name").toLowerCase();
        // Matches substrings of the lower-cased os.name. An OS that matches neither this nor
        // isWindows passes both platform guards.
        return(OS.indexOf("mac") >= 0 || OS.indexOf("nix") >= 0 || OS.indexOf("nux") >= 0 || OS.indexOf("sunos") >= 0);
    }

    /**
     * Executes "ls" command on the current file and parse it result.
     *
     * @param filePath the path of the file needed to execute "ls" command on
     * @return POSIX attributes in a decimal form (e.g.0755), intended for use by chmod.
     * @throws Exception if an error occurs
     */
    public static Integer fileGetAttrPosix(String filePath) throws Exception {
        if (isWindows()) {
            throw new Exception("[DirFile.fileGetAttrPosix]: This command can be executed only under *nix OS.");
        }

        File file = new File(filePath);
        if (!file.exists()) {
            throw new Exception("File (" + filePath + ") is not exist.");
        }

        try {
            Integer result = 0;
            List<String> cmdList = new ArrayList<String>();
            cmdList.add("ls");
            cmdList.add("-l");
            cmdList.add(file.getPath());

            Process process = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));

            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first line is parsed. For a directory, ls -l lists its contents and starts
            // with a "total" line, so the result is -1.
            String line = in.readLine();
            IOUtils.toString(in);
            in.close();

            // A non-zero exit from ls gives -1.
            if (process.waitFor() != 0) {
                return -1;
            }

            String resat = line.split(" ")[0];

            // Needs exactly 10 characters, such as "-rwxr-xr-x". A mode string with a trailing
            // marker, such as "-rw-r--r--.", is 11 long and yields -1.
            if (resat != null && resat.length() == 10) {
                for (int i = 1; i < 4; i++) {
                    Integer isum = 0;
                    // Group i covers characters 3i-2 to 3i. An 's' or 't' in the execute slot does
                    // not count as 'x'.
                    if ('r' == resat.charAt(1 + (i - 1) * 3)) {
                        isum += 4;
                    }
                    if ('w' == resat.charAt(2 + (i - 1) * 3)) {
                        isum += 2;
                    }
                    if ('x' == resat.charAt(3 + (i - 1) * 3)) {
                        isum += 1;
                    }
                    if (i == 1) {
                        // Digits are packed in decimal so the number reads like chmod notation.
                        // For example, "-rwxr-xr-x" gives 7, 5, 5, which becomes 755, not the
                        // octal value 493.
                        result += isum * 100;
                    }
                    if (i == 2) {
                        result += isum * 10;
                    }
                    if (i == 3) {
                        result += isum;
                    }
                }
                return result;
            }
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileGetAttrPosix] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
        return -1;
    }

    /**
     * Executes "chmod" command on the current file with specified attributes.
     *
     * @param filePath the file path to execute "chmod" command on
     * @param attributes POSIX file attributes in decimal (intended for use by chmod)
     * @throws Exception if an error occurs
     */
    public static void fileSetAttrPosix(String filePath, Integer attributes) throws Exception {
        if (isWindows()) {
            throw new Exception("[DirFile.fileSetAttrPosix]: This command can be executed only under *nix OS.");
        }

        try {
            File file = new File(filePath);
            if (!file.exists()) {
                // A missing file returns silently here, while fileGetAttrPosix throws.
                return;
            }

            List<String> cmdList = new ArrayList<String>();
            cmdList.add("chmod");
            // The decimal digits are passed through and chmod reads them as octal. 755 becomes
            // "755", while 493 would become "493", which chmod rejects, so the non-zero exit below
            // raises IOException.
            cmdList.add(Integer.toString(attributes));
            cmdList.add(file.getAbsolutePath());

            Process process = Runtime.getRuntime().exec(cmdList.toArray(new String[cmdList.size()]));

            if (process.waitFor() != 0) {
                throw new IOException("Can't set POSIX attribute to file");
            }
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileSetAttrPosix] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Change POSIX attributes of the files defined by the mask in the current path.
     * This command can be applied only under *nix.
     *
     * @param mask the files mask
     * @param attributes POSIX attributes
     * @return count of modified files
     * @throws Exception if an error occurs
     */
    public static Integer fileSetAttrPosixEx(String mask, Integer attributes) throws Exception {
        if (isWindows()) {
            throw new Exception("[DirFile.fileSetAttrPosixEx]: This command can be executed only under *nix OS.");
        }

        try {
            File[] listFile = getListOfFileByMask(mask);

            // No any file in path in and path is not exists
            if (listFile == null || listFile.length == 0) {
                return 0;
            }
            // Apply new attributes for all files was found
            for (File file : listFile) {
                // Stops at the first file chmod rejects.
                fileSetAttrPosix(file.getPath(), attributes);
            }
            return listFile.length;
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileSetAttrPosixEx] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Does nothing.
     */
    public static void filePrint(String filePath) {
    }

    /**
     * Returns line from a file.
     *
     * @param filePath the path of the reading file
     * @param line the index or line to be read, started from 1
     * @return the read string
     * @throws Exception if an error occurs
     */
    public static String fileReadLine(String filePath, Integer line) throws Exception {
        File file = new File(filePath);

        String result = "";

        if (!file.exists() || !file.canRead()) {
            throw new Exception("Cannot get access to file (" + filePath + ") .");
        }
        try {
            LineIterator it = FileUtils.lineIterator(file);
            // Lines are counted from 1. A line number below 1 or past the end returns "".
            int cnt = 1;
            try {
                while (it.hasNext()) {
                    // The row needed is found
                    if (cnt == line) {
                        result = it.nextLine();
                        break;
                    }
                    // Skip the line (for counting)
                    it.nextLine();
                    cnt++;
                }
            } 
            finally {
                LineIterator.closeQuietly(it);
            }
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.fileReadLine] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
        return result;
    }

    /**
     * Find files matching the specified mask, within the selected directory and search within them a specified text.
     * If text found the pathname is added to result.
     *
     * @param dir the directory to search in
     * @param mask the file mask
     * @param searchText the search text
     * @param subdirs if TRUE sub-directories will be available in search
     * @return a pathnames divided by the comma
     * @throws Exception if an error occurs
     */
    public static String searchEx(String dir, String mask, String searchText, Boolean subdirs) throws Exception {
        try {
            List<File> files = getFileList(dir, mask, subdirs);

            StringBuilder result = new StringBuilder();

            boolean wasAppend = false;
            for (File f : files) {
                String text = "";
                FileInputStream in = new FileInputStream(f);
                try {
                    // Each whole file is read into memory with the platform default charset.
                    text = IOUtils.toString(in);
                } 
                finally {
                    IOUtils.closeQuietly(in);
                }
                // Plain substring match. An empty searchText matches every file. The result looks
                // like "a, b", or is "" when nothing matches.
                if (text.indexOf(searchText) >= 0) {
                    // Check if it first time when we find to which string it needs to append
                    if (!wasAppend) {
                        result.append(f.toString());
                        wasAppend = true;
                    } 
                    else {
                        result.append(", " + f.toString());
                    }
                }
            }

            return result.toString();
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.searchEx] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Replaces all matches of the regular expression pattern in the files matching the mask.
     *
     * @param dir the directory to search in
     * @param mask the file mask
     * @param pattern the regular expression to search for
     * @param replacement the replacement text
     * @param subdirs if true then subdirectories will be available in search
     * @return an empty string
     * @throws Exception if an error occurs
     */
    public static String replaceEx(String dir, String mask, String pattern, String replacement, Boolean subdirs) throws Exception {
        try {
            List<File> files = getFileList(dir, mask, subdirs);
            StringBuilder result = new StringBuilder();

            for (File f : files) {
                String text = "";
                FileInputStream in = new FileInputStream(f);
                try {
                    text = IOUtils.toString(in);
                } 
                finally {
                    IOUtils.closeQuietly(in);
                }
                // pattern is a regular expression, and '$' and '\' are special in replacement.
                // Every listed file is rewritten even when nothing matched.
                text = text.replaceAll(pattern, replacement);
                // Opening the output truncates the file, which is why the text is fully read
                // first.
                FileOutputStream out = new FileOutputStream(f);
                try {
                    IOUtils.write(text, out);
                } 
                finally {
                    out.close();
                }
            }

            // Nothing is ever appended, so the result is always "".
            return result.toString();
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.replaceEx] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /**
     * Select from directory dir all files matching the specified mask.
     * If subdirs equals "true," then a search will be performed among subdirectories.
     *
     * @param dir search directory
     * @param mask searched file mask
     * @param subdirs take subdirectories into account
     * @return list of files
     * @throws Exception if an error occurs
     */
    public static List<File> getFileList(String dir, String mask, Boolean subdirs) throws Exception {
        File d = new File(dir);

        if (!d.exists() || !d.canRead()) {
            throw new Exception("Cannot get access to directory (" + dir + ").");
        }

        try {
            // The mask is matched against file names, case-sensitively.
            IOFileFilter fileFilter = new WildcardFileFilter(mask);
            // With subdirs true, every subdirectory is searched. Otherwise the mask also acts as
            // the directory filter, so only subdirectories whose own names match the mask are
            // descended.
            List<File> files = (List<File>)FileUtils.listFiles(d, fileFilter, subdirs ? TrueFileFilter.INSTANCE : fileFilter);

            return files;
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.getFileList] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    public static void iniFileSetKey(String filePath, String section, String key, String value) throws Exception {
        File file = new File(filePath);

        if (!file.exists()) {
            throw new Exception("File (" + filePath + ") is not exist.");
        }
        try {
            Wini ini = new Wini(file);
            // Section and key are matched ignoring case on both write and read, so the two methods
            // agree with each other and with the file whatever the caller's case; a section or key
            // not yet in the file is written upper-cased. store rewrites the whole file.
            section = iniName(ini.keySet(), section);
            key = iniName(ini.containsKey(section) ? ini.get(section).keySet() : Collections.<String>emptySet(), key);
            ini.put(section, key, value);
            ini.store();
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.iniFileSetKey] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }

    /** The name in names that equals name ignoring case, or else name upper-cased. */
    private static String iniName(Collection<String> names, String name) {
        for (String n : names)
            if (n.equalsIgnoreCase(name))
                return n;
        return name.toUpperCase();
    }

    public static String iniFileGetKey(String filePath, String section, String key) throws Exception {
        File file = new File(filePath);

        if (!file.exists()) {
            throw new Exception("File (" + filePath + ") is not exist.");
        }
        try {
            Wini ini = new Wini(file);
            // Returns null when the section or key is absent.
            section = iniName(ini.keySet(), section);
            return ini.containsKey(section) ? ini.get(section, iniName(ini.get(section).keySet(), key)) : null;
        } 
        catch (Exception ex) {
            Exception e = new Exception("An exception occurred in [DirFile.iniFileGetKey] method. " + ex.getLocalizedMessage());
            e.setStackTrace(ex.getStackTrace());
            throw e;
        }
    }
 
    // Marks any change seen by the observer
    public static class MyFileAlterationListener implements FileAlterationListener
    {
        /**
         * Set on the monitor thread and polled by dirWaitForUpdate. Each call creates a fresh
         * listener, so the flag never needs resetting.
         */
        private volatile boolean changed = false;

        @SuppressWarnings("unused") @Override public void onStop(final FileAlterationObserver observer)
        {
        }

        @SuppressWarnings("unused") @Override public void onStart(final FileAlterationObserver observer)
        {
        }
        @SuppressWarnings("unused") @Override public void onFileDelete(final File file)
        {
            changed = true;
        }
        @SuppressWarnings("unused") @Override public void onFileCreate(final File file)
        {
            changed = true;
        }
        @SuppressWarnings("unused") @Override public void onFileChange(final File file)
        {
            changed = true;
        }
        @SuppressWarnings("unused") @Override public void onDirectoryDelete(final File directory)
        {
            changed = true;
        }
        @SuppressWarnings("unused") @Override public void onDirectoryCreate(final File directory)
        {
            changed = true;
        }
        @SuppressWarnings("unused") @Override public void onDirectoryChange(final File directory)
        {
            changed = true;
        }

        public boolean isChanged()
        {
            return changed;
        }

        public void setChanged(boolean changed)
        {
            this.changed = changed;
        }
    }
}
