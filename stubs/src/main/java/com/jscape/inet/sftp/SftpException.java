package com.jscape.inet.sftp;

/**
 * Stand-in for the commercial SSH client library's (com.jscape.inet) SFTP error.
 */
public class SftpException extends Exception {

    public SftpException(String message, Throwable cause) {
        super(message, cause);
    }
}
