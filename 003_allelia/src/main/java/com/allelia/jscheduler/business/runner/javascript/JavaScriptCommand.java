/*
 * Runs the command-line, file, directory and transfer operations behind a scheduler's script
 * runner, each wrapping low-level failures in a SchedException whose message comes from a
 * Resources key. External commands are started with execRun, which stores an output-reader thread
 * under an integer id; execWait and execProcessKill look that id up later and remove it. Files
 * opened with execFileOpen live in a second id-keyed map used by the read, write, seek and close
 * methods. The compare and sync methods list two directories, local or on a RemoteAgent, and pair
 * entries by name; they recurse and move files with execFileCopy, transferTo or transferFrom. A
 * mutable working directory supplies the default for relative command runs and directory listings.
 */
package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.business.agent.remote.RemoteAgent;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.FileInfo;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.common.util.ZipUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.rmi.RemoteException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * All state is per instance: the working directory, the two id counters and their maps, so a
 * process id or file handle from one instance means nothing to another.
 */
public class JavaScriptCommand {
    /**
     * Prepended to every message key in the exec* methods, so "invalidFile" is looked up as
     * "JavaScript.invalidFile"; the directory compare and sync errors use "Directory." keys
     * instead.
     */
    private static String RES_PREFIX = "JavaScript.";
    private static Logger log = Logger.getLogger(JavaScriptCommand.class);
    /**
     * Starts as the JVM's user.dir and changes only through execSetWorkDir; execRun, execDir and
     * execDirEx fall back to it when given no directory or a bare mask.
     */
    private File workDir = new File(System.getProperty("user.dir"));
    /**
     * Exact mode strings that execSyncRemoteDir accepts; they decide which side, local or agent,
     * is the source, and the comparisons are case-sensitive.
     */
    public final String REMOTE_MASTER = "REMOTE";
    public final String LOCAL_MASTER = "LOCAL";

    /**
     * Turns a shell-style mask into a regex that must match the whole file name, so "*.log"
     * accepts "a.log" but not "a.log.bak".
     */
    public class PatternFilenameFilter implements FilenameFilter {
        private Pattern pattern;

        public PatternFilenameFilter(String mask) {
            // Dots and other regex metacharacters are escaped first. Escaping them after the other
            // replacements would also escape the dots those insert. Example: "*.log" becomes ".*\.log".
            String m = mask.replaceAll("[\\\\\\[\\](){}+^$|.]", "\\\\$0");
            m = m.replaceAll("\\*", ".*");
            // "?" stands for exactly one character: "data?.csv" becomes "data.\.csv", which
            // matches "data1.csv" but not "data12.csv".
            m = m.replaceAll("\\?", ".");
            pattern = Pattern.compile(m);
        }

        @Override
        public boolean accept(File dir, String name) {
            // Names starting with a dot are always rejected, so "*" never lists ".profile" even
            // though the pattern alone would match it.
            if (name.charAt(0) == '.') return false;
            return pattern.matcher(name).matches();
        }
    }

    /**
     * Same as the two-argument form with no directory, so the command runs in the current working
     * directory.
     */
    public int execRun(String cmdLine) throws SchedException {
        return execRun(cmdLine, null);
    }

    /**
     * Starts a command without waiting for it and returns an id from this instance's process map,
     * not the operating system's process id; pass that id to execWait or execProcessKill.
     */
    public int execRun(String cmdLine, String directory) throws SchedException {
        String[] cmdLineTokens;
        try {
            // Splits the line into program and arguments with quote handling, so a quoted argument
            // containing spaces stays one token; a parse error becomes invalidCommandLine.
            cmdLineTokens = RunnerUtils.parseCommandLineWithQuotes(cmdLine);
        } catch (ParseException pe) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidCommandLine", cmdLine));
        }
        // Each token is logged in brackets, such as "[ls], [-l], ", so the split produced by the
        // quote parser is visible in the debug log.
        StringBuffer cmdForLog = new StringBuffer(255);
        for (int i = 0; i < cmdLineTokens.length; i++) {
            cmdForLog.append("[");
            cmdForLog.append(cmdLineTokens[i]);
            cmdForLog.append("], ");
        }
        // A null directory means workDir as it is at call time; a later execSetWorkDir does not
        // move a command that is already running.
        File navtiveCmdDirectory = (directory == null) ? workDir : new File(directory);
        log.debug("execRun(): command line [" + cmdForLog + "] in Directory [" + navtiveCmdDirectory + "]");
        Process p = null;
        try {
            // The null environment makes the child inherit this JVM's environment; the array form
            // is used so the tokens reach the program without being re-split.
            p = Runtime.getRuntime().exec(cmdLineTokens, null, navtiveCmdDirectory);
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "commandExecutionFailed", cmdLine));
        }
        // The reader thread is started at once and gathers the process output into memory, which
        // execWait reads back later with getOutput.
        ProcessOutputReader cout = new ProcessOutputReader(p, new ByteArrayOutputStream());
        cout.start();
        // The reader thread, not the Process, is what gets stored; the kill and wait methods reach
        // the process through it.
        int pid = addOpenedReader(cout);
        return pid;
    }

    /**
     * Waits for the reader thread of the given id, returns the collected output and then kills and
     * forgets the process, so each id can be waited on only once; a second call fails with
     * invalidProcessPid.
     */
    public byte[] execWait(int pid, int timeout) throws SchedException {
        log.debug("execWait(): start  pid=" + pid + " timeout" + timeout);
        Object process = getProcess(pid);
        if (null == process) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidProcessPid", pid));
        }
        log.debug("execWait():waiting for simple process");
        ProcessOutputReader cout = (ProcessOutputReader) process;
        try {
            // The timeout is in milliseconds and 0 means wait without limit; when it expires,
            // whatever output was gathered so far is returned and the process is still killed
            // below.
            if (timeout != 0) {
                cout.join(timeout);
            } else {
                cout.join();
            }
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; the method still collects the output and
            // cleans up instead of propagating the interruption.
            log.debug(e);
        }
        byte[] out = cout.getOutput();
        // Cleanup runs even after a normal finish, which removes the id from the process map.
        execProcessKill(pid);
        return out;
    }

    /**
     * Stops the process behind an id and drops it from the map; an unknown or already removed id
     * raises invalidProcessPid.
     */
    public void execProcessKill(int pid) throws SchedException {
        log.debug("execProcessKill(): pid=" + pid);
        Object process = getProcess(pid);
        if (null == process) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidProcessPid", pid));

        }
        ProcessOutputReader cout = (ProcessOutputReader) process;
        // The process is killed before the reader thread is interrupted, so the thread stops at
        // the end of the output rather than while the process is still writing.
        cout.killProcess();
        cout.interrupt();
        log.debug("execProcessKill(): terminating non secured process");
        removeProcess(pid);
    }

    /**
     * Returns a process listing with one line per process and the first space of each line turned
     * into a tab; it blocks until the listing command ends.
     */
    public String execProcessList() throws SchedException {
        int pid = 0;
        // isUnix decides which listing program to start; both run through execRun, so they are
        // looked up in the usual way from the working directory.
        if (isUnix()) {
            pid = execRun("ps");
        } else {
            pid = execRun("ps.exe");
        }
        // A timeout of 0 waits for the listing to finish; execWait also removes its id afterwards.
        byte[] resultBytes = execWait(pid, 0);
        String result = new String(resultBytes);
        // Windows and old Mac line endings are both turned into "\n" first, so the split below
        // yields one element per line on every platform.
        result = result.replaceAll("\r\n", "\n");
        result = result.replaceAll("\r", "\n");
        String[] resultArray = result.split("\n");
        String outResultArray = "";
        for (int i = 0; i < resultArray.length; i++) {
            // Only lines ending in " ps.exe" are dropped; the Unix "ps" line is kept.
            if (!resultArray[i].endsWith(" ps.exe")) // skip the listing process itself
            {
                // A line "1234 bash" becomes "1234\tbash\n"; only the first space changes, and a
                // line that begins with a space gets its tab in front.
                outResultArray += resultArray[i].replaceFirst(" ", "\t") + "\n";
            }
        }
        return outResultArray;
    }

    /**
     * Returns matching names joined with commas, each followed by one, such as "a.log,b.log,"; no
     * match gives "".
     */
    public String execDir(String mask) {
        log.debug("Mask: " + mask);
        String[] list;
        // A mask containing either separator is treated as "directory plus mask" and listed there
        // with bare names; otherwise workDir is searched.
        if (mask.indexOf('/') != -1 || mask.indexOf('\\') != -1) list = execDirEx(mask, false);
        else list = workDir.list(new PatternFilenameFilter(mask));
        StringBuffer fileList = new StringBuffer();
        for (String aList : list) {
            fileList.append(aList);
            fileList.append(',');
        }
        return fileList.toString();
    }

    /**
     * Lists the names in the directory part of the mask that match its last part; with fullname
     * each result is prefixed with that directory and the platform separator.
     */
    public String[] execDirEx(String mask, boolean fullname) {
        String[] pathMask = execSplitFileName(mask);
        // A mask without any separator is rebased on workDir's absolute path, so "*.txt" searches
        // the working directory instead of the empty path.
        if (mask.indexOf('/') == -1 && mask.indexOf('\\') == -1) pathMask = execSplitFileName(workDir.getAbsolutePath() + File.separatorChar + mask);
        log.debug("Path: " + pathMask[0] + ";  Mask: " + pathMask[1]);
        String[] fileList = (new File(pathMask[0])).list(new PatternFilenameFilter(pathMask[1]));
        if (fullname) {
            // Results are rewritten in place, giving "C:\logs" + separator + "a.txt" for a match
            // "a.txt".
            for (int i = 0; i < fileList.length; i++) fileList[i] = pathMask[0] + File.separator + fileList[i];
        }
        return fileList;
    }

    /**
     * Lists only the one directory named by the mask, like execDirEx without fullname and without
     * the workDir fallback, so a bare mask is looked up against the empty path.
     */
    public String[] execDirExRecursive(String mask) {
        String[] pathMask = execSplitFileName(mask);
        log.debug("Path: " + pathMask[0] + ";  Mask: " + pathMask[1]);
        String[] fileList = (new File(pathMask[0])).list(new PatternFilenameFilter(pathMask[1]));
        return fileList;
    }

    /**
     * Splits a path into [directory, last part] at the last separator: "C:\logs\*.txt" gives
     * ["C:\logs", "*.txt"], "dir/" gives ["dir", ""], "/a.txt" gives ["", "a.txt"], and "a.txt"
     * gives ["", "a.txt"].
     */
    public static String[] execSplitFileName(String fileName) {
        log.debug("Path: " + fileName);
        String[] fileNameSplitted = new String[2];
        // A backslash always wins over a slash, even an earlier one: "x\y/z" splits into ["x",
        // "y/z"], and a slash is used only when no backslash exists.
        int sepPos = fileName.lastIndexOf('\\');
        if (sepPos == -1) sepPos = fileName.lastIndexOf('/');
        if (sepPos == -1) {
            fileNameSplitted[0] = "";
            fileNameSplitted[1] = fileName;
        } else if (sepPos == 0) {
            fileNameSplitted[0] = "";
            if (sepPos == fileName.length() - 1) fileNameSplitted[1] = "";
            else fileNameSplitted[1] = fileName.substring(sepPos + 1);
        } else {
            fileNameSplitted[0] = fileName.substring(0, sepPos);
            if (sepPos == fileName.length() - 1) fileNameSplitted[1] = "";
            else fileNameSplitted[1] = fileName.substring(sepPos + 1);
        }
        return fileNameSplitted;
    }

    /**
     * Returns the absolute form, so a relative directory set earlier is reported resolved against
     * the JVM's current directory.
     */
    public String execGetWorkDir() {
        return workDir.getAbsolutePath();
    }

    public File getWorkDir() {
        return workDir;
    }

    /**
     * Accepts only an existing directory; anything else raises invalidDirectory and leaves workDir
     * unchanged.
     */
    public void execSetWorkDir(String dir) throws SchedException {
        log.debug("Start: set work dir");
        File f = new File(dir);
        if (!f.isDirectory()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidDirectory", dir));
        }
        workDir = f;
    }


    /**
     * Copies the whole tree under sourceDir into targetDir with commons-io, creating targetDir and
     * its parents first when needed; the source must be an existing directory.
     */
    public void execDirCopy(String sourceDir, String targetDir) throws SchedException {
        log.debug("Start: copy path");
        File fSource = new File(sourceDir);
        if (!fSource.isDirectory()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidDirectory", sourceDir));
        }
        if (!execDirExists(targetDir)) {
            execDirCreate(targetDir);
        }
        File fTarget = new File(targetDir);
        try {
            FileUtils.copyDirectory(fSource, fTarget);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "copyFileFailed", sourceDir, targetDir, e.getMessage()));
        }
    }


    /**
     * Creates the directory and any missing parents; an existing directory is a no-op.
     */
    public void execDirCreate(String dir) throws SchedException {
        log.debug("Start: create path");
        File f = new File(dir);
        if (!f.isDirectory()) {
            try {
                // mkdirs returning false is still success when the directory exists afterwards,
                // such as when something else created it in the meantime; only a real absence
                // becomes an error.
                if (!f.mkdirs() && !f.isDirectory()) throw new IOException(dir);
            } catch (Exception e) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidDirectory", dir), e);
            }
        }
    }

    /**
     * Removes the directory and everything under it; a failure partway through can leave some
     * entries removed.
     */
    public void execDirDelete(String dir) throws SchedException {
        log.debug("Start delete path " + dir);
        try {
            FileUtils.deleteDirectory(new File(dir));
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
                    Resources.get(RES_PREFIX + "deletingFileFailed", dir), e);
        }
    }


    /**
     * Empties the directory but keeps the directory itself.
     */
    public void execDirClean(String dir) throws SchedException {
        log.debug("Start clean path " + dir);
        try {
            FileUtils.cleanDirectory(new File(dir));
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
                    Resources.get(RES_PREFIX + "deletingFileFailed", dir), e);
        }
    }


    /**
     * Returns the total size in bytes of all files below the directory, summed recursively by
     * commons-io; any exception it raises is reported as invalidDirectory.
     */
    public long execDirSize(String dir) throws SchedException {
        long size = 0;
        log.debug("Start size path " + dir);
        try {
            size = FileUtils.sizeOfDirectory(new File(dir));
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidDirectory", dir), e);
        }
        return size;
    }


    /**
     * True only for an existing directory; an existing regular file gives false.
     */
    public boolean execDirExists(String dir) throws SchedException {
        log.debug("Start: execDirExists");
        log.debug("Dir: " + dir);
        File f = new File(dir);
        return f.exists() && f.isDirectory();
    }


    /**
     * True only for an existing regular file, so a directory of that name gives false.
     */
    public boolean execFileExists(String fileName) throws SchedException {
        log.debug("Start: execFileExists");
        log.debug("File: " + fileName);
        File f = new File(fileName);
        return f.exists() && f.isFile();
    }


    /**
     * A missing path raises invalidFile before deletion is tried; a directory passes the existence
     * check and is deleted only if File.delete succeeds for it.
     */
    public void execFileDelete(String fileName) throws SchedException {
        log.debug("Start: execFileDelete");
        log.debug("File: " + fileName);
        File f = new File(fileName);
        if (!f.exists()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", fileName));
        }
        try {
            if (!f.delete()) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "deletingFileFailed", fileName));
            }
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e.getMessage());
        }
    }


    /**
     * The old name must exist; the move itself is File.renameTo, so its result depends on the
     * platform, such as across file systems.
     */
    public void execFileRename(String nameOld, String nameNew) throws SchedException {
        log.debug("Start: execFileRename");
        log.debug("Old File Name: " + nameOld);
        log.debug("New File Name: " + nameNew);
        File f1 = new File(nameOld);
        File f2 = new File(nameNew);
        if (!f1.exists()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", nameOld));
        }
        try {
            if (!f1.renameTo(f2)) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "renameFileFailed2"));
            }
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "renameFileFailed", nameOld, nameNew, e.getMessage()));
        }
    }


    /**
     * Copies one file byte for byte; the source must exist and be readable and an existing target
     * must be writable, each checked before anything is opened.
     */
    public void execFileCopy(String sourceFileName, String targetFileName) throws SchedException {
        log.debug("Start: execFileCopy");
        log.debug("Source File: " + sourceFileName);
        log.debug("Target File: " + targetFileName);
        File sourceFile = new File(sourceFileName);
        File targetFile = new File(targetFileName);
        if (!sourceFile.exists()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", sourceFileName));
        }
        if (!sourceFile.canRead()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "readingFileFailed", sourceFileName));
        }
        // A missing target passes this check, since opening the output stream creates it.
        if (targetFile.exists() && !targetFile.canWrite()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "writingFileFailed", targetFileName));
        }
        FileChannel srcChannel = null;
        FileChannel dstChannel = null;
        try {
            srcChannel = new FileInputStream(sourceFile).getChannel();
            // Opening the output stream creates or truncates the target before any byte is copied.
            dstChannel = new FileOutputStream(targetFile).getChannel();
            // The whole source is memory-mapped and handed to one write call, so the source size
            // is limited to what a single mapping can hold.
            dstChannel.write(srcChannel.map(FileChannel.MapMode.READ_ONLY, 0, srcChannel.size()));
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "copyFileFailed", sourceFileName, targetFileName, e.getMessage()));
        } finally {
            if (srcChannel != null) {
                try {
                    srcChannel.close();
                    srcChannel = null;
                } catch (Exception ignore) {
                }
            }
            if (dstChannel != null) {
                try {
                    dstChannel.close();
                    dstChannel = null;
                } catch (Exception ignore) {
                }
            }
            // Closing the channels does not unmap the mapped buffer; that happens when it is
            // garbage-collected, and System.gc() only requests a collection.
            System.gc();
        }
    }


    /**
     * Converts the file's last-modified time in epoch milliseconds to a Date; a missing file
     * raises invalidFile.
     */
    public Date execFileDateTime(String fileName) throws SchedException {
        log.debug("Start: execFileDateTime");
        log.debug("File: " + fileName);
        File f = new File(fileName);
        if (!f.exists()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", fileName));
        }
        return new Date(f.lastModified());
    }


    /**
     * Writes the whole string as bytes in the platform default charset through CRandomFile at
     * offset 0; an IOException closes the file and raises writingFileFailed.
     */
    public void execFileSave(String fileName, String data) throws SchedException {
        CRandomFile rf = new CRandomFile();
        try {
            rf.open(fileName, 577);
            rf.write(data.getBytes(), 0);
            rf.close();
        } catch (IOException e) {
            try {
                rf.close();
            } catch (Exception ignore) {
            }
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "writingFileFailed", fileName));
        }
    }

    /**
     * Returns File.length() after the existence check; a missing file raises invalidFile instead
     * of returning 0.
     */
    public long execFileSize(String fileName) throws SchedException {
        long size = 0;
        log.debug("Start: execFileSize");
        log.debug("File: " + fileName);
        File f = new File(fileName);
        if (!f.exists()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", fileName));
        }
        size = f.length();
        return size;
    }


    /**
     * Returns the CRC32 of the file's content from commons-io, a value from 0 to 4294967295 held
     * in a long.
     */
    public long execFileCheckSum(String fileName) throws SchedException {
        long checkSum;
        log.debug("Start: execFileCheckSum");
        log.debug("File: " + fileName);
        File f = new File(fileName);
        if (!f.exists()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", fileName));
        }
        try {
            checkSum = FileUtils.checksumCRC32(f);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", fileName), e);
        }
        return checkSum;
    }


    /**
     * Reads the whole file into one array and decodes it with the platform default charset.
     */
    public String execFileReadAll(String fileName) throws SchedException {
        byte[] data;
        CRandomFile rf = new CRandomFile();
        try {
            rf.open(fileName, 0);
            // seek(0, 2) uses the same whence code execFileSetPos maps from "END", and its result,
            // cast to int, sizes the buffer that one read then fills from offset 0.
            data = new byte[(int) rf.seek(0, 2)];
            rf.read(data, 0);
            rf.close();
        } catch (IOException e) {
            try {
                rf.close();
            } catch (Exception ignore) {
            }
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "readingFileFailed", fileName));
        }
        return new String(data);
    }


    /**
     * Opens an existing regular file and returns a handle for execFileRead, execFileWrite,
     * execFileGetPos, execFileSetPos and execFileClose.
     */
    public int execFileOpen(String fileName, String fileMode, Boolean append) throws SchedException {
        log.debug("Start: execFileOpen");
        File f = new File(fileName);
        // Even Write mode needs the file to exist already; this method never creates it.
        if (!f.exists() || !f.isFile()) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "invalidFile", fileName));
        }
        CRandomFile rf = new CRandomFile();
        int mode = 0;
        // "Read" gives 0, "Write" 1 and "ReadWrite" 2; any other string keeps mode 0, like "Read",
        // but does not clear the append flag.
        if (fileMode.equals("Read")) {
            mode = 0;
            append = false;
        } else if (fileMode.equals("Write")) {
            mode = 1;
        } else if (fileMode.equals("ReadWrite")) {
            mode = 2;
        }
        // The append bit is added to whichever base mode was chosen; Read mode has already reset
        // append, so it never gets the bit.
        if (append) {
            mode |= 0x400;
        }
        try {
            rf.open(f.getAbsolutePath(), mode);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "readingFileFailed", fileName));
        }
        log.debug("Open: " + fileName);
        // Handles come from a counter starting at 0 and are not reused, even after close.
        return addOpenedCFile(rf);
    }


    /**
     * Reads up to i bytes from the handle's file through CRandomFile with offset -1, the same
     * value execFileWrite passes; an unknown handle raises readingFileFailed.
     */
    public String execFileRead(int fh, int i) throws SchedException {
        log.debug("Start: execFileRead");
        // The whole i-byte buffer is decoded, so any bytes the read does not fill stay as zero
        // bytes in the returned string.
        byte[] data = new byte[i];
        log.debug("File handle, size of data: " + fh + " " + i);
        try {
            getOpenedCFile(fh).read(data, -1);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "readingFileFailed", " #" + fh));
        }
        return new String(data);
    }


    /**
     * Writes the string's default-charset bytes with offset -1; an unknown handle or IO error
     * becomes writingFileFailed.
     */
    public void execFileWrite(int fileHandler, String data) throws SchedException {
        log.debug("Start: execFileWrite");
        try {
            getOpenedCFile(fileHandler).write(data.getBytes(), -1);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "writingFileFailed", "#" + fileHandler));
        }
    }


    /**
     * Closes the file and then forgets the handle; if the close throws, the handle stays in the
     * map.
     */
    public void execFileClose(int fh) throws SchedException {
        log.debug("Start: execFileClose");
        log.debug("Close file handle: " + fh);
        try {
            getOpenedCFile(fh).close();
            removeOpenedCFile(fh);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "closeFileFailed", "#" + fh));
        }
    }


    /**
     * seek(0, 1) uses the whence code execFileSetPos maps from "CURRENT"; its long result is cast
     * to int before it is returned.
     */
    public int execFileGetPos(int fh) throws SchedException {
        try {
            return (int) getOpenedCFile(fh).seek(0, 1);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "getFilePosFailed", fh));
        }
    }


    /**
     * "CURRENT" gives whence 1 and "END" 2; any other string, including an unknown one, gives 0.
     */
    public void execFileSetPos(int fh, int pos, String seekFrom) throws SchedException {
        log.debug("Start: execFileSetPos");
        int whence = 0;
        if (seekFrom.equals("CURRENT")) {
            whence = 1;
        } else if (seekFrom.equals("END")) {
            whence = 2;
        }
        try {
            getOpenedCFile(fh).seek(pos, whence);
        } catch (IOException e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get(RES_PREFIX + "setFilePosFailed", fh, pos));
        }
    }


    /**
     * Next id for execRun; ids start at 0 and only grow, so a removed id is never handed out
     * again.
     */
    private int process_next_id = 0;
    /**
     * Maps Integer ids to ProcessOutputReader threads; entries are added by execRun and removed by
     * execProcessKill.
     */
    private TreeMap processes = new TreeMap();

    private Object getProcess(int pid) {
        log.debug("Start: getProcess");
        return processes.get(new Integer(pid));
    }

    private void removeProcess(int pid) {
        log.debug("Start: removeProcess");
        processes.remove(new Integer(pid));
    }

    /**
     * Next handle for execFileOpen, counting from 0 independently of the process ids.
     */
    private int file_next_id = 0;

    /**
     * Drops a handle from the file map; an unknown handle raises IOException so callers report it
     * like any other file error.
     */
    private void removeOpenedCFile(int fh) throws IOException {
        log.debug("Start: removeOpenedCFile");
        Object o = files.remove(new Integer(fh));
        if (o == null) throw new IOException("Bad file descriptor");
    }

    /**
     * Looks up an open file; a closed or never-issued handle raises IOException("Bad file
     * descriptor") instead of returning null.
     */
    private CRandomFile getOpenedCFile(int fh) throws IOException {
        Object o = files.get(new Integer(fh));
        if (o != null) return (CRandomFile) o;
        else throw new IOException("Bad file descriptor");
    }

    /**
     * Stores the opened file under the current counter value and advances it, so the first file
     * opened gets handle 0.
     */
    private int addOpenedCFile(CRandomFile f) {
        int next_id = file_next_id++;
        files.put(new Integer(next_id), f);
        return next_id;
    }

    /**
     * Maps Integer handles to CRandomFile objects opened by execFileOpen.
     */
    private TreeMap files = new TreeMap();

    /**
     * Stores the reader under the next id and advances the counter; the id returned is what
     * execRun gives back.
     */
    private int addOpenedReader(ProcessOutputReader cout) {
        int next_id = process_next_id++;
        processes.put(new Integer(next_id), cout);
        return next_id;
    }

    /**
     * Kills every process still registered; a failure on one is logged and the rest are still
     * handled.
     */
    public void clearAliveProcesses() {
        // The keys are copied first because execProcessKill removes entries from the map while
        // this loop runs.
        Object pids[] = processes.keySet().toArray();
        for (int i = 0; i < pids.length; i++) {
            Integer pid = (Integer) pids[i];
            Object process = processes.get(pid);
            try {
                execProcessKill(pid);
            } catch (SchedException e) {
                log.error(e.getMessage());
            }
            log.debug("clearing cashed pid #" + pid.toString() + " " + process.toString());
        }

    }

    /**
     * Treats "/" as the file separator of Unix-like systems; any other separator counts as
     * non-Unix.
     */
    public boolean isUnix() {
        String osName = System.getProperty("file.separator");
        return osName.equals("/");
    }

    /**
     * Returns only the regular files directly inside dir; subdirectories are left out and a
     * missing or unreadable directory raises dir_not_found.
     */
    private File[] listFilesInDir(File dir) throws SchedException {
        log.debug("Start: listFilesInDir");
        if (!dir.isDirectory())
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", dir));
        File[] localFiles = dir.listFiles();
        if (localFiles == null)
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", dir));
        ArrayList fileList = new ArrayList();
        for (File localFile : localFiles) {
            if (localFile.isFile()) {
                fileList.add(localFile);
            }
        }
        localFiles = (File[]) (fileList.toArray(new File[0]));
        return localFiles;
    }

    /**
     * Returns every direct entry, files and subdirectories, throwing dir_not_found when dir is not
     * a directory or cannot be listed.
     */
    private File[] listEntriesInDir(File dir) throws SchedException {
        File[] entries = dir.isDirectory() ? dir.listFiles() : null;
        if (entries == null)
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", dir));
        return entries;
    }

    /**
     * Builds a FileInfo for every direct entry of the named directory, subdirectories included.
     */
    private FileInfo[] listFileInfosInDir(String dirName) throws SchedException {
        log.debug("Start: listFileInfosInDir");
        File dir = new File(dirName);
        if (!dir.isDirectory())
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", dir));
        File[] localFiles = dir.listFiles();
        if (localFiles == null)
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", dir));
        ArrayList fileList = new ArrayList();
        for (File localFile : localFiles) {
            fileList.add(new FileInfo(localFile));
        }
        return (FileInfo[]) (fileList.toArray(new FileInfo[0]));
    }

    /**
     * Compares regular files in two local directories in both directions: compareResultFrom gets
     * source names missing from or differing in the target, and compareResultTo gets target names
     * missing from or differing in the source.
     */
    public void execCompareLocalDir(String fromDirName, String toDirName, boolean useNameComparisonOnly, StringBuffer compareResultFrom,
                                    StringBuffer compareResultTo) throws SchedException {
        String caMethodName = "execCompareLocalDir(): ";
        log.debug(caMethodName + " srcDir=" + fromDirName + " destDir=" + toDirName + " useNameComparisonOnly=" + useNameComparisonOnly);
        try {
            File[] localFiles = listFilesInDir(new File(fromDirName));
            File[] targetFiles = listFilesInDir(new File(toDirName));
            long fileStamp;
            long tmpStamp = 0L;
            ArrayList fileList = new ArrayList();
            log.debug(caMethodName + "search mathching files");
            for (File localFile : localFiles) {
                String fileName = localFile.getName();
                fileStamp = localFile.lastModified();
                boolean found = false;
                for (File targetFile : targetFiles) {
                    String dirEntryName = targetFile.getName();
                    tmpStamp = targetFile.lastModified();
                    // Names are matched case-sensitively here, unlike the sync methods, so "A.txt"
                    // and "a.txt" are both reported missing.
                    if (fileName.equals(dirEntryName)) {
                        found = true;
                        break;
                    }
                }
                if (log.isDebugEnabled() && !found)
                    log.debug(caMethodName + "no dest files match src file <" + fileName + ">");
                // Timestamps within one second count as equal: 12,000 and 11,500 ms differ by 500
                // and pass, while 12,000 and 10,900 differ by 1,100 and the name is listed.
                long diffStamp = fileStamp - tmpStamp;
                if (diffStamp < 0) diffStamp = -diffStamp;
                // A name with no match is always listed; a matched name is listed only when
                // timestamps are being compared and differ by 1,000 ms or more.
                if (!found
                        || (!useNameComparisonOnly && (diffStamp >= 1000))) {
                    if (log.isDebugEnabled() && found)
                        log.debug(caMethodName + fileName + " time differs from destStamp=" + tmpStamp + " " + new Date(tmpStamp) + " fileStamp="
                                + fileStamp + " " + new Date(fileStamp));
                    fileList.add(fileName);
                }
            }
            ArrayList targetFileList = new ArrayList();
            log.debug(caMethodName + "search src files mathching dest files");
            // The second pass walks the target, so a file changed on both sides appears in both
            // result buffers.
            for (File targetFile : targetFiles) {
                String fileName = targetFile.getName();
                long destStamp = targetFile.lastModified();
                boolean found = false;
                for (File localFile : localFiles) {
                    String dirEntryName = localFile.getName();
                    tmpStamp = localFile.lastModified();
                    if (fileName.equals(dirEntryName)) {
                        found = true;
                        break;
                    }
                }
                if (log.isDebugEnabled() && !found)
                    log.debug(caMethodName + "no src files match dest file <" + fileName + ">");
                long diffStamp = tmpStamp - destStamp;
                if (diffStamp < 0) diffStamp = -diffStamp;
                if (!found
                        || (!useNameComparisonOnly
                        && (diffStamp >= 1000))) {
                    if (log.isDebugEnabled() && found)
                        log.debug(caMethodName + fileName + " time differs from src file  destStamp=" + destStamp + " " + new Date(destStamp)
                                + " fileStamp=" + tmpStamp + " " + new Date(tmpStamp));
                    targetFileList.add(fileName);
                }
            }
            // The caller's buffers are cleared first, so they hold only this comparison's names,
            // joined with file_path_delimiter.
            compareResultFrom.setLength(0);
            compareResultFrom.append(StringUtil.concatPaths(fileList, file_path_delimiter));
            compareResultTo.setLength(0);
            compareResultTo.append(StringUtil.concatPaths(targetFileList, file_path_delimiter));
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
                    Resources.get("Directory.compare_dir_failed", fromDirName, toDirName, e.getMessage()));
        }
    }

    /**
     * Does the same two-way comparison between a local directory's regular files and the FileInfo
     * listing the RemoteAgent returns for the remote path.
     */
    public void execCompareRemoteDir(RemoteAgent remoteAgent, String from, String to, boolean useNameComparisonOnly,
                                     StringBuffer compareResultFrom, StringBuffer compareResultTo) throws SchedException {
        String caMethodName = "execCompareRemoteDir(): ";
        log.debug(caMethodName + " localDir=" + from + " remoteDir=" + to + " useNameComparisonOnly=" + useNameComparisonOnly);
        try {
            File[] localFiles = listFilesInDir(new File(from));
            // The remote listing is fetched once and reused by both passes, so each direction is
            // compared against the same snapshot.
            FileInfo[] remoteFiles = remoteAgent.dirWithFileInfo(to);
            long fileStamp;
            long tmpStamp = 0L;
            ArrayList fileList = new ArrayList();
            log.debug(caMethodName + "search mathching files");
            for (File localFile : localFiles) {
                String fileName = localFile.getName();
                fileStamp = localFile.lastModified();
                boolean found = false;
                for (FileInfo remoteFile : remoteFiles) {
                    String dirEntryName = remoteFile.getName();
                    tmpStamp = remoteFile.getTimestamp();
                    if (fileName.equals(dirEntryName)) {
                        found = true;
                        break;
                    }
                }
                if (log.isDebugEnabled() && !found)
                    log.debug(caMethodName + "no remote files match local file <" + fileName + ">");
                long diffStamp = fileStamp - tmpStamp;
                if (diffStamp < 0) diffStamp = -diffStamp;
                if (!found
                        || (!useNameComparisonOnly && (diffStamp >= 1000))) {
                    if (log.isDebugEnabled() && found)
                        log.debug(caMethodName + fileName + " time differs from remote; remoteStamp=" + tmpStamp + " " + new Date(tmpStamp)
                                + " localStamp=" + fileStamp + " " + new Date(fileStamp));
                    fileList.add(fileName);
                }
            }
            ArrayList targetFileList = new ArrayList();
            log.debug(caMethodName + "search local files mathching remote files");
            for (FileInfo remoteFile : remoteFiles) {
                String fileName = remoteFile.getName();
                long remoteStamp = remoteFile.getTimestamp();
                boolean found = false;
                for (File localFile : localFiles) {
                    String dirEntryName = localFile.getName();
                    tmpStamp = localFile.lastModified();
                    if (fileName.equals(dirEntryName)) {
                        found = true;
                        break;
                    }
                }
                if (log.isDebugEnabled() && !found)
                    log.debug(caMethodName + "no local files match remote file <" + fileName + ">");
                long diffStamp = tmpStamp - remoteStamp;
                if (diffStamp < 0) diffStamp = -diffStamp;
                if (!found
                        || (!useNameComparisonOnly && (diffStamp >= 1000))) {
                    if (log.isDebugEnabled() && found)
                        log.debug(caMethodName + fileName + " time differs from local file; remoteStamp=" + remoteStamp + " " + new Date(remoteStamp)
                                + " localStamp=" + tmpStamp + " " + new Date(tmpStamp));
                    targetFileList.add(fileName);
                }
            }
            compareResultFrom.setLength(0);
            compareResultFrom.append(StringUtil.concatPaths(fileList, file_path_delimiter));
            compareResultTo.setLength(0);
            compareResultTo.append(StringUtil.concatPaths(targetFileList, file_path_delimiter));
        } catch (RemoteException e) {
            throw new SchedException(SchedException.REMOTE_OPERATION_ERROR,
                    Resources.get("Directory.remote_compare_dir_failed", from, to, e.getMessage()));
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
                    Resources.get("Directory.remote_compare_dir_failed", from, to, e.getMessage()));
        }
    }

    /**
     * Makes toDirName mirror fromDirName on local disk according to the flags, creating the target
     * first when it is missing; any failure is reported as sync_dir_failed.
     */
    public void execSyncLocalDir(String fromDirName, String toDirName, boolean addNewFiles, boolean deleteMissingFiles, boolean replaceOlderFiles,
                                 boolean processSubDirs) throws SchedException {
        log.debug("execSyncLocalDir(): " + " srcDir=" + fromDirName + " targetDir=" + toDirName + " addNew=" + addNewFiles + " deleteMissing="
                + deleteMissingFiles + " updateOld=" + replaceOlderFiles + " subdir=" + processSubDirs);
        try {
            // Creation errors are ignored here; if the target still cannot be read, the check
            // below raises dir_not_found.
            if (!new File(toDirName).exists()) {
                try {
                    execDirCreate(toDirName);
                } catch (Exception ignore) {
                }
            }
            if (!new File(toDirName).canRead())
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", toDirName));
            if (!new File(fromDirName).canRead()) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", fromDirName));
            }
            syncLocalDir(fromDirName, toDirName, addNewFiles, deleteMissingFiles, replaceOlderFiles, processSubDirs);
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
                    Resources.get("Directory.sync_dir_failed", fromDirName, toDirName, e.getMessage()));
        }
    }

    /**
     * Syncs between a local directory and one on the RemoteAgent; with "LOCAL" the local
     * fromDirName is copied to the agent's toDirName, and with "REMOTE" the agent's fromDirName is
     * copied to a local toDirName.
     */
    public void execSyncRemoteDir(String mode, RemoteAgent remoteAgent, String fromDirName, String toDirName, boolean addNewFiles,
                                  boolean deleteMissingFiles, boolean replaceOlderFiles, boolean processSubDirs) throws SchedException {
        log.debug("execSyncRemoteDir(): " + " master=" + mode + " srcDir=" + fromDirName + " targetDir=" + toDirName + " addNew=" + addNewFiles
                + " deleteMissing=" + deleteMissingFiles + " updateOld=" + replaceOlderFiles + " subdir=" + processSubDirs);
        try {
            // Any other mode string fails before the agent is touched.
            if (!mode.equals(LOCAL_MASTER) && !mode.equals(REMOTE_MASTER)) {
                throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.invalid_mode"));
            }
            // LOCAL mode: the target is on the agent, created there if missing, and the local
            // source must be readable.
            if (mode.equals(LOCAL_MASTER)) {
                if (!remoteAgent.isDir(toDirName)) {
                    try {
                        remoteAgent.createDir(toDirName);
                    } catch (Exception ignore) {
                    }
                }
                if (!remoteAgent.isDir(toDirName)) {
                    throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", toDirName));
                }
                if (!new File(fromDirName).canRead()) {
                    throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", fromDirName));
                }
            } else {
                // REMOTE mode: the target is local; the agent-side source is not checked before
                // syncRemoteDir lists it.
                if (!new File(toDirName).exists()) {
                    try {
                        execDirCreate(toDirName);
                    } catch (Exception ignore) {
                    }
                }
                if (!new File(toDirName).exists()) {
                    throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", toDirName));
                }
                if (!new File(toDirName).canRead())
                    throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_not_found", toDirName));
            }
            syncRemoteDir(mode, remoteAgent, fromDirName, toDirName, addNewFiles, deleteMissingFiles, replaceOlderFiles, processSubDirs);
        } catch (Exception e) {
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR,
                    Resources.get("Directory.remote_sync_dir_failed", fromDirName, toDirName, e.getMessage()));
        }
    }

    /**
     * Syncs in three phases: delete target entries missing from the source, copy new or newer
     * files, then recurse into subdirectories; the listings are taken once at the start and not
     * refreshed between phases.
     */
    protected void syncLocalDir(String fromDirName, String toDirName, boolean addNewFiles, boolean deleteMissingFiles, boolean replaceOlderFiles,
                                boolean processSubDirs) throws SchedException, IOException {
        log.debug("SyncDir():  sync source " + fromDirName + " with " + toDirName);
        File fromDir = new File(fromDirName);
        File toDir = new File(toDirName);
        if (!fromDir.isDirectory())
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, Resources.get("Directory.dir_access_error", fromDir));
        // listFilesInDir keeps regular files only, so without processSubDirs both arrays and the
        // info lists built from them hold no directories.
        File[] fromDirFiles = processSubDirs ? listEntriesInDir(fromDir) : listFilesInDir(fromDir);
        File[] toDirFiles = processSubDirs ? listEntriesInDir(toDir) : listFilesInDir(toDir);
        ArrayList fromInfos = new ArrayList(fromDirFiles.length);
        ArrayList fromDirs = new ArrayList();
        for (File fromEntry : fromDirFiles) {
            fromInfos.add(new FileInfo(fromEntry));
            if (fromEntry.isDirectory())
                fromDirs.add(new FileInfo(fromEntry));
        }
        ArrayList toInfos = new ArrayList(toDirFiles.length);
        ArrayList toDirs = new ArrayList();
        for (File toEntry : toDirFiles) {
            toInfos.add(new FileInfo(toEntry));
            if (toEntry.isDirectory())
                toDirs.add(new FileInfo(toEntry));
        }
        // A target entry survives only if some source entry has the same name, ignoring case; with
        // processSubDirs this includes directories, which are deleted recursively.
        if (deleteMissingFiles) {
            for (File toFile : toDirFiles) {
                int index = -1;
                File fromFile;
                for (int j = 0; j < fromDirFiles.length; j++) {
                    fromFile = fromDirFiles[j];
                    if (toFile.getName().equalsIgnoreCase(fromFile.getName())) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    // A subdirectory can only reach this point with processSubDirs, since
                    // listFilesInDir returns regular files only.
                    if (toFile.isDirectory()) {
                        execDirDelete(toFile.getAbsolutePath());
                    } else {
                        execFileDelete(toFile.getAbsolutePath());
                    }
                    log.debug("SyncDir(): deleting " + toFile.getName() + " [delete missing]");
                }
            }
        }
        // Only source entries that are regular files are copied here; subdirectories are handled
        // in the recursion phase.
        if (addNewFiles || replaceOlderFiles) {
            FileInfo fromEntry;
            int index;
            for (Object fromInfoEntry : fromInfos) {
                fromEntry = (FileInfo) fromInfoEntry;
                index = -1;
                FileInfo toEntry = null;
                if (!fromEntry.isFile()) continue;
                for (int j = 0; j < toInfos.size(); j++) {
                    toEntry = (FileInfo) toInfos.get(j);
                    if (fromEntry.getName().equalsIgnoreCase(toEntry.getName())) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    if (addNewFiles) {
                        // A new file is created under the name the source uses.
                        String toName = toDir + File.separator + fromEntry.getName();
                        String fromName = fromEntry.getFullName();
                        execFileCopy(fromName, toName);
                        log.debug("SyncDir():  copy " + fromName + " to " + toName + " [add new]");
                    }
                } else if (replaceOlderFiles) {
                    // A file is replaced only when the source is newer by more than one second:
                    // source 5,000 and target 3,900 ms differ by 1,100 and it is copied, while
                    // target 4,000 gives exactly 1,000 and it is kept.
                    if (((fromEntry.getTimestamp() - toEntry.getTimestamp()) > 1000)) {
                        // The replacement keeps the target's existing name, so a case-only
                        // mismatch such as "Readme.TXT" against "readme.txt" keeps the target's
                        // spelling.
                        String toName = toEntry.getFullName();
                        String fromName = fromEntry.getFullName();
                        // The old target is deleted before the copy, so a failing copy leaves
                        // neither version in the target.
                        execFileDelete(toName);
                        execFileCopy(fromName, toName);
                        log.debug("SyncDir():  copy " + fromName + " to " + toName + " [update old] " + "target timestamp=" + new Date(toEntry.getTimestamp())
                                + " source timestamnp=" + new Date(fromEntry.getTimestamp()));
                    }
                }
            }
        }
        // Recursion walks only source subdirectories; target-only ones were already handled by the
        // delete phase.
        if (processSubDirs) {
            FileInfo fromDirInfo;
            int index;
            for (Object fromSubDir : fromDirs) {
                fromDirInfo = (FileInfo) fromSubDir;
                index = -1;
                for (int j = 0; j < toDirs.size(); j++) {
                    FileInfo toDirInfo = (FileInfo) toDirs.get(j);
                    if (fromDirInfo.getName().equalsIgnoreCase(toDirInfo.getName())) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    // A new subdirectory is not created when the target has a file with the same
                    // name, ignoring case, so a file never gets replaced by a directory.
                    boolean fFileWithSameName = false;
                    for (Object toInfoEntry : toInfos) {
                        FileInfo toInfoDir = (FileInfo) toInfoEntry;
                        if (toInfoDir.getName().equalsIgnoreCase(fromDirInfo.getName())) {
                            fFileWithSameName = true;
                            break;
                        }
                    }
                    if (addNewFiles && !fFileWithSameName) {
                        String dirNamePart = fromDirInfo.getName();
                        execDirCreate(toDir + File.separator + dirNamePart);
                        syncLocalDir(fromDir + File.separator + dirNamePart, toDir + File.separator + dirNamePart, addNewFiles, deleteMissingFiles,
                                replaceOlderFiles, processSubDirs);
                    }
                } else {
                    // An existing subdirectory is entered only when replacing or deleting is on;
                    // with addNewFiles alone, new files inside already existing subdirectories are
                    // not copied.
                    if (!replaceOlderFiles && !deleteMissingFiles) continue;
                    String dirNamePart = fromDirInfo.getName();
                    syncLocalDir(fromDir + File.separator + dirNamePart, toDir + File.separator + dirNamePart, addNewFiles, deleteMissingFiles,
                            replaceOlderFiles, processSubDirs);
                }
            }
        }
    }

    /**
     * Runs the same three phases as syncLocalDir, but one side's listing comes from the
     * RemoteAgent and each file moves through transferTo or transferFrom according to mode.
     */
    protected void syncRemoteDir(String mode, RemoteAgent remoteAgent, String fromDirName, String toDirName, boolean addNewFiles,
                                 boolean deleteMissingFiles, boolean replaceOlderFiles, boolean processSubDirs) throws SchedException, IOException {
        log.debug("syncRemoteDir():  sync source " + fromDirName + " with " + toDirName);
        // Both listings are FileInfo arrays that include subdirectories, whichever side they come
        // from.
        FileInfo[] fromDirFiles = mode.equals(LOCAL_MASTER) ? listFileInfosInDir(fromDirName) : remoteAgent.dirWithFileInfo(fromDirName);
        FileInfo[] toDirFiles = mode.equals(LOCAL_MASTER) ? remoteAgent.dirWithFileInfo(toDirName) : listFileInfosInDir(toDirName);
        File fromDir = new File(fromDirName);
        File toDir = new File(toDirName);
        ArrayList fromInfos = new ArrayList(fromDirFiles.length);
        ArrayList fromDirs = new ArrayList();
        for (FileInfo fromEntry : fromDirFiles) {
            fromInfos.add(fromEntry);
            if (fromEntry.isDirectory())
                fromDirs.add(fromEntry);
        }
        ArrayList toInfos = new ArrayList(toDirFiles.length);
        ArrayList toDirs = new ArrayList();
        for (FileInfo toEntry : toDirFiles) {
            toInfos.add(toEntry);
            if (toEntry.isDirectory())
                toDirs.add(toEntry);
        }
        // Entries are paired by name ignoring case; files missing from the source are deleted on
        // the target side, locally in REMOTE mode and through the agent in LOCAL mode.
        if (deleteMissingFiles) {
            for (FileInfo toFile : toDirFiles) {
                int index = -1;
                for (int j = 0; j < fromDirFiles.length; j++) {
                    FileInfo fromFile = fromDirFiles[j];
                    if (toFile.getName().equalsIgnoreCase(fromFile.getName())) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    if (toFile.isDirectory()) {
                        // Unlike files, a missing directory is removed only when processSubDirs is
                        // set, even though the listings always include directories.
                        if (processSubDirs) {
                            log.debug("syncRemoteDir(): deleting (" + (mode.equals(REMOTE_MASTER) ? LOCAL_MASTER : REMOTE_MASTER) + ") " + toFile.getName()
                                    + " [delete missing]");
                            if (mode.equals(REMOTE_MASTER)) {
                                execDirDelete(toFile.getFullName());
                            } else {
                                remoteAgent.deleteDir(toFile.getFullName());
                            }
                        }
                    } else {
                        log.debug("syncRemoteDir(): deleting (" + (mode.equals(REMOTE_MASTER) ? LOCAL_MASTER : REMOTE_MASTER) + ") " + toFile.getName()
                                + " [delete missing]");
                        if (mode.equals(REMOTE_MASTER)) {
                            execFileDelete(toFile.getFullName());
                        } else {
                            remoteAgent.deleteFile(toFile.getFullName());
                        }
                    }
                }
            }
        }
        if (addNewFiles || replaceOlderFiles) {
            FileInfo fromEntry;
            int index;
            for (Object fromInfoEntry : fromInfos) {
                fromEntry = (FileInfo) fromInfoEntry;
                index = -1;
                FileInfo toEntry = null;
                if (!fromEntry.isFile()) continue;
                for (int j = 0; j < toInfos.size(); j++) {
                    toEntry = (FileInfo) toInfos.get(j);
                    if (fromEntry.getName().equalsIgnoreCase(toEntry.getName())) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    if (addNewFiles) {
                        String toName = toDir + File.separator + fromEntry.getName();
                        String fromName = fromEntry.getFullName();
                        log.debug("syncRemoteDir():  copy (" + (mode.equals(REMOTE_MASTER) ? "REMOTE" : "LOCAL") + ") " + fromName + " to ("
                                + (mode.equals(REMOTE_MASTER) ? "LOCAL" : "REMOTE") + ") " + toName + " [add new]");
                        // REMOTE mode pulls the file from the agent to local disk and LOCAL mode
                        // pushes the local file to the agent; the target path is built from toDir
                        // and the source name.
                        if (mode.equals(REMOTE_MASTER)) {
                            transferFrom(remoteAgent, fromName, toName);
                        } else {
                            transferTo(remoteAgent, fromName, toName);
                        }
                    }
                } else if (replaceOlderFiles) {
                    // The same one-second rule as the local sync applies, using the timestamps
                    // from both FileInfo listings.
                    if (((fromEntry.getTimestamp() - toEntry.getTimestamp()) > 1000)) {
                        String toName = toEntry.getFullName();
                        String fromName = fromEntry.getFullName();
                        log.debug("syncRemoteDir():  copy (" + (mode.equals(REMOTE_MASTER) ? "REMOTE" : "LOCAL") + ") " + fromName + " to ("
                                + (mode.equals(REMOTE_MASTER) ? "LOCAL" : "REMOTE") + ") " + toName + " [update old] " + "target timestamp="
                                + new Date(toEntry.getTimestamp()) + " source timestamnp=" + new Date(fromEntry.getTimestamp()));
                        // The old target is deleted on its own side, through the agent in LOCAL
                        // mode or locally in REMOTE mode, before the transfer rewrites it.
                        if (mode.equals(LOCAL_MASTER)) {
                            remoteAgent.deleteFile(toName);
                            transferTo(remoteAgent, fromName, toName);
                        } else {
                            execFileDelete(toName);
                            transferFrom(remoteAgent, fromName, toName);
                        }
                    }
                }
            }
        }
        if (processSubDirs) {
            FileInfo fromDirInfo;
            int index;
            for (Object fromSubDir : fromDirs) {
                fromDirInfo = (FileInfo) fromSubDir;
                index = -1;
                for (int j = 0; j < toDirs.size(); j++) {
                    FileInfo toDirInfo = (FileInfo) toDirs.get(j);
                    if (fromDirInfo.getName().equalsIgnoreCase(toDirInfo.getName())) {
                        index = j;
                        break;
                    }
                }
                if (index == -1) {
                    // Missing subdirectories are created on the target side and synced recursively
                    // only with addNewFiles; unlike syncLocalDir, there is no check for a
                    // same-named target file.
                    if (addNewFiles) {
                        String dirNamePart = fromDirInfo.getName();
                        log.debug("syncRemoteDir():  verifying/creating (" + (mode.equals(REMOTE_MASTER) ? LOCAL_MASTER : REMOTE_MASTER) + ") " + toDir
                                + File.separator + dirNamePart + " [add new]");
                        if (mode.equals(REMOTE_MASTER)) {
                            execDirCreate(toDir + File.separator + dirNamePart);
                        } else {
                            remoteAgent.createDir(toDir + File.separator + dirNamePart);
                        }
                        syncRemoteDir(mode, remoteAgent, fromDir + File.separator + dirNamePart, toDir + File.separator + dirNamePart, addNewFiles,
                                deleteMissingFiles, replaceOlderFiles, processSubDirs);
                    }
                } else {
                    if (!replaceOlderFiles && !deleteMissingFiles) continue;
                    String dirNamePart = fromDirInfo.getName();
                    syncRemoteDir(mode, remoteAgent, fromDir + File.separator + dirNamePart, toDir + File.separator + dirNamePart, addNewFiles,
                            deleteMissingFiles, replaceOlderFiles, processSubDirs);
                }
            }
        }
    }

    /**
     * Sends a local file to the agent: it is zipped into a temporary file, which is streamed in
     * chunks of up to 65,536 bytes, each passed through StringUtil.encryptValue.
     */
    public void transferTo(RemoteAgent remoteAgent, String srcFile, String dstFile) throws SchedException {
        log.debug("transferFrom: start");
        log.debug("file : " + (srcFile == null ? "null" : srcFile));
        File tempFile = null;
        FileInputStream in = null;
        try {
            // Temporary files go to the JVM's default temp directory and are deleted both on
            // success and in the finally block.
            tempFile = File.createTempFile("24x7_", null);
            byte[] buffer = new byte[65536];
            boolean firstChunk = true;
            boolean sentFiles = true;
            // The archive holds just srcFile; the agent receives the zipped bytes, not the raw
            // file.
            ZipUtil.zip(tempFile.getCanonicalPath(), new String[]{srcFile});
            in = new FileInputStream(tempFile);
            BufferedInputStream bis = new BufferedInputStream(in, 65536);
            int read = bis.read(buffer, 0, 65536);
            // zero size file
            if (read == -1) {
                buffer = new byte[0];
                // An empty archive is announced with a single empty buffer and the flags shown,
                // and no closing call is made afterwards.
                remoteAgent.transferFileToAgent(dstFile, buffer, firstChunk, false, false);
                sentFiles = false;
            }
            while (read != -1) {
                // A short final read is trimmed to its exact length so no stale bytes are
                // encrypted; for example, a 150,000-byte archive read in full blocks goes out as
                // 65,536, 65,536 and 18,928 bytes.
                if (read < 65536) {
                    byte[] result = new byte[read];
                    System.arraycopy(buffer, 0, result, 0, read);
                    buffer = result;
                }
                // Only the first call carries firstChunk true; every later chunk passes false.
                remoteAgent.transferFileToAgent(dstFile, StringUtil.encryptValue(buffer), firstChunk, true, true);
                firstChunk = false;
                buffer = new byte[65536];
                read = bis.read(buffer, 0, 65536);
            }
            bis.close();
            in.close();
            tempFile.delete();
            // After at least one data chunk, a final call with a null buffer and firstChunk false
            // follows the last data call.
            if (sentFiles) {
                buffer = null;
                remoteAgent.transferFileToAgent(dstFile, buffer, false, true, true);
            }
        } catch (Exception t) {
            throw new SchedException(SchedException.AGENT_SERVER_ERROR, t.getMessage());
        } finally {
            // Closing again here covers the paths where an exception skipped the explicit closes.
            IOUtils.closeQuietly(in);
            if (tempFile != null) tempFile.delete();
        }
    }

    /**
     * Fetches a file from the agent as encrypted zipped chunks, rebuilds the archive in a
     * temporary file and unpacks it to dstFile, replacing whatever was there before.
     */
    public void transferFrom(RemoteAgent remoteAgent, String srcFile, String dstFile) throws SchedException {
        byte[] buffer;
        log.debug("transferFrom: start");
        log.debug("file : " + (srcFile == null ? "null" : srcFile));
        File tempFile = null;
        FileOutputStream out = null;
        try {
            File f = new File(dstFile);
            // The destination is cleared first: a file is deleted, and anything else goes through
            // deleteDirectory, which also removes a directory of that name with its contents.
            if (f.isFile()) {
                f.delete();
            } else {
                FileUtils.deleteDirectory(f);
            }
            tempFile = File.createTempFile("24x7_", null);
            out = new FileOutputStream(tempFile, false);
            // The first request passes true for its first flag and every later one false; a
            // zero-length array marks the end of the data.
            buffer = remoteAgent.transferFileFromAgent(srcFile, true, true, true);
            while (buffer.length > 0) {
                out.write(StringUtil.decryptValue(buffer));
                buffer = remoteAgent.transferFileFromAgent(srcFile, false, true, true);
            }
            out.flush();
            out.close();
            // An empty temporary file means nothing was sent, so it becomes the empty destination
            // file directly without unzipping.
            if (tempFile.length() > 0) {
                String[] filesExtracted = ZipUtil.unzip(tempFile.getCanonicalPath(), tempFile.getParentFile().getCanonicalPath());
                // The first path ZipUtil.unzip reports is taken as the transferred file; the unzip
                // writes next to the temporary file, in the temp directory.
                File dstFileName = new File(filesExtracted[0]);
                // A rename can fail across file systems, such as from the temp directory to
                // another disk, so the file is copied and the extracted one deleted instead.
                if (!dstFileName.renameTo(new File(dstFile))) {
                    FileUtils.copyFile(dstFileName, new File(dstFile));
                    dstFileName.delete();
                }
                tempFile.delete();
            } else {
                // file with zero size
                if (!tempFile.renameTo(new File(dstFile)))
                    FileUtils.copyFile(tempFile, new File(dstFile));
            }
        } catch (Exception t) {
            throw new SchedException(SchedException.AGENT_SERVER_ERROR, t.getMessage());
        } finally {
            IOUtils.closeQuietly(out);
            if (tempFile != null) tempFile.delete();
        }
    }


    /**
     * Wraps a File in a FileInfo for callers outside this class.
     */
    public FileInfo getFileInfo(File f) {
        return new FileInfo(f);
    }

    /**
     * Separator used by both compare methods to join the file names written into the result
     * buffers.
     */
    private String file_path_delimiter = ",";

}
