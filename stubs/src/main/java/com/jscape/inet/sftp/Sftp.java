package com.jscape.inet.sftp;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jscape.inet.ssh.util.SshParameters;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stand-in for the commercial SSH client library's (com.jscape.inet) SFTP client, over jsch's
 * ChannelSftp. The settings carry no host key, so the server's key is accepted as SSH clients do
 * for a host met the first time. Transfers are always binary.
 */
public class Sftp {
    private final SshParameters params;
    private Session session;
    private ChannelSftp channel;

    public Sftp(SshParameters params) {
        this.params = params;
    }

    public void connect() throws SftpException {
        try {
            session = new JSch().getSession(params.getUser(), params.getHost(), params.getPort());
            session.setPassword(params.getPassword());
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect();
            channel = (ChannelSftp) session.openChannel("sftp");
            channel.connect();
        } catch (JSchException e) {
            disconnect();
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void disconnect() {
        if (channel != null) {
            channel.disconnect();
        }
        if (session != null) {
            session.disconnect();
        }
    }

    public boolean isConnected() {
        return channel != null && channel.isConnected();
    }

    public void setBinary() {
    }

    /**
     * Has an empty body, so the mode stays binary, unlike the library's Sftp, where this method
     * switches transfers to ASCII mode.
     */
    public void setAscii() {
    }

    public void setDir(String dir) throws SftpException {
        try {
            channel.cd(dir);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void setDirUp() throws SftpException {
        setDir("..");
    }

    public String getDir() throws SftpException {
        try {
            return channel.pwd();
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public Enumeration getDirListing() throws SftpException {
        try {
            String dir = channel.pwd();
            Vector list = new Vector();
            for (Object entry : channel.ls(".")) {
                list.add(new SftpFile(channel, dir, (ChannelSftp.LsEntry) entry));
            }
            return list.elements();
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public Date getFileTimestamp(String remoteFile) throws SftpException {
        try {
            return new Date(channel.stat(remoteFile).getMTime() * 1000L);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public long getFilesize(String remoteFile) throws SftpException {
        try {
            return channel.stat(remoteFile).getSize();
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void upload(String localFile, String remoteFile, boolean append) throws SftpException {
        try {
            channel.put(localFile, remoteFile, append ? ChannelSftp.APPEND : ChannelSftp.OVERWRITE);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void download(String localFile, String remoteFile) throws SftpException {
        try {
            channel.get(remoteFile, localFile);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * Fetches the remote file from the offset on and appends it to the local file.
     */
    public void resumeDownload(String localFile, String remoteFile, long offset) throws SftpException {
        try (OutputStream out = new FileOutputStream(localFile, true)) {
            channel.get(remoteFile, out, null, ChannelSftp.RESUME, offset);
        } catch (com.jcraft.jsch.SftpException | IOException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void renameFile(String from, String to) throws SftpException {
        try {
            channel.rename(from, to);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void deleteFile(String remoteFile) throws SftpException {
        try {
            channel.rm(remoteFile);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void makeDir(String dir) throws SftpException {
        try {
            channel.mkdir(dir);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    public void deleteDir(String dir) throws SftpException {
        try {
            channel.rmdir(dir);
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    /**
     * With recursive set, the directory's files and subdirectories are removed first.
     */
    public void deleteDir(String dir, boolean recursive) throws SftpException {
        if (recursive) {
            try {
                for (Object o : channel.ls(dir)) {
                    ChannelSftp.LsEntry entry = (ChannelSftp.LsEntry) o;
                    String name = entry.getFilename();
                    if (name.equals(".") || name.equals("..")) {
                        continue;
                    }
                    if (entry.getAttrs().isDir()) {
                        deleteDir(dir + "/" + name, true);
                    } else {
                        channel.rm(dir + "/" + name);
                    }
                }
            } catch (com.jcraft.jsch.SftpException e) {
                throw new SftpException(e.getMessage(), e);
            }
        }
        deleteDir(dir);
    }
}
