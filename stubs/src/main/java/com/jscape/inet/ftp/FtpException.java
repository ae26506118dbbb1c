package com.jscape.inet.ftp;

/**
 * Stand-in for the commercial FTP client library's (com.jscape.inet) FTP error: a failed FTP or
 * FTPS command.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
