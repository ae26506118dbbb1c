package com.allelia.jscheduler.ui.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.jobwizard.ConsoleFork;

import java.awt.Window;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JCheckBox;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Tools > Options in a running console: a remote-control port set in the dialog is stored and the
 * remote-control server listens on it, and the dialog shows the stored value again.
 */
public class OptionsDialogTest {

	@Test
	public void remoteControlPortTakesEffect() throws Exception {
		assertEquals("", ConsoleFork.run(OptionsDialogTest.class, "remotePort"));
	}

	/** Child JVM entry: runs the scenario in the temporary working directory. */
	public static void main(String[] args) {
		try {
			remotePort(ConsoleFork.startMaster());
			System.exit(0);
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
	}

	/** Opens the dialog on the event thread; its result is in slot 0 once slot 1 is set. */
	private static Object[] open(final OptionsDialog dialog) {
		final Object[] result = new Object[2];
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					result[0] = Boolean.valueOf(dialog.perform());
				} catch (Exception e) {
					result[0] = e;
				}
				result[1] = Boolean.TRUE;
			}
		});
		return result;
	}

	private static void remotePort(final MasterController ctrl) throws Exception {
		ServerSocket probe = new ServerSocket(0);
		final int port = probe.getLocalPort();
		probe.close();
		final OptionsDialog[] dialog = new OptionsDialog[1];
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				dialog[0] = new OptionsDialog(ctrl, null, true, false);
			}
		});

		Object[] result = open(dialog[0]);
		final Window w = ConsoleFork.waitForWindow("OptionsDialog");
		ConsoleFork.onEdt(new Runnable() {
			public void run() {
				((JCheckBox) ConsoleFork.find(w, "remoteControl")).setSelected(true);
				((JSpinner) ConsoleFork.find(w, "RemotePortSpinner")).setValue(Integer.valueOf(port));
			}
		});
		ConsoleFork.click(w, "OK_Button");
		for (int i = 0; i < 200 && result[1] == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(Boolean.TRUE, result[0]);

		Business b = ctrl.getBusiness();
		Options stored = b.getSettings().getOptions();
		assertTrue(stored.isRemoteControlEnabled());
		assertEquals(port, stored.getRemotePort());
		assertTrue(b.getRemoteControl().isStarted());
		assertEquals(port, b.getRemoteControl().getPortNumber());
		new Socket("127.0.0.1", port).close();

		// Opened again, the dialog shows the stored port; Cancel leaves the options alone.
		result = open(dialog[0]);
		ConsoleFork.waitForWindow("OptionsDialog");
		assertEquals(Integer.valueOf(port), ((JSpinner) ConsoleFork.find(w, "RemotePortSpinner")).getValue());
		ConsoleFork.click(w, "CancelButton");
		for (int i = 0; i < 200 && result[1] == null; i++) {
			Thread.sleep(100);
		}
		assertEquals(Boolean.FALSE, result[0]);
	}
}
