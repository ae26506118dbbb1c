package com.jscape.inet.sftp;

import com.jcraft.jsch.ChannelSftp;

/**
 * Stand-in for the commercial SSH client library's (com.jscape.inet) SFTP directory entry:
 * wraps a jsch listing entry. Owner and group are read from the entry's long listing line.
 */
public class SftpFile {
    private final ChannelSftp channel;
    private final String dir;
    private final ChannelSftp.LsEntry entry;

    /**
     * Kind of entry, coded as the Unix directory entry types: 4 directory, 8 regular file,
     * 10 link, 0 other.
     */
    public static class Type {
        private final int code;

        Type(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Path a link points to.
     */
    public static class LinkTarget {
        private final String path;

        LinkTarget(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }

    SftpFile(ChannelSftp channel, String dir, ChannelSftp.LsEntry entry) {
        this.channel = channel;
        this.dir = dir;
        this.entry = entry;
    }

    public String getFilename() {
        return entry.getFilename();
    }

    public long getFilesize() {
        return entry.getAttrs().getSize();
    }

    public String getOwner() {
        return longnameField(2, Integer.toString(entry.getAttrs().getUId()));
    }

    public String getGroup() {
        return longnameField(3, Integer.toString(entry.getAttrs().getGId()));
    }

    public boolean isDirectory() {
        return entry.getAttrs().isDir();
    }

    public long getModificationTime() throws SftpException {
        return entry.getAttrs().getMTime() * 1000L;
    }

    public Type getType() throws SftpException {
        if (entry.getAttrs().isLink()) {
            return new Type(10);
        } else if (entry.getAttrs().isDir()) {
            return new Type(4);
        } else if (entry.getAttrs().isReg()) {
            return new Type(8);
        }
        return new Type(0);
    }

    public LinkTarget getLinkTarget() throws SftpException {
        try {
            return new LinkTarget(channel.readlink(dir + "/" + entry.getFilename()));
        } catch (com.jcraft.jsch.SftpException e) {
            throw new SftpException(e.getMessage(), e);
        }
    }

    private String longnameField(int index, String otherwise) {
        String longname = entry.getLongname();
        if (longname != null) {
            String[] fields = longname.trim().split("\\s+");
            if (fields.length > index) {
                return fields[index];
            }
        }
        return otherwise;
    }
}
