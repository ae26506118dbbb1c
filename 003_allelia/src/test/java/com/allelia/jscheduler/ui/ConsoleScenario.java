package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.common.SchedIterator;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The console scenarios the child JVM runs (see ConsoleDriver). Each step prints OK/FAIL lines.
 */
public class ConsoleScenario {

	static void run(String name, ConsoleDriver d) throws Exception {
		if ("master".equals(name)) {
			master(d);
		} else {
			throw new IllegalArgumentException(name);
		}
	}

	static JobDb jobDb(ConsoleDriver d) {
		return d.ctrl.getBusiness().getJobDb();
	}

	static Folder folderNamed(ConsoleDriver d, String name) throws Exception {
		SchedIterator it = jobDb(d).getFolders();
		while (it.hasNext()) {
			Folder f = (Folder) it.next();
			if (name.equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	static void select(final ConsoleDriver d, final JID id, final int type) throws Exception {
		d.edt(new Runnable() {
			public void run() {
				d.master().getJobDataBaseTree().selectNodeByTypeAndId(id, type);
			}
		});
		Thread.sleep(300);
	}

	static void master(final ConsoleDriver d) throws Exception {
		d.startConsole();
		d.check("console", d.frame.isShowing() && d.frame.getJMenuBar().getMenuCount() == 5, "menus: "
				+ d.frame.getJMenuBar().getMenuCount());

		// view tabs
		final JTabbedPane pane = d.first(d.frame.getContentPane(), JTabbedPane.class);
		d.perform("view_properties_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return pane.getSelectedIndex() == 1;
			}
		}, "properties tab");
		d.perform("view_details_cmd");
		d.waitFor(new ConsoleDriver.Check() {
			public boolean ok() {
				return pane.getSelectedIndex() == 0;
			}
		}, "details tab");
		d.check("view tabs", true, null);

		// new folder
		d.perform("new_folder_cmd");
		Window dlg = d.waitWindow("FolderDialog");
		JTextField name = d.first((JDialog) dlg, JTextField.class);
		d.type(name, "Nightly");
		d.click((JDialog) dlg, "OK_Button");
		d.waitClosed(dlg);
		d.check("new folder", folderNamed(d, "Nightly") != null, "folder not in the job database");
	}
}
