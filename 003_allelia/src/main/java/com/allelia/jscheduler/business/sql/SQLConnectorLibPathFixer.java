/*
 * Adds a per-architecture native library folder under the working directory to the running JVM's
 * library search path. It does this by editing ClassLoader's usr_paths array through reflection
 * and then updating java.library.path. Any failure is only logged at debug level.
 */
package com.allelia.jscheduler.business.sql;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import org.apache.log4j.Logger;

class SQLConnectorLibPathFixer {
	private static Logger log = Logger.getLogger(SQLConnectorLibPathFixer.class);

	/**
	 * Returns x86 when os.arch is x86 or the data model is 32, IA64 for ia64, and x64 otherwise,
	 * so amd64 with data model 64 gives x64.
	 */
	private static String getDllDir() {
		String os_arch = System.getProperty("os.arch");
		if(os_arch.equalsIgnoreCase("x86"))
			return "x86";

		String os_arch_dm = System.getProperty("os.arch.data.model");
		if("32".equals(os_arch_dm))
			return "x86";
		else if(os_arch.equalsIgnoreCase("ia64"))
			return "IA64";
		else
			return "x64";
	}

	// adds the directory to the native library search path of the running JVM
	private static void addDir(String s) throws IOException {
		try {
			String lib_path = System.getProperty("java.library.path");
			// This is a substring test, so a directory that is part of a longer entry also counts
			// as present.
			if(lib_path.contains(s))
				return;

			// The JVM reads java.library.path into usr_paths once, so changing the property alone
			// would not change where native libraries are found.
			Field field = ClassLoader.class.getDeclaredField("usr_paths");
			field.setAccessible(true);
			String[] paths = (String[])field.get(null);
			for(int i = 0; i < paths.length; i++)
				if(s.equals(paths[i]))
					return;

			String[] tmp = new String[paths.length+1];
			System.arraycopy(paths,0,tmp,0,paths.length);
			tmp[paths.length] = s;
			field.set(null,tmp);

			System.setProperty("java.library.path", lib_path + File.pathSeparator + s);
		} catch(IllegalAccessException e) {
			throw new IOException("Failed to get permissions to set library path");
		} catch(NoSuchFieldException e) {
			throw new IOException("Failed to get field handle to set library path");
		}
	}

	public static void fixLibPathForMSSQL() {
		try {
			// Builds a Windows-style path; with user.dir C:\app on x86 it yields
			// C:\app\drivers\mss\auth\x86.
			String dir = System.getProperty("user.dir") + "\\drivers\\mss\\auth\\" + getDllDir();
			addDir(dir);
		} catch(Exception x) {
			log.debug("Exception in fixLibPathForMSSQL: " + x.getMessage());
		}
	}
}
