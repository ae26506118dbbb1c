/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): maps interface ids to proxy classes.
 */
package com.develop.jawin;

import java.util.ArrayList;
import java.util.List;

public class IdentityManager {
	private static final List proxies = new ArrayList();

	public static synchronized int registerProxy(GUID iid, Class proxyClass) {
		proxies.add(new Object[] { iid, proxyClass });
		return proxies.size();
	}
}
