/*
 * Runs perform twice on the same progress dialog with a proxied JobImporter. The first fetch
 * returns an empty list and the second throws. Each perform must finish within five seconds, and
 * afterwards the folder list must be null, so a failed fetch leaves no list behind.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.common.SchedException;

import java.lang.reflect.Proxy;
import java.util.ArrayList;

import org.junit.Test;

/** The progress dialog shown while the import dialog fetches the agent's folder list. */
public class ProgressDialogTest {

	@Test
	public void failedFetchClosesTheDialogWithNoList() throws Exception {
		ProgressDialog dialog = new ProgressDialog(null, null);
		int[] calls = { 0 };
		JobImporter importer = (JobImporter) Proxy.newProxyInstance(JobImporter.class.getClassLoader(), new Class[] { JobImporter.class },
				(proxy, method, args) -> {
					// Every proxied call waits until the dialog shows, so the answer never arrives
					// before perform has displayed it.
					while (!dialog.isShowing())
						Thread.sleep(10);
					// The counter is shared across both fetches: call 0 gets an empty list and
					// every later call gets the exception.
					if (calls[0]++ == 0)
						return new ArrayList();
					throw new SchedException(SchedException.REMOTE_OPERATION_ERROR);
				});
		// a first agent gives its list, the next one fails
		for (int i = 0; i < 2; i++) {
			// perform runs on its own thread so that a hanging dialog is caught by the 5000 ms
			// join instead of freezing the test.
			Thread caller = new Thread(() -> dialog.perform(importer));
			caller.start();
			caller.join(5000);
			assertFalse("dialog still open after fetch " + (i + 1), caller.isAlive());
		}
		assertNull(dialog.getFolderList());
		dialog.dispose();
	}
}
