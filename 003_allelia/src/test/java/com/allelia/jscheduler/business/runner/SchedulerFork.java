package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessFactory;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.controller.UIControllerFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
		// Relative class path entries would not resolve from the child's directory.
		StringBuilder cp = new StringBuilder();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			cp.append(cp.length() > 0 ? File.pathSeparator : "").append(new File(entry).getAbsolutePath());
		}
		List<String> cmd = new ArrayList<String>();
		cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
		cmd.addAll(Arrays.asList(jvmArgs));
		cmd.addAll(Arrays.asList("-cp", cp.toString(), main.getName()));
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
