/*
 * Stands in for the SNTP message class of the sntpjc SNTP client (not served on Maven Central):
 * the members TimeUtil calls, handing on to commons-net's NTP packet (org.apache.commons.net.ntp).
 */
package com.google.code.sntpjc;

import java.net.DatagramPacket;

import org.apache.commons.net.ntp.NtpV3Impl;
import org.apache.commons.net.ntp.NtpV3Packet;

public class SntpMessage {
    private final NtpV3Impl packet = new NtpV3Impl();

    /** A client request (mode 3, version 3). */
    public SntpMessage() {
        packet.setMode(NtpV3Packet.MODE_CLIENT);
        packet.setVersion(NtpV3Packet.VERSION_3);
    }

    /** Reads a 48-byte SNTP message received from a server. */
    public static SntpMessage valueOf(byte[] data) {
        SntpMessage msg = new SntpMessage();
        msg.packet.setDatagramPacket(new DatagramPacket(data, data.length));
        return msg;
    }

    public void setTransmitTimestamp(Timestamp timestamp) {
        packet.setTransmitTime(timestamp.getTimeStamp());
    }

    public Timestamp getReceiveTimestamp() {
        return new Timestamp(packet.getReceiveTimeStamp());
    }

    /** The 48 bytes of the message as sent on the wire. */
    public byte[] getByteArray() {
        return packet.getDatagramPacket().getData();
    }
}
