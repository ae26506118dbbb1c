package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessFactory;
import com.allelia.jscheduler.business.preferences.AbstractPrefDatabase;
import com.allelia.jscheduler.common.Configuration;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.controller.UIControllerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/**
 * Test support: the scheduler keeps its files in its working directory, which a running JVM
 * cannot change, so a test runs it in a child JVM started in a temporary directory.
 */
public final class SchedulerFork {

	private SchedulerFork() {
	}

	/**
	 * Runs main() of the class in a child JVM in the directory and waits for it (two minutes at
	 * most).
	 * 
	 * @return what the child printed
	 */
	public static String run(File dir, Class main, String... jvmArgs) throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(java());
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.addAll(Arrays.asList("-cp", classPath(File.pathSeparator, ""), main.getName()));
		return run(dir, cmd);
	}

	/**
	 * Makes the program's jscheduler.jar in the directory (its class path is this JVM's) and
	 * starts the program there once, as the first start: with /job and a job that isn't there it
	 * sets up its files and ends.
	 */
	public static String firstStart(File dir) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "com.allelia.jscheduler.JSchedulerStarter");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath(" ", "file:"));
		new JarOutputStream(new FileOutputStream(new File(dir, "jscheduler.jar")), manifest).close();
		return run(dir, Arrays.asList(java(), "-jar", "jscheduler.jar", "/job", "none"));
	}

	/** A preferences file as an earlier start left it, with these options. */
	public static void seedPreferences(File dir, Options options) throws Exception {
		AbstractPrefDatabase prefs = new AbstractPrefDatabase(null);
		prefs.open(new File(dir, "preferences.xml").getAbsolutePath());
		Configuration configuration = new Configuration();
		configuration.setVersion(Configuration.CURRENT_PREFERENCES_FORMAT_VERSION);
		prefs.add(null, configuration);
		prefs.add(null, options);
		prefs.save();
		prefs.close();
	}

	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** This JVM's class path with absolute entries, for a child started in another directory. */
	public static String absoluteClassPath() {
		return classPath(File.pathSeparator, "");
	}

	private static String java() {
		return new File(System.getProperty("java.home"), "bin/java").getPath();
	}

	// Relative class path entries would not resolve from the child's directory.
	private static String classPath(String separator, String prefix) {
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry).getAbsoluteFile();
			cp.append(cp.length() > 0 ? separator : "").append(prefix).append(f.getPath())
					.append(f.isDirectory() && prefix.length() > 0 ? "/" : "");
		}
		return cp.toString();
	}

	private static String run(File dir, List<String> cmd) throws Exception {
		File out = new File(dir, "child.out");
		Process child = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		if (!child.waitFor(120, TimeUnit.SECONDS)) {
			child.destroyForcibly();
		}
		return new String(Files.readAllBytes(out.toPath()));
	}

	/**
	 * Starts the scheduler as the program's start does in master mode without GUI and timer, in
	 * the working directory, with its job database loaded.
	 */
	public static Business startMaster() throws Exception {
		Business business = BusinessFactory.createBusiness(Business.MASTER_MODE, true, true, false);
		UIController ctrl = UIControllerFactory.createUIController(Business.MASTER_MODE, business);
		ctrl.init();
		business.init();
		ctrl.loadData();
		return business;
	}
}
