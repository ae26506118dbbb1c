/*
 * Each check builds a fresh SemaphoreFilesHelper over the same Master and job through helper(),
 * after the job's semaphore pattern has been changed, so every call sees the current pattern.
 * Patterns are comma-separated absolute paths in the temporary folder "in". findSemaphoreFiles
 * returns the matched files, or null when the pattern is not satisfied. In performSemFileActions
 * the boolean selects the moment, true before the run and false after it, as the delete and move
 * checks show.
 */
package com.allelia.jscheduler.business.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SemaphorePtrn;

import java.io.File;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file-semaphore trigger's rules: when a file pattern is satisfied, and what happens to the
 * semaphore files before and after the run.
 */
public class SemaphoreFilesHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Master business;
	private JobProperties job;
	private File dir;

	@Before
	public void setUp() throws Exception {
		business = new Master(true);
		job = new JobProperties();
		job.setName("sem");
		dir = tmp.newFolder("in");
	}

	/** Wildcards alone: any match will do; a named file must be there too. */
	@Test
	public void patternSatisfied() throws Exception {
		File a1 = new File(dir, "a1.txt");
		a1.createNewFile();
		job.getSemPattern().setSemFileNamePtrn(path("a*.txt") + "," + path("b*.txt"));
		// b*.txt matches nothing, yet the pattern holds because a1.txt matches a*.txt, and only
		// a1.txt is returned.
		assertEquals(Collections.singletonList(a1), helper().findSemaphoreFiles());

		job.getSemPattern().setSemFileNamePtrn(path("go.txt") + "," + path("a*.txt"));
		// go.txt has no wildcard and is missing, so the pattern fails even though a1.txt matches.
		// Once go.txt exists, both files are found, giving a size of 2.
		assertNull(helper().findSemaphoreFiles());
		new File(dir, "go.txt").createNewFile();
		assertEquals(2, helper().findSemaphoreFiles().size());
	}

	/** Delete before the run; move after it; rename before it, the suffix before the extension. */
	@Test
	public void fileActions() throws Exception {
		File go = new File(dir, "go.txt");
		job.getSemPattern().setSemFileNamePtrn(path("go.txt"));

		go.createNewFile();
		job.getSemPattern().setSemFilesAction(SemaphorePtrn.SEM_FILE_DELETE_BEFORE);
		// The after-run call (false) leaves the file alone for a delete-before action.
		helper().performSemFileActions(false, job, new JID(7));
		assertTrue(go.exists());
		helper().performSemFileActions(true, job, new JID(7));
		assertFalse(go.exists());

		go.createNewFile();
		File done = tmp.newFolder("done");
		job.getSemPattern().setSemFilesAction(SemaphorePtrn.SEM_FILE_MOVE_AFTER);
		job.getSemPattern().setMoveDir(done.getAbsolutePath());
		// For a move-after action, the before-run call (true) keeps the file, and the after-run
		// call moves it into done under the same name.
		helper().performSemFileActions(true, job, new JID(7));
		assertTrue(go.exists());
		helper().performSemFileActions(false, job, new JID(7));
		assertFalse(go.exists());
		assertTrue(new File(done, "go.txt").exists());

		go.createNewFile();
		job.getSemPattern().setSemFilesAction(SemaphorePtrn.SEM_FILE_RENAME_BEFORE);
		// The suffix goes before the extension: go.txt becomes go_old.txt.
		job.getSemPattern().setRenameSuffix("_old");
		helper().performSemFileActions(true, job, new JID(7));
		assertFalse(go.exists());
		assertTrue(new File(dir, "go_old.txt").exists());
	}

	private SemaphoreFilesHelper helper() {
		return new SemaphoreFilesHelper(business, job);
	}

	private String path(String name) {
		return new File(dir, name).getAbsolutePath();
	}
}
