/*
 * Serves the agent side of remote calls. It hands out runtime job IDs that increase and are
 * persisted through settings, and it runs job definitions (plain or as encrypted raw data) through
 * the business job executor, writing start and finish log records. It also authenticates users,
 * compares license keys and offers file operations on the agent's file system. Files move in
 * chunks: uploads are written per call, optionally staged in a temporary archive that a final call
 * without data extracts. Downloads are read up to 65536 bytes per call from a stream kept in a map
 * under the normalized file name, so callers must begin with a first-chunk call and keep calling
 * until a short or empty chunk arrives.
 */
package com.allelia.jscheduler.business.agent.remote;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.license.LicenseChecker;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.FileInfo;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.common.util.ZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/** 
  * <p> Remote Agent implementation.
  */
public class RemoteAgentImpl implements RemoteAgent
{
    private static Logger          log      = Logger.getLogger(RemoteAgentImpl.class);

    private BusinessInternal       business;
    /**
     * Last runtime ID handed out, starting at 0; it is the base for the next ID when the settings
     * cannot be read.
     */
    private JID                    nextId;
    // Transfer state per file name, as one instance serves the calls of all clients
    private Map<String, FileInputStream> ftStreams   = new ConcurrentHashMap<String, FileInputStream>();
    /**
     * Temporary archive receiving zipped upload chunks, keyed by normalized target path, from the
     * first chunk until the extraction call removes it.
     */
    private Map<String, File>            ftFiles     = new ConcurrentHashMap<String, File>();
    /**
     * Temporary zip built for a zipped download, kept so closeFtStream can delete it once its
     * stream is closed.
     */
    private Map<String, File>            ftTempFiles = new ConcurrentHashMap<String, File>();

    public RemoteAgentImpl(BusinessInternal business)
    {
        this.business = business;
        this.nextId = new JID(0L);
    }

    @Override
    public JID getRuntimeJobId()
    {
        try
        {
            // Reads the last persisted ID, advances it with JID.nextId and stores it back, so IDs
            // keep increasing across restarts; a missing stored value starts the sequence from 0,
            // making the first ID the successor of 0.
            Settings settings = business.getSettings();
            nextId = settings.getLastRuntimeJobID();
            if (nextId == null) { nextId = new JID(0L); }
            nextId = JID.nextId(nextId);
            settings.setLastRuntimeJobID(nextId);
        }
        catch (Exception e)
        {
            log.debug("Exception in RemoteAgentImpl.getRuntimeJobId: " + e.getMessage());
            // If the settings fail, the sequence continues from the in-memory value and the new ID
            // is not persisted.
            nextId = JID.nextId(nextId);
            log.debug("Exception in RemoteAgentImpl.getRuntimeJobId: nextId reset to 0");
        }

        return nextId;
    }

    @Override
    public void executeJob(JID runtimeId, JobProperties jp, TriggeringItem ti) throws SchedException
    {
        try
        {
            log.debug("Starting job="+jp.getName()+", runtime id="+runtimeId);
            LogRecord startLog = new LogRecord(jp, LogRecord.INFO_TYPE, Resources.get(LogRecord.REMOTE_JOB_STARTED_CODE));
            business.getLogger().addLogRecord(startLog);
            business.getLinkMapper().mapTextLinksToIdLinks(jp);
            // The queue ID is set to the runtime ID, and the last error is cleared so that any
            // error text left after execution comes from this run only.
            jp.setQueueId(runtimeId);
            jp.setLastError("");
            boolean success = business.getJobExecutor().execute(null, runtimeId, null, jp, JobExecutor.REMOTE_MODE, ti);
            String lastError = jp.getLastError();
            if(lastError == null) {
                lastError = "";
            }
            // A run counts as failed when the executor returns false or when it returns true but
            // leaves non-empty error text; a null error is treated as empty.
            success = success && lastError.equals("");
            if(!success) {
                log.debug("Error occurred while running job="+jp.getName()+", runtime id="+runtimeId);
                log.debug("job="+jp.getName()+", runtime id="+runtimeId+", last error="+lastError);
                throw new SchedException(SchedException.REMOTE_JOB_ERROR, lastError);
            }
            LogRecord endLog   = new LogRecord(jp, LogRecord.INFO_TYPE, Resources.get(LogRecord.REMOTE_JOB_FINISHED_CODE));
            business.getLogger().addLogRecord(endLog);
            log.debug("Completed job="+jp.getName()+", runtime id="+runtimeId);
        }
        catch(Exception e) {
            // Every exception lands here, including the SchedException thrown above and failures
            // while logging. Each is rewrapped as REMOTE_JOB_ERROR with its message, which is also
            // stored as the job's last error.
            jp.setLastError(e.getMessage());
            throw new SchedException(SchedException.REMOTE_JOB_ERROR, e.getMessage());
        }
    }

    @Override
    public void executeJob(JID runtimeId, byte[] rawData, TriggeringItem ti) throws SchedException
    {
        JobProperties jp = new JobProperties();
        try
        {
            // The raw bytes are decrypted into text before parsing; an IOException from parsing is
            // reported as INVALID_JOB_DEFINITION and the job is not run.
            jp.setFromRawData(StringUtil.decryptValue(rawData));
        }
        catch (IOException io)
        {
            throw new SchedException(SchedException.INVALID_JOB_DEFINITION, io);
        }
        this.executeJob(runtimeId, jp, ti);
    }

    @Override
    public void killJob(JID jid) throws RemoteException
    {
        business.getJobExecutor().kill(jid);
    }

    @Override
    public boolean testConnection(String name, String pwd) throws SchedException
    {
        log.debug("Authenticating user "+(name==null?"[NULL]":name));
        return business.getSecurityService().authNativeUser(name, pwd);
    }
    
    @Override
    public boolean testConnection(String name, String pwd, boolean cipher) throws RemoteException, SchedException
    {
        // With cipher set, both name and password arrive encrypted and are decrypted before the
        // same native-user check as the two-argument form.
        if(cipher) {
            try {
                name = StringUtil.decryptValue(name);
                pwd  = StringUtil.decryptValue(pwd);
            } catch (UnsupportedEncodingException e) {
                log.error("User authentication failed", e);
                throw new SchedException(SchedException.CONNECTION_FAILED, e);
            }
        }
        return testConnection(name, pwd);
    }

    @Override
    public int runnerCount() throws RemoteException
    {
        return business.getJobExecutor().runnerCount();
    }
    
    @Override
    public boolean checkLicense(String licenseKey) throws RemoteException {
        LicenseChecker licenseChecker = business.getLicenseManager();
        String licenseCode = licenseChecker.getSerialNumber();
        
        // A missing key on either side passes the check.
        if (licenseKey == null || licenseCode == null) { return true; }
        
        // A key failing serial validation is rejected before site licenses are considered.
        if (!licenseChecker.checkSerial(licenseKey)){
            log.debug("ERROR: Invalid license key!");
            return false;
        }

        // A site license on either side allows equal keys. Otherwise a key equal to this agent's
        // own serial is rejected as non-unique, and any other valid key passes.
        if (licenseChecker.isSiteLicense(licenseKey) || licenseChecker.isSiteLicense(licenseCode)) {
            return true;
        }
        
        if (licenseKey.equals(licenseCode)) {
            log.debug("ERROR: Non-unique license key!");
            return false;
        }
        
        return true;
    }
    
    @Override
    public int transferFileToAgent(String fileName, byte[] data, boolean firstChunk, boolean encrypt, boolean unZip) throws RemoteException, SchedException {
        log.debug("transferFileToAgent: start");
        log.debug("file : " + (fileName==null?"null":fileName) + " : data " + (data==null?"null":"not null"));
        if(fileName!=null) {
            fileName = normalizePath(fileName);
        }

        OutputStream fos = null;
        int size = -1;
        File file = new File(fileName);
        try {
            // On the first chunk any existing file or directory at the target is removed, so new
            // data is never appended to old content.
            if (firstChunk) {// remove any existing target
                if (file.exists()) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        FileUtils.deleteDirectory(file);
                    }
                }
            } else if (data == null && unZip) {
                // no more data: extract the received archive next to the target
                if (file.exists())
                    file.delete();
                // A later call with no data and unZip set ends a zipped upload: the staged archive
                // is taken out of the map, extracted into the target's parent directory, deleted,
                // and 0 is returned.
                File ftFile = ftFiles.remove(fileName);
                ZipUtil.unzip(ftFile.getCanonicalPath(), file.getParentFile().getCanonicalPath());
                ftFile.delete();
                return 0;
            }
            
            if(encrypt) {
                // Decryption runs on each chunk on its own, so every chunk must have been
                // encrypted separately by the sender.
                data = StringUtil.decryptValue(data);
            }

            // Zipped uploads append to a temporary file created on the first chunk. Plain uploads
            // write the target directly, truncating on the first chunk and appending on later
            // ones.
            if (unZip) {
                if (firstChunk) {
                    ftFiles.put(fileName, File.createTempFile("24x7_", null));
                }
                fos = new FileOutputStream(ftFiles.get(fileName), true);
            } else {
                fos = new FileOutputStream(file, !firstChunk);
            }

            fos.write(data);
            // The returned size is the length after decryption, which can differ from the length
            // sent.
            size = data.length;
            return size;
        } catch (IOException e) {
            log.error("I/O Error", e);
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        } finally {
            // The output stream is closed after every call; between upload calls only the
            // temporary file is remembered, not an open stream.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    log.debug(e);
                }
                fos = null;
            }
        }
    }

    @Override
    public byte[] transferFileFromAgent(String fileName, boolean first, boolean encrypt, boolean zip) throws RemoteException, SchedException {
        log.debug("transferFileFromAgent: start");
        log.debug("file : " + (fileName==null?"null":fileName));
        
        try {
            if(fileName!=null) {
                fileName = normalizePath(fileName);
            }
            
            if (first) {
                // A first call drops any stream left from an earlier transfer of the same name
                // before opening a new one.
                closeFtStream(fileName);
                File ftFile = null;
                // File.length returns 0 both for empty and for missing files. Such files skip
                // encryption and zipping; a missing file then fails when the stream is opened.
                if (new File(fileName).length() == 0) {
                    encrypt = false;
                    zip = false;
                }
                // With zip, the file is packed into a temporary archive recorded in ftTempFiles,
                // and the archive is streamed instead of the file.
                if (zip) {
                    ftFile = File.createTempFile("24x7_", null);
                    this.ftTempFiles.put(fileName, ftFile);
                    ZipUtil.zip(ftFile.getCanonicalPath(), new String[]{fileName});
                } else {
                    ftFile = new File(fileName);
                }
                this.ftStreams.put(fileName, new FileInputStream(ftFile));
            } else if (!this.ftStreams.containsKey(fileName)){
                // A later call with no open stream, for example after the last chunk was already
                // sent, returns an empty array.
                return new byte[0];
            }
            FileInputStream ftStream = this.ftStreams.get(fileName);
            
            byte [] byteArray = new byte[65536];
            
            // Each call returns at most 65536 bytes.
            int size = ftStream.read(byteArray, 0, 65536);
            if (size == -1) {
                byteArray = new byte[0];
                ftStream.close();
                // When zip is passed again on the final call, closeFtStream runs while the stream
                // is still mapped, which lets it delete the temporary archive.
                if (zip) { closeFtStream(fileName); }
                this.ftStreams.remove(fileName);
            } else if (size < 65536){
                byte[] bytes2 = new byte[size];
                System.arraycopy(byteArray, 0, bytes2, 0, size);
                byteArray = bytes2;
                ftStream.close();
                if (zip) { closeFtStream(fileName); }
                this.ftStreams.remove(fileName);
            }
            
            // Encryption is applied to each chunk separately after trimming, mirroring the
            // per-chunk decryption on upload.
            return encrypt? StringUtil.encryptValue(byteArray) : byteArray;
        } catch (IOException e) {
            log.error("I/O Error", e);
            // On I/O failure the stream and any temporary archive for this name are released, so
            // the next transfer must start again with a first call.
            closeFtStream(fileName);
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    @Override
    public String[] dir(String dirName) throws RemoteException, SchedException {
        return new JavaScriptCommand().execDirEx(normalizePath(dirName), true);
    }

    @Override
    public boolean isDir(String dirName) throws RemoteException, SchedException {
        return new JavaScriptCommand().execDirExists(normalizePath(dirName));
    }
    
    @Override
    public FileInfo[] dirWithFileInfo(String dirPath) throws RemoteException, SchedException {
        
        dirPath = normalizePath(dirPath);
        log.debug("dirWithFileInfo(): path " + dirPath);
        
        try {
            File dir = new File(dirPath);
            // A missing path yields an empty array rather than an error.
            if(!dir.exists()) {
                log.debug("dirWithFileInfo():  path not found");
                return new FileInfo[0];
            }
            
            // File.list returns null when the path is not a directory; the resulting exception is
            // caught below and reported as INPUT_OUTPUT_ERROR.
            String[] fileNames = dir.list();
            if(fileNames.length == 0) {
                return new FileInfo[0];
            }
            
            JavaScriptCommand jsc = new JavaScriptCommand();
            ArrayList<FileInfo>  fileInfoList = new ArrayList<FileInfo>();
            for(String name : fileNames) {
                // Each entry's path is the normalized directory, the separator and the entry name.
                fileInfoList.add(jsc.getFileInfo(new File(dirPath + File.separator + name)));
            }
            FileInfo[] result = fileInfoList.toArray(new FileInfo[0]);
            
            log.debug("dirWithFileInfo(): " + ((result==null)?"null":Integer.toString(result.length)) + " items found");
        
            return result;
        } catch (Exception e) {
            log.error("I/O Error", e);
            throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, e);
        }
    }

    @Override
    public void deleteFile(String fileName) throws RemoteException, SchedException {
        JavaScriptCommand jsc = new JavaScriptCommand();
        jsc.execFileDelete(normalizePath(fileName));
    }

    @Override
    public void deleteDir(String dirName) throws RemoteException, SchedException {
        JavaScriptCommand jsc = new JavaScriptCommand();
        jsc.execDirDelete(normalizePath(dirName));
    }

    @Override
    public void createDir(String newDirName) throws RemoteException, SchedException
    {
        JavaScriptCommand jsc = new JavaScriptCommand();
        jsc.execDirCreate(normalizePath(newDirName));
    }

    private void closeFtStream(String fileName) {
        // Both map entries for the name are removed. The temporary archive is deleted only when a
        // stream was still registered, so for a name without a stream this just drops any
        // temp-file entry.
        FileInputStream ftStream = ftStreams.remove(fileName);
        File ftTempFile = ftTempFiles.remove(fileName);
        if (ftStream != null) {
            try {
                ftStream.close();
            } catch (IOException e) {
                log.debug(e);
            }
            if (ftTempFile != null) { ftTempFile.delete(); }
        }
    }

    private String normalizePath(String path) {
        // Backslashes and forward slashes both become File.separator, so "a/b\c" becomes "a\b\c"
        // on Windows and "a/b/c" elsewhere.
        return StringUtil.replaceAll(StringUtil.replaceAll(path, "\\", File.separator), "/", File.separator);
    }
}
