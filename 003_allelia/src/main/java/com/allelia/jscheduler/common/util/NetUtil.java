package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.ui.misc.BrowserControl;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

/**
 * 网络相关工具类
 * 
 * 
 */
public class NetUtil {

	/**
	 * Min value of a port number.
	 */
	public static final int MIN_PORT_VALUE = 1;

	/**
	 * Max value of an port number.
	 */
	public static final int MAX_PORT_VALUE = 65535;

	/**
	 * Min value of an IPv4 address octet.
	 */
	public static final int MIN_OCTET_VALUE = 0;

	/**
	 * Max value of an IPv4 address octet.
	 */
	public static final int MAX_OCTET_VALUE = 255;

	/**
	 * Min value of a CIDR prefix.
	 */
	private static final int MIN_CIDR_VALUE = 1;

	/**
	 * Max value of a CIDR prefix.
	 */
	private static final int MAX_CIDR_VALUE = 32;

	private static final String SEND = "net send ";

	private static final int PINGTIMEOUT = 10000;

	/**
	 * Private constructor.
	 */
	private NetUtil() {}

	/**
	 * Checks if a port is valid.
	 * 
	 * @param port port number to be checked.
	 * @return <code>true</code> if the port is valid, <code>false</code>
	 *         otherwise.
	 */
	public static boolean isPortValid(int port) {
		return port >= MIN_PORT_VALUE && port <= MAX_PORT_VALUE;
	}

	/**
	 * Checks if a port is valid, throws exception if not.
	 * 
	 * @param port port number to be checked.
	 * @exception IllegalArgumentException if <code>port</code> is invalid.
	 */
	public static void checkPort(int port) throws IllegalArgumentException {

		if (!isPortValid(port)) {
			throw new IllegalArgumentException(ObjectUtil.format("illegal port value \"{0}\", must be an integer between {1} and {2}", Integer.valueOf(port),
					Integer.valueOf(MIN_PORT_VALUE), Integer.valueOf(MAX_PORT_VALUE)));
		}

	}

	/**
	 * Checks if an IPv4 octet is valid.
	 * 
	 * @param octet octet to be checked.
	 * @return <code>true</code> if the octet is valid, <code>false</code>
	 *         otherwise.
	 */
	public static boolean isOctetValid(int octet) {
		return octet >= MIN_OCTET_VALUE && octet <= MAX_OCTET_VALUE;
	}

	/**
	 * Checks if an IPv4 octet is valid, throws exception if not.
	 * 
	 * @param octet octet to be checked.
	 * @exception IllegalArgumentException if <code>octet</code> is invalid.
	 */
	public static void checkOctet(int octet) throws IllegalArgumentException {

		if (!isOctetValid(octet)) {
			throw new IllegalArgumentException(ObjectUtil.format("illegal octet value \"{0}\", must be an integer between {1} and {2}", Integer.valueOf(octet),
					Integer.valueOf(MIN_OCTET_VALUE), Integer.valueOf(MAX_OCTET_VALUE)));
		}

	}

	/**
	 * Checks if an CIDR prefix is valid.
	 * 
	 * @param cidr CIDR prefix to be checked.
	 * @return <code>true</code> if the CIDR prefix is valid, <code>false</code> otherwise.
	 */
	public static boolean isCIDRValid(int cidr) {
		return cidr >= MIN_CIDR_VALUE && cidr <= MAX_CIDR_VALUE;
	}

	/**
	 * Checks if an CIDR prefix is valid, throws exception if not.
	 * 
	 * @param cidr CIDR prefix to be checked.
	 * @exception IllegalArgumentException if <code>cidr</code> is invalid.
	 */
	public static void checkCIDR(int cidr) throws IllegalArgumentException {

		if (!isCIDRValid(cidr)) {
			throw new IllegalArgumentException(ObjectUtil.format("illegal IDR value \"{0}\", must be an integer between {1} and {2}", Integer.valueOf(cidr),
					Integer.valueOf(MIN_CIDR_VALUE), Integer.valueOf(MAX_CIDR_VALUE)));
		}

	}

	/**
	 * Extracts a CIDR prefix from an address.
	 * 
	 * @param address address with embedded CIDR prefix (e.g. 203.0.113.64/29).
	 * @return CIDR prefix, <code>null</code> if <code>address</code> does not contain a prefix.
	 * @exception IllegalArgumentException if invalid prefix is found.
	 */
	public static Integer extractCIDR(String address) {

		int indexOfSlash = address.indexOf("/");

		if (indexOfSlash == -1) {
			// there seems to be no CIDR block at the end
			return null;
		}

		Integer cidr = Integer.valueOf(address.substring(indexOfSlash + 1));
		checkCIDR(cidr);

		return cidr;
	}

	/**
	 * Retrieves all local network addresses.
	 */
	public static Collection getInetAddresses(boolean ipv4Only, boolean includeLoopback, boolean includeAnyLocal) throws SocketException {

		Enumeration nics = NetworkInterface.getNetworkInterfaces();

		Collection addresses = new ArrayList();

		while (nics != null && nics.hasMoreElements()) {
			NetworkInterface nic = (NetworkInterface) nics.nextElement();
			Enumeration niAddresses = nic.getInetAddresses();

			while (niAddresses.hasMoreElements()) {
				InetAddress address = (InetAddress) niAddresses.nextElement();

				if (ipv4Only && !(address instanceof Inet4Address)) {
					continue;
				}

				if (!includeLoopback) {
					if (address.isLoopbackAddress()) {
						continue;
					}
				}

				if (!includeAnyLocal) {
					if (address.isAnyLocalAddress()) {
						continue;
					}
				}

				addresses.add(address);
			}
		}

		return addresses;
	}

	/**
	 * 获取服务器的域。(如:主机名为host.company.example时域为:company.example )
	 * 
	 * @return 服务器域。
	 * @throws UnknownHostException 无法获取地址IP时抛出异常。
	 */
	public static String getDomain() throws UnknownHostException {
		InetAddress inetAddress = InetAddress.getLocalHost();
		String ipAddress = inetAddress.getHostAddress();
		inetAddress = InetAddress.getByName(ipAddress);
		ipAddress = inetAddress.getHostName();
		String domain = null;
		if (ipAddress.indexOf('.') > 0) {
			domain = ipAddress.substring(ipAddress.indexOf('.') + 1);
		}
		return domain;
	}

	/**
	 * ネットワーク上のWindowsコンピュータに対しメッセージを送信
	 * 
	 * @param target ネットワーク上でメッセージの送信先となる目的のコンピュータです。
	 * @param message 配信するメッセージのテキストです。
	 * @throws Exception
	 */
	public static void networkSend(String target, String message) throws Exception {
		if (!BrowserControl.isWindowsPlatform()) {
			throw new Exception("[ServiceUtil.cont]: This command requires Windows OS.");
		}
		try {
			RegistryUtil.execCommand(SEND + target + " " + message);
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[ServiceUtil.cont] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}

	/**
	 * Checks whether a host is reachable within the ping timeout.
	 */
	public static Boolean ping(String host) throws Exception {
		try {
			InetAddress ipAddress = InetAddress.getByName(host);
			return ipAddress.isReachable(PINGTIMEOUT);
		} catch (Exception e) {
			Exception ex = new Exception("An exception occurred in " + "[NetUtil.atomicTime] method. " + e.getLocalizedMessage());
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
	}
}
