package com.jscape.inet.ftp;

import java.text.ParseException;
import java.util.Date;

/**
 * Stand-in for the commercial FTP client library's (com.jscape.inet) listing parser: gives the
 * date commons-net read from the listing line.
 */
public class FtpFileParser {

    public Date getDateTime(FtpFile file) throws ParseException {
        if (file.getFTPFile().getTimestamp() == null) {
            throw new ParseException(file.getFTPFile().getRawListing(), 0);
        }
        return file.getFTPFile().getTimestamp().getTime();
    }
}
