package com.jscape.inet.ftp;

import org.apache.commons.net.ftp.FTPFile;

/**
 * Stand-in for the commercial FTP client library's (com.jscape.inet) directory entry: wraps a
 * commons-net FTPFile.
 */
public class FtpFile {
    private final FTPFile file;

    public FtpFile(FTPFile file) {
        this.file = file;
    }

    FTPFile getFTPFile() {
        return file;
    }

    public String getFilename() {
        return file.getName();
    }

    public long getFilesize() {
        return file.getSize();
    }

    public String getOwner() {
        return file.getUser();
    }

    public String getGroup() {
        return file.getGroup();
    }

    public String getLinkTarget() {
        return file.getLink();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean isLink() {
        return file.isSymbolicLink();
    }
}
