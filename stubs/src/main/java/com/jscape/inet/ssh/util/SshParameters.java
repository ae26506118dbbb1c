package com.jscape.inet.ssh.util;

/**
 * Stand-in for the commercial SSH client library's (com.jscape.inet) connection settings: host,
 * user and password, on the SSH port 22.
 */
public class SshParameters {
    private final String host;
    private final String user;
    private final String password;

    public SshParameters(String host, String user, String password) {
        this.host = host;
        this.user = user;
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return 22;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }
}
