/*
 * FTP listing parser that treats each line from the server as one entry and keeps it unchanged as
 * the raw listing, so ZosMainframeJobRunner can read JES job status lines itself.
 */
package com.allelia.jscheduler.business.runner;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileEntryParser;
import org.apache.log4j.Logger;

public class ZosFtpFileEntryParser implements FTPFileEntryParser {

    private static Logger log = Logger.getLogger(ZosFtpFileEntryParser.class);

    /**
     * Only the raw listing is filled; name, size and type stay unset.
     */
    public FTPFile parseFTPEntry(String listEntry) {
        //entry is already parsed
        FTPFile entry = new FTPFile();
        entry.setRawListing(listEntry);
        return entry;
    }

    public String readNextEntry(BufferedReader reader) throws IOException {
        return reader.readLine();
    }

    public List preParse(List list) {
        return list;
    }
}
