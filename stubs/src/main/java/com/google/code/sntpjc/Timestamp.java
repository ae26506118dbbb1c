/*
 * Stands in for the timestamp class of the sntpjc SNTP client (not served on Maven Central): the
 * members TimeUtil calls, handing on to commons-net's org.apache.commons.net.ntp.TimeStamp.
 */
package com.google.code.sntpjc;

import org.apache.commons.net.ntp.TimeStamp;

public class Timestamp {
    private final TimeStamp timeStamp;

    /** An NTP timestamp for the given Java time in milliseconds. */
    public Timestamp(long millis) {
        this(TimeStamp.getNtpTime(millis));
    }

    Timestamp(TimeStamp timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** Seconds since 1970-01-01 UTC. */
    public long getUnixTimestamp() {
        return timeStamp.getTime() / 1000;
    }

    TimeStamp getTimeStamp() {
        return timeStamp;
    }
}
