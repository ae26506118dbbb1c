package com.allelia.jscheduler.business.event;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SemaphorePtrn;
import com.allelia.jscheduler.common.util.Resources;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class SemaphoreFilesHelper {
	private static Logger log = Logger.getLogger(SemaphoreFilesHelper.class);
	private SemaphorePtrn pattern;
	private JobProperties job;
	private BusinessInternal business;

	/**
	 * Constructor.
	 * @param jp The job properties to use.
	 */
	public SemaphoreFilesHelper(BusinessInternal business, JobProperties jp) {
		this.pattern = jp.getSemPattern();
		this.business = business;
		this.job = jp;
	}

	/**
	 * Returns the files matching the semaphore pattern, or null if the
	 * pattern is not satisfied.
	 */
	public List findSemaphoreFiles() {
		List files = new ArrayList();
		// Macros are substituted with a null JID.
		if (parsePatternToFileList(getSemFileNamePattern(null), files)) {
			// With a size poll interval set, this blocks until two consecutive size reads agree
			// for every file.
			if (pattern.getPollSizeIntervalSec() > 0) {
				waitForFileSizeStability(files);
			}
			return files;
		} else {
			return null;
		}
	}

	/**
	 * Checks files to be semaphore files for job and (if neccessary) performs
	 * the action schedified for files.
	 *
	 * @throws SchedException if a file action fails.
	 */
	public void performSemFileActions(
		boolean complete,
		JobProperties props,
		JID jid)
		throws SchedException {
		int action = pattern.getSemFilesAction();
		if (action == SemaphorePtrn.SEM_FILE_DO_NOTHING) {
			return;
		}
		// Codes 2, 4, 6 and 8 act only when complete is false; codes 1, 3, 5 and 7 act only when
		// it is true.
		if (complete
			&& (action == SemaphorePtrn.SEM_FILE_DELETE_AFTER
				|| action == SemaphorePtrn.SEM_FILE_MOVE_AFTER
				|| action == SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER
				|| action == SemaphorePtrn.SEM_FILE_RENAME_AFTER)) {
			return;
		}
		if (!complete
			&& (action == SemaphorePtrn.SEM_FILE_DELETE_BEFORE
				|| action == SemaphorePtrn.SEM_FILE_MOVE_BEFORE
				|| action == SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE
				|| action == SemaphorePtrn.SEM_FILE_RENAME_BEFORE)) {
			return;
		}

		List files = new ArrayList();
		// The return value is ignored, so any matched files are processed even if the pattern was
		// only partly satisfied.
		parsePatternToFileList(getSemFileNamePattern(jid), files);
		if (files.isEmpty()) {
			return;
		}
		File file;

		if (action == SemaphorePtrn.SEM_FILE_DELETE_AFTER
			|| action == SemaphorePtrn.SEM_FILE_DELETE_BEFORE) {
			for (Iterator it = files.iterator(); it.hasNext();) {
				file = (File) it.next();
				if (file.exists()) {
					// The first failure throws, and the remaining files are left untouched.
					if (!file.delete()) {
						throwSemFileErrorEx(
							LogRecord.SEMAPHORE_DELETE_ERROR_CODE,
							file,
							props);
					}
				}
			}
		} else if (
			action == SemaphorePtrn.SEM_FILE_MOVE_AFTER
				|| action == SemaphorePtrn.SEM_FILE_MOVE_BEFORE) {
			File destDir = new File(getMoveDir(jid));
			destDir.mkdirs();
			for (Iterator it = files.iterator(); it.hasNext();) {
				file = (File) it.next();
				File toFile =
					new File(
						destDir.getAbsolutePath()
							+ File.separator
							+ file.getName());
				if (!moveFile(file, toFile)) {
					throwSemFileErrorEx(
						LogRecord.SEMAPHORE_MOVE_ERROR_CODE,
						file,
						props);
				}
			}
		} else if (
			action == SemaphorePtrn.SEM_FILE_RENAME_AFTER
				|| action == SemaphorePtrn.SEM_FILE_RENAME_BEFORE) {
			for (Iterator it = files.iterator(); it.hasNext();) {
				file = (File) it.next();
				File toFile =
					new File(
						file.getParentFile().getAbsolutePath()
							+ File.separator
							+ getNewFileName(
								file.getName(),
								getRenameSuffix(jid)));
				if (!moveFile(file, toFile)) {
					throwSemFileErrorEx(
						LogRecord.SEMAPHORE_RENAME_ERROR_CODE,
						file,
						props);
				}
			}
		} else if (
			action == SemaphorePtrn.SEM_FILE_MOVE_RENAME_AFTER
				|| action == SemaphorePtrn.SEM_FILE_MOVE_RENAME_BEFORE) {
			File destDir = new File(getMoveDir(jid));
			destDir.mkdirs();
			for (Iterator it = files.iterator(); it.hasNext();) {
				file = (File) it.next();
				File toFile =
					new File(
						destDir.getAbsolutePath()
							+ File.separator
							+ getNewFileName(
								file.getName(),
								getRenameSuffix(jid)));
				if (!moveFile(file, toFile)) {
					throwSemFileErrorEx(
						LogRecord.SEMAPHORE_RENAME_MOVE_ERROR_CODE,
						file,
						props);
				}
			}
		}
	}

	/**
	 * Creates Fully constructed SchedEx instance.
	 */
	private void throwSemFileErrorEx(
		String errCode,
		File file,
		JobProperties props)
		throws SchedException {
		String msg = Resources.get(errCode, file.getAbsolutePath());
		LogRecord rec = new LogRecord(props, LogRecord.ERROR_TYPE, msg);
		SchedException ex =
			new SchedException(SchedException.SEMAPHORE_FILE_ERROR, rec);
		throw ex;
	}

	/**
	 * Renames or moves file. For right comparing paths, if you want move file
	 * it should be located at same drive as destination file.
	 */
	private boolean moveFile(File fromFile, File toFile) {
		boolean res = true;
		// An existing target is deleted first, because File.renameTo does not reliably replace an
		// existing file.
		if (toFile.exists()) {
			if (!toFile.delete()) {
				res = false;
			}
		}
		if (!fromFile.renameTo(toFile)) {
			res = false;
		}
		return res;
	}

	private String getNewFileName(String oldName, String appendix) {
		String res;
		// The suffix goes before the last extension: "a.b.txt" with "_1" becomes "a.b_1.txt". A
		// name without a dot gets the suffix appended.
		if (oldName.indexOf('.') == -1) {
			res = oldName + appendix;
		} else {
			int ind = oldName.lastIndexOf('.');
			String fileName = oldName.substring(0, ind);
			res =
				fileName
					+ appendix
					+ oldName.substring(ind, oldName.length());
		}
		return res;
	}

	/**
	 * Waits for files sizes stability.
	 * @param start Contains sizes of RE mathing files.
	 * @return Returns true if, after waiting, files' sizes identical to their
	 *   old values.
	 */
	protected boolean checkFileSizeStable(List files, long start[]) {
		boolean isStable = true;
		try {
			Thread.sleep(pattern.getPollSizeIntervalSec() * 1000);
			int i = 0;
			for (Iterator it = files.iterator(); it.hasNext();) {
				File file = (File) it.next();
				long newSize = file.length();
				if (start[i] != newSize) {
					isStable = false;
				}
				// start is updated in place so the next call compares against these sizes. files
				// and start must match in order and length.
				start[i] = newSize;
				i++;
			}
		} catch (InterruptedException ex) {
			log.info(ex);
		}

		return isStable;
	}

	/**
	 * Filling of files array is not guaranteed if this function returns false.
	 * Files array also is emptied at every call of this function so must
	 * use it carefully .  For example used for getting file names defined in RE
	 *
	 * @param str The RE to match
	 * @param list The list which is populated with the files
	 *  matched with the RE . It must not be null.
	 * @return true if behaves as expected (RE is matched file names).
	 *  Used in start file check.
	 */
	protected boolean parsePatternToFileList(String str, List list) {
		// Tokens are split on commas. A token without a separator is resolved against user.dir.
		list.clear();
		File baseDir = new File(System.getProperty("user.dir"));
		boolean allWildcards = true;
		boolean found = true;

		StringTokenizer stoc =
			new StringTokenizer(str, ",");
		while (stoc.hasMoreTokens()) {
			String tpattern = stoc.nextToken().trim();
			File dir = null;
			File tmp = null;
			String pattern = null;
			if (tpattern.indexOf(File.separatorChar) == -1) {
				dir = baseDir;
				pattern = tpattern;
			} else {
				tmp = new File(tpattern);
				dir = tmp.getParentFile();
				pattern = tmp.getName();
			}
			// If any token has no wildcard, every token must match at least one non-directory
			// file. If all tokens are wildcards, one match anywhere is enough.
			if (pattern.indexOf('?') == -1 && pattern.indexOf('*') == -1) {
				allWildcards = false;
			}
			FileFilter ff = new WildcardFileFilter(pattern);
			// listFiles returns null when dir is missing or is not a directory.
			File[] files = dir.listFiles(ff);
			if (files == null || files.length == 0) {
				found = false;
				continue;
			}
			boolean oneFound = false;
			for (int k = 0; k < files.length; k++) {
				if (!files[k].isDirectory()) {
					list.add(files[k]);
					oneFound = true;//one file found for this token
				}
			}
			if (!oneFound) {
				found = false;
			}
		}
		boolean res = list.size() > 0;
		if (!allWildcards && !found) {
			res = false;
		}
		return res;
	}

	private void waitForFileSizeStability(List files) {
		long s[] = new long[files.size()];
		int i = 0;
		for (Iterator it = files.iterator(); it.hasNext();) {
			File file = (File) it.next();
			s[i] = file.length();
			i++;
		}
		boolean stable = false;
		while (!stable) {
			stable = checkFileSizeStable(files, s);
		}
	}

	private String getSemFileNamePattern(JID jid) {
		return business.getMacroParamParser().substituteParams(
			pattern.getSemFileNamePtrn(),
			job,
			jid);
	}

	private String getMoveDir(JID jid) {
		return business.getMacroParamParser().substituteParams(
			pattern.getMoveDir(),
			job,
			jid);
	}

	private String getRenameSuffix(JID jid) {
		return business.getMacroParamParser().substituteParams(
			pattern.getRenameSuffix(),
			job,
			jid);
	}

}
