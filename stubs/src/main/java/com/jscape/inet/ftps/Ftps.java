package com.jscape.inet.ftps;

import com.jscape.inet.ftp.FtpException;
import com.jscape.inet.ftp.FtpFile;
import com.jscape.inet.ftp.FtpFileParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.util.KeyManagerUtils;

/**
 * Stand-in for the commercial FTP client library's (com.jscape.inet) FTPS client: an explicit
 * FTPS session (AUTH TLS, then PBSZ 0 and PROT P after login) over commons-net FTPSClient.
 */
public class Ftps {
    private final String host;
    private final String user;
    private final String password;
    private int port = 21;
    private final FTPSClient client = new FTPSClient(false);

    public Ftps(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setClientCertificates(String keyStore, String keyStorePassword) throws FtpException {
        try {
            client.setKeyManager(KeyManagerUtils.createClientKeyManager(new File(keyStore), keyStorePassword));
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void connect() throws FtpException {
        try {
            client.connect(host, port);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        check(FTPReply.isPositiveCompletion(client.getReplyCode()));
    }

    public void login() throws FtpException {
        try {
            check(client.login(user, password));
            client.execPBSZ(0);
            client.execPROT("P");
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setPassive(boolean passive) {
        if (passive) {
            client.enterLocalPassiveMode();
        } else {
            client.enterLocalActiveMode();
        }
    }

    public void disconnect() throws FtpException {
        try {
            client.disconnect();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public boolean isConnected() {
        return client.isConnected();
    }

    public int getResponseCode() {
        return client.getReplyCode();
    }

    public String readResponse() {
        return client.getReplyString();
    }

    /**
     * Sends FEAT and returns the lines of the reply.
     */
    public Enumeration getFeatures() throws FtpException {
        try {
            client.features();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return new Vector(Arrays.asList(client.getReplyStrings())).elements();
    }

    public String issueCommand(String command) throws FtpException {
        try {
            client.sendCommand(command);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        check(!FTPReply.isNegativeTransient(client.getReplyCode())
                && !FTPReply.isNegativePermanent(client.getReplyCode()));
        return client.getReplyString();
    }

    public void setAscii() throws FtpException {
        try {
            check(client.setFileType(FTP.ASCII_FILE_TYPE));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setBinary() throws FtpException {
        try {
            check(client.setFileType(FTP.BINARY_FILE_TYPE));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setDir(String dir) throws FtpException {
        try {
            check(client.changeWorkingDirectory(dir));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setDirUp() throws FtpException {
        try {
            check(client.changeToParentDirectory());
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public String getDir() throws FtpException {
        try {
            String dir = client.printWorkingDirectory();
            check(dir != null);
            return dir;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void makeDir(String dir) throws FtpException {
        try {
            check(client.makeDirectory(dir));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void deleteDir(String dir) throws FtpException {
        try {
            check(client.removeDirectory(dir));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * With recursive set, the directory's files and subdirectories are removed first.
     */
    public void deleteDir(String dir, boolean recursive) throws FtpException {
        if (recursive) {
            try {
                FTPFile[] files = client.listFiles(dir);
                for (FTPFile f : files) {
                    String name = f.getName();
                    if (name.equals(".") || name.equals("..")) {
                        continue;
                    }
                    if (f.isDirectory()) {
                        deleteDir(dir + "/" + name, true);
                    } else {
                        deleteFile(dir + "/" + name);
                    }
                }
            } catch (IOException e) {
                throw new FtpException(e.getMessage(), e);
            }
        }
        deleteDir(dir);
    }

    public void deleteFile(String file) throws FtpException {
        try {
            check(client.deleteFile(file));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void renameFile(String from, String to) throws FtpException {
        try {
            check(client.rename(from, to));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void upload(String localFile, String remoteFile, boolean append) throws FtpException {
        try (InputStream in = new FileInputStream(localFile)) {
            check(append ? client.appendFile(remoteFile, in) : client.storeFile(remoteFile, in));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void download(String localFile, String remoteFile) throws FtpException {
        try (OutputStream out = new FileOutputStream(localFile)) {
            check(client.retrieveFile(remoteFile, out));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Fetches the remote file from the offset on and appends it to the local file.
     */
    public void resumeDownload(String localFile, String remoteFile, long offset) throws FtpException {
        try (OutputStream out = new FileOutputStream(localFile, true)) {
            client.setRestartOffset(offset);
            check(client.retrieveFile(remoteFile, out));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            client.setRestartOffset(0);
        }
    }

    public long getFilesize(String remoteFile) throws FtpException {
        try {
            String size = client.getSize(remoteFile);
            check(size != null);
            return Long.parseLong(size.trim());
        } catch (IOException | NumberFormatException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public Date getFileTimestamp(String remoteFile) throws FtpException {
        try {
            Calendar c = client.mdtmCalendar(remoteFile);
            check(c != null);
            return c.getTime();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void setFileTimestamp(String remoteFile, Date date) throws FtpException {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            check(client.setModificationTime(remoteFile, format.format(date)));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public Enumeration getDirListing() throws FtpException {
        try {
            Vector list = new Vector();
            for (FTPFile f : client.listFiles()) {
                if (f != null) {
                    list.add(new FtpFile(f));
                }
            }
            return list.elements();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public FtpFileParser getFtpFileParser() {
        return new FtpFileParser();
    }

    private void check(boolean ok) throws FtpException {
        if (!ok) {
            throw new FtpException(client.getReplyString());
        }
    }
}
