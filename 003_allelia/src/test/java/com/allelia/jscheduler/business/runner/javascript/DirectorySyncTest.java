/*
 * Checks that JavaScriptCommand.execSyncLocalDir copies a tree holding a top-level file and a file
 * in a subfolder into a target folder that does not exist beforehand.
 */
package com.allelia.jscheduler.business.runner.javascript;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

/**
 * A script's Directory sync with subfolders copies the subfolders and their files too.
 */
public class DirectorySyncTest {

	private File dir;

	@After
	public void clean() throws Exception {
		FileUtils.deleteDirectory(dir);
	}

	@Test
	public void syncCopiesSubfolders() throws Exception {
		dir = Files.createTempDirectory("sync").toFile();
		File from = new File(dir, "from");
		new File(from, "sub").mkdirs();
		FileUtils.writeStringToFile(new File(from, "top.txt"), "top", "UTF-8");
		FileUtils.writeStringToFile(new File(from, "sub/inner.txt"), "inner", "UTF-8");
		File to = new File(dir, "to");

		// The target "to" has not been created, so the sync itself must create it together with
		// its "sub" folder.
		new JavaScriptCommand().execSyncLocalDir(from.getPath(), to.getPath(), true, false, false, true);

		assertEquals("top", FileUtils.readFileToString(new File(to, "top.txt"), "UTF-8"));
		assertEquals("inner", FileUtils.readFileToString(new File(to, "sub/inner.txt"), "UTF-8"));
	}
}
