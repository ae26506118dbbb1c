/*
 * Gets the current time from network servers, finds differences between dates, and measures
 * elapsed time. atomicTime sends one SNTP request over UDP and can also set the local clock from
 * the reply. hostTime reads a daytime-protocol line over TCP and parses whichever of three layouts
 * it finds. dateTimeDiff, timeDiff and dateDiff check their arguments for null, and timeDiff and
 * dateDiff first normalize fields. All three then share diffDate. timer reads a static start time
 * that only the constructor sets.
 */
package com.allelia.jscheduler.common.util;

import com.google.code.sntpjc.SntpMessage;
import com.google.code.sntpjc.Timestamp;
import com.allelia.jscheduler.ui.misc.BrowserControl;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.net.daytime.DaytimeTCPClient;

public class TimeUtil {

	public static final String ATOMICTIME_SERVER = "tmc.edu";
	/**
	 * Socket read timeout in milliseconds, used by both network lookups.
	 */
	public static int TIMEOUT = 6000;
	private static final String WIN_SYSTEM_DATE_SET = "cmd /C date ";
	private static final String WIN_SYSTEM_TIME_SET = "cmd /C time ";
	private static final String UNIX_SYSTEM_TIME_SET = "date -s ";

	public static int RETRIES = 3;

	// Set when an instance is created; used by the timer implementation
	private static Long startTimeInMillis;

	public TimeUtil() {
		// Overwrites the shared start time on each construction, so timer measures from the most
		// recent instance.
		startTimeInMillis = System.currentTimeMillis();
	}

	public static Date atomicTime(String server, boolean todo) throws Exception {
		DatagramSocket socket = null;

		try {
			if (server == null) {
				throw new Exception("It's necessary to set [server] parameter");
			}

			InetAddress address = InetAddress.getByName(server);

			// Send request
			socket = new DatagramSocket();
			socket.setSoTimeout(TIMEOUT);

			// Create message application
			SntpMessage msg = new SntpMessage();
			// The transmit timestamp marks the request with the local send time.
			msg.setTransmitTimestamp(new Timestamp(System.currentTimeMillis()));

			// Create packets (48-byte SNTP message, port 123)
			DatagramPacket datagramPacket = new DatagramPacket(msg.getByteArray(), 48, address,
					123);

			// Port 123 is the NTP port; 48 bytes is the basic SNTP message length.
			socket.send(datagramPacket);

			byte[] buf = new byte[48];
			DatagramPacket packet = new DatagramPacket(buf, buf.length);

			// Get response
			socket.receive(packet);

			// Process response
			SntpMessage msgResponse = SntpMessage.valueOf(packet.getData());

			Date date = null;
			long ntpTime = msgResponse.getReceiveTimestamp().getUnixTimestamp();
			// The receive timestamp is treated as seconds since 1970, so a value of 2 becomes 2000
			// ms.
			date = new Date(ntpTime * 1000);

			System.out.println(System.currentTimeMillis());
			System.out.println(msgResponse.getReceiveTimestamp().getUnixTimestamp());

			// Format
			DateFormat dtDate = new SimpleDateFormat("yyyy/MM/dd");
			DateFormat dtTime = new SimpleDateFormat("HH:mm:ss");
			if (todo) {
				// Format date and time
				String sDate = dtDate.format(date);
				String sTime = dtTime.format(date);

				if (BrowserControl.isWindowsPlatform()) {
					Runtime.getRuntime().exec(WIN_SYSTEM_DATE_SET + sDate);
					Runtime.getRuntime().exec(WIN_SYSTEM_TIME_SET + sTime);
				} else if (BrowserControl.isPosix()) {
					Runtime.getRuntime().exec(UNIX_SYSTEM_TIME_SET + "\"" + sDate + " " + sTime + "\"");
				}
			}
			return date;
		} catch (Exception ex) {
			// Failures are rethrown with a method-named message prefix, and the original stack
			// trace is kept.
			Exception ex2 = new Exception(
					"An exception occurred in [TimeUtils.atomicTime] method. " + ex.getLocalizedMessage());
			ex2.setStackTrace(ex.getStackTrace());
			throw ex2;
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
	}

	public static Date hostTime(String server) throws Exception {
		try {
			DaytimeTCPClient d = new DaytimeTCPClient();
			d.connect(server, 13);
			// The timeout is set after connecting, so it governs reading the reply.
			d.setSoTimeout(TIMEOUT);
			String timestr = d.getTime().trim();
			System.out.println(server + ": \"" + timestr + "\"");
			String[] parts = timestr.split(" ");
			if (parts.length > 0 && !"".equals(parts[0])) {
				Long t = null;
				try {
					t = Long.parseLong(parts[0]);
				} catch (Exception ex) {
				}
				System.out.println(t);
				// A first field that is not a number is parsed as weekday, month, day, year and
				// time with zone. A number below 32 is read as a day of month. Any larger number
				// is skipped, and the next two fields are parsed as a date and a time.
				if (t == null) {
					SimpleDateFormat format = new SimpleDateFormat("E MMM dd yyyy HH:mm:ss-z");
					return format.parse(parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3] + " " + parts[4]);
				} else if (t < 32) {
					SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
					System.out.println(format.parse(parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3]));
					return format.parse(parts[0] + " " + parts[1] + " " + parts[2] + " " + parts[3]);
				} else {
					SimpleDateFormat format = new SimpleDateFormat("yy-M-dd hh:mm:ss");
					System.out.println(format.parse(parts[1] + " " + parts[2]));
					return format.parse(parts[1] + " " + parts[2]);
				}
			}
			d.disconnect();
			return null;
		} catch (Exception ex) {
			Exception ex2 = new Exception(
					"An exception occurred in [TimeUtils.hostTime] method. " + ex.getLocalizedMessage());
			ex2.setStackTrace(ex.getStackTrace());
			throw ex2;
		}
	}

	public static long dateTimeDiff(Date datetime1, Date datetime2) throws Exception {
		if (datetime1 != null && datetime2 != null) {
			return diffDate(datetime1, datetime2, false);
		} else {
			throw new Exception("It's necessary to set [datetime1, datetime2] parameters");
		}
	}

	public static long timeDiff(Date dt1, Date dt2) throws Exception {
		if (dt1 != null && dt2 != null) {
			// Both arguments are changed in place so they share one calendar day, leaving only the
			// time of day to differ.
			dt1.setYear(1900);
			dt1.setMonth(1);
			dt1.setDate(1);
			dt2.setYear(1900);
			dt2.setMonth(1);
			dt2.setDate(1);
			return diffDate(dt1, dt2, false);
		} else {
			throw new Exception("It's necessary to set [datetime1, datetime2] parameters");
		}
	}

	public static long dateDiff(Date dt1, Date dt2) throws Exception {
		if (dt1 != null && dt2 != null) {
			// Clears the time fields of both caller-owned dates in place, so the result counts
			// whole days.
			dt1.setSeconds(0);
			dt1.setMinutes(0);
			dt1.setHours(0);
			dt2.setSeconds(0);
			dt2.setMinutes(0);
			dt2.setHours(0);
			return diffDate(dt1, dt2, true);
		} else {
			throw new Exception("It's necessary to set [datetime1, datetime2] parameters");
		}
	}

	private static long diffDate(Date dt1, Date dt2, boolean isDivDay) throws Exception {
		try {
			Calendar a1 = Calendar.getInstance();
			Calendar a2 = Calendar.getInstance();

			a1.setTime(dt1);
			a2.setTime(dt2);

			long n1 = a1.getTimeInMillis();
			long n2 = a2.getTimeInMillis();

			// The result is signed: positive when dt2 is later.
			long diff = n2 - n1;
			if (isDivDay) {
				// Integer division truncates toward zero: 90,000,000 ms gives 1 day, and in
				// seconds mode 1,500 ms gives 1.
				return diff / (24 * 60 * 60 * 1000);
			} else {
				return diff / 1000;
			}
		} catch (Exception ex) {
			Exception ex2 = new Exception("An exception occurred in [TimeUtils.diff] method. " + ex.getLocalizedMessage());
			ex2.setStackTrace(ex.getStackTrace());
			throw ex2;
		}
	}

	public static Long timer(Long starttime) throws Exception {
		if (starttime == null) {
			throw new Exception("It's necessary to set [starttime] parameters");
		} else {
			// The start time must already be set by a constructor call. If it is not, unboxing the
			// null Long throws NullPointerException.
			return (System.currentTimeMillis() - startTimeInMillis) - starttime;
		}
	}
}
