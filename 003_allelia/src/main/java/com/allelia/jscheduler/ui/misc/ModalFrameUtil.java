package com.allelia.jscheduler.ui.misc;

import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Shows a frame as if it were modal: the owner is disabled and the call returns only when the
 * frame is hidden or disposed; then the owner is enabled and brought to the front again.
 */
final public class ModalFrameUtil {

	static public void showAsModal(final JFrame frame, final JFrame owner) {
		final SecondaryLoop loop = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
		WindowAdapter closeListener = new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				loop.exit();
			}
		};
		ComponentAdapter hideListener = new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				loop.exit();
			}
		};
		frame.addWindowListener(closeListener);
		frame.addComponentListener(hideListener);
		if (owner != null) {
			owner.setEnabled(false);
		}
		try {
			frame.setVisible(true);
			if (frame.isVisible()) {
				loop.enter();
			}
		} finally {
			frame.removeWindowListener(closeListener);
			frame.removeComponentListener(hideListener);
			if (owner != null) {
				owner.setEnabled(true);
				owner.toFront();
			}
		}
	}

	private ModalFrameUtil() {
	}
}
