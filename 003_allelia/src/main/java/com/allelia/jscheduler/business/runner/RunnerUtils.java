/*
 * Static helpers for running external processes and locating job log files. The runProcess
 * variants launch a process and start one background thread per output stream to drain it;
 * waitForProcess adds an optional timeout thread that destroys the process and an optional
 * blocking wait. parseCommandLineWithQuotes splits a command line into arguments, treating
 * double-quoted text as a single argument. The log helpers build names under a per-job directory
 * formed by appending the job id to workingDir.
 */
package com.allelia.jscheduler.business.runner;

import com.allelia.jscheduler.common.JID;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public final class RunnerUtils {
	
	private RunnerUtils() {
	}
	
	
	
	public static Process runProcess(String[] cmd, String[] env, File dir) throws IOException {
		Process p = Runtime.getRuntime().exec(cmd, env, dir);
		// Each stream is drained on its own thread so the child process cannot block on a full
		// pipe; the output is discarded.
		gobbleStream(new BufferedInputStream(p.getInputStream()));
		gobbleStream(new BufferedInputStream(p.getErrorStream()));
		return p;
	}

	public static Process runProcess(String[] cmd) throws IOException {
		Process p = Runtime.getRuntime().exec(cmd);
		gobbleStream(new BufferedInputStream(p.getInputStream()));
		gobbleStream(new BufferedInputStream(p.getErrorStream()));
		return p;
	}

	public static void runProcessAndWait(String[] cmd, File dir) throws IOException {
		Process pr = Runtime.getRuntime().exec(cmd, null, dir);
		gobbleStream(new BufferedInputStream(pr.getInputStream()));
		gobbleStream(new BufferedInputStream(pr.getErrorStream()));
		waitForProcess(pr);
	}
	
	/**
	 * Runs the external kill command with its default signal; the output is drained but the call
	 * does not wait for kill to finish.
	 */
	public static void killProcess(int pid) throws IOException {
		String cmd[] = new String[2];
		cmd[0] = "kill";
		cmd[1] = new Integer(pid).toString();
		Process pr = Runtime.getRuntime().exec(cmd);
		gobbleStream(new BufferedInputStream(pr.getInputStream()));
		gobbleStream(new BufferedInputStream(pr.getErrorStream()));
	}

	public static void waitForProcess(Process pr, long timeout, boolean join) {
		// A timeout of 0 or less starts no sentinel; with join false the method returns at once
		// and the process may keep running.
		if (timeout > 0) {
			ProcessSentinel sentinel = new ProcessSentinel(pr, timeout);
			new Thread(sentinel).start();
		}
		if (join) {
			waitForProcess(pr);
		}
	}

	/**
	 * The process is destroyed in finally, after a normal exit as well as after an interrupt.
	 */
	private static void waitForProcess(Process pr) {
		String logPrefix = "waitForProcess(): ";
		try {
			if (pr != null) {
				pr.waitFor();
			}
		}
		catch (InterruptedException e) {
			// keep the interrupt status for the caller
			Thread.currentThread().interrupt();
		}
		finally {
			try {
				if (pr != null) {
					pr.destroy();
				}
			}
			catch (Exception e) {
				// do nothing
			}
		}
	}

	
	private static void gobbleStream(final InputStream in) {
		new Thread() {
			public void run() {
				try {
					// Reads byte by byte until end of stream (-1); an IOException simply ends the
					// thread.
					while (in.read() >= 0)
						;
				}
				catch (IOException ex) {
					// do nothing
				}
			}
		}.start();
	}
	
	public static String[] parseCommandLineWithQuotes(String commandLine) throws ParseException {
		if (commandLine == null || commandLine.trim().length() == 0) {
			throw new ParseException(commandLine, 0);
		}

		// pad with spaces so that text before the first quote and after the last quote
		// always shows up as separate, space-bounded parts after splitting
		commandLine = " " + commandLine + " ";

		int count = 0;
		for (int i = 0; i < commandLine.length(); i++) {
			if (commandLine.charAt(i) == '"') {
				count++;
			}
		}
		// An odd number of quotes means an unclosed quote and is rejected.
		if (count % 2 != 0) {
			throw new ParseException(commandLine, 0);
		}
		// Even indexes hold text outside quotes and odd indexes hold quoted text: ` prog "a b" c `
		// splits to " prog ", "a b", " c " and gives prog, a b, c.
		String parms[] = commandLine.split("\"");
		int parmsLength = parms.length;
		List cmdArray = new LinkedList();
		for (int i = 0; i < parmsLength; i++) {
			String parm = parms[i];
			if (parm == null) {
				continue;
			}
			if (i % 2 == 0) {
				// Whitespace or nothing between two quoted parts is skipped: `"a""b"` gives the
				// parts " ", "a", "", "b", " " and the arguments a and b.
				if (parm.trim().length() == 0) {
					continue;
				}
				// if standard text is not surrounded with spaces
				if (!Character.isSpaceChar(parm.charAt(0)) || !Character.isSpaceChar(parm.charAt(parm.length() - 1))) {
					throw new ParseException(commandLine, 0);
				}
				StringTokenizer tokenizer = new StringTokenizer(parm, " ");
				while (tokenizer.hasMoreTokens()) {
					cmdArray.add(tokenizer.nextToken());
				}
			}
			else {
				// Quoted text is kept verbatim with its spaces; `""` yields one empty-string
				// argument.
				cmdArray.add(parm);
			}
		}

		if (cmdArray.size() == 0) {
			throw new ParseException(commandLine, 0);
		}
		return (String[]) cmdArray.toArray(new String[0]);
	}

	public static String getLogSearchMask(String workingDir, JID id) {
		// workingDir is joined to the id without a separator, so it has to end with one; the mask
		// is workingDir + id/id_*.out.
		String logSearchMask = workingDir + id + File.separator + id + "_*.out";
		return logSearchMask;
	}

	public static String[] getLogFiles(String workingDir, JID id) {
		String logDir = workingDir + id;
		String fileMask = id + "_*.out";
		String[] logFiles = new File(logDir).list(new PatternFilenameFilter(fileMask));
		
		// File.list returns null when the directory is missing or cannot be read, and this method
		// passes that null on.
		if (logFiles == null) {
			return null;
		}
		// Sorted in descending string order of file name.
		Arrays.sort(logFiles, Collections.reverseOrder()); // sort in reverse name order
		return logFiles;
	}

	public static String getAbsoluteLogFileName(String workingDir, JID id, String fileName) {
		return workingDir + id + File.separator + fileName;
	}

	public static String getRelativeLogFileName(JID id, String fileName) {
		return File.separator + "Output" + File.separator + id + File.separator + fileName;
	}

	private static class PatternFilenameFilter implements FilenameFilter {

		private Pattern pattern;

		public PatternFilenameFilter(String maskPattern) {
			// Turns the mask into a regex by escaping dots, mapping * to .* and ? to a
			// single-character dot: "12_*.out" becomes "12_.*\.out".
			String pattern = maskPattern.replaceAll("\\.", "\\\\.");
			pattern = pattern.replaceAll("\\*", ".*");
			pattern = pattern.replaceAll("\\?", ".");
			this.pattern = Pattern.compile(pattern);
		}

		public boolean accept(File dir, String name) {
			boolean match = false;
			char firstChar = name.charAt(0);
			// Names starting with a dot are never accepted, whatever the pattern.
			if (firstChar != '.') {
				match = pattern.matcher(name).matches();
			}
			return match;
		}
	}

	private static class ProcessSentinel implements Runnable {
		private Logger log = Logger.getLogger(ProcessSentinel.class);
		Process process;
		long timeout;

		ProcessSentinel(Process process, long timeout) {
			this.process = process;
			this.timeout = timeout;
		}

		public void run() {
			String logPrefix = "run() : ";
			try {
				// If the sleep is cut short, the exception is only logged and the process is
				// checked and possibly destroyed early.
				Thread.sleep(timeout);
			}
			catch (Exception e) {
				log.debug(logPrefix, e);
			}
			try {
				process.exitValue(); // can throw IllegalThreadStateException if process has not been
										// finished
			}
			catch (IllegalThreadStateException e) {
				log.info(logPrefix + "About to destroy the process");
				// still running, kill it
				process.destroy();
			}
		}
	}
}
