package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.JSchedulerStarter;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.UIController;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Runs in a child JVM started by the console tests, in their temporary working directory. It
 * starts the program through JSchedulerStarter (evaluation dialog included), then drives the
 * console through the scenario the test names and prints one line per check: "OK name" or
 * "FAIL name: reason". It ends the process itself.
 */
public class ConsoleDriver {
	static final long TIMEOUT = 20000;

	UIController ctrl;
	MainFrame frame;

	public static void main(String[] args) throws Exception {
		final String[] starterArgs = args.length > 1 ? new String[] { args[1] } : new String[0];
		new Thread() {
			public void run() {
				JSchedulerStarter.main(starterArgs);
			}
		}.start();
		ConsoleDriver d = new ConsoleDriver();
		int code = 0;
		try {
			ConsoleScenario.run(args[0], d);
			// the scenario ends with File > Exit: the program ends the process itself
			Thread.sleep(TIMEOUT);
			System.out.println("FAIL exit: the program is still running");
			code = 3;
		} catch (Throwable t) {
			System.out.println("FAIL scenario: " + t);
			t.printStackTrace(System.out);
			code = 1;
		}
		System.out.flush();
		Runtime.getRuntime().halt(code);
	}

	/** Passes the evaluation dialog with Continue and waits for the main window. */
	void startConsole() throws Exception {
		// Startup may first offer to import the crontabs found on this machine: decline.
		final Window[] eval = new Window[1];
		waitFor(new Check() {
			public boolean ok() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w.getClass().getSimpleName().equals("EvaluationDialog")) {
						eval[0] = w;
						return true;
					}
					if (w.isShowing() && w instanceof JDialog && first((JDialog) w, javax.swing.JOptionPane.class) != null) {
						first((JDialog) w, javax.swing.JOptionPane.class).setValue(Integer.valueOf(javax.swing.JOptionPane.NO_OPTION));
					}
				}
				return false;
			}
		}, "the evaluation dialog");
		click(eval[0], "continue");
		frame = (MainFrame) waitWindow("MainFrame");
		Field f = MainFrame.class.getDeclaredField("ctrl");
		f.setAccessible(true);
		ctrl = (UIController) f.get(frame);
	}

	MasterController master() {
		return (MasterController) ctrl;
	}

	void check(String name, boolean ok, String detail) {
		System.out.println((ok ? "OK " : "FAIL ") + name + (ok ? "" : ": " + detail));
	}

	interface Check {
		boolean ok() throws Exception;
	}

	void waitFor(Check c, String what) throws Exception {
		waitFor(TIMEOUT, c, what);
	}

	void waitFor(long timeout, Check c, String what) throws Exception {
		long end = System.currentTimeMillis() + timeout;
		Exception last = null;
		while (System.currentTimeMillis() < end) {
			try {
				if (onEdt(c)) {
					return;
				}
			} catch (Exception e) {
				last = e;
			}
			Thread.sleep(100);
		}
		throw new IllegalStateException("timed out waiting for " + what, last);
	}

	boolean onEdt(final Check c) throws Exception {
		final boolean[] r = new boolean[1];
		final Exception[] ex = new Exception[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					r[0] = c.ok();
				} catch (Exception e) {
					ex[0] = e;
				}
			}
		});
		if (ex[0] != null) {
			throw ex[0];
		}
		return r[0];
	}

	void edt(final Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs a registered action later on the event thread, so a modal dialog it opens can be driven. */
	void perform(final String command) throws Exception {
		final Action a = ctrl.getActionByName(command);
		if (a == null) {
			throw new IllegalStateException("no action " + command);
		}
		if (!onEdt(new Check() {
			public boolean ok() {
				return a.isEnabled();
			}
		})) {
			throw new IllegalStateException("action " + command + " is disabled");
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				a.actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, command));
			}
		});
		Thread.sleep(300);
	}

	/** Waits for a showing window whose class simple name (or title) is the given text. */
	Window waitWindow(final String name) throws Exception {
		final Window[] found = new Window[1];
		waitFor(new Check() {
			public boolean ok() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && (w.getClass().getSimpleName().equals(name)
							|| (w instanceof JDialog && name.equals(((JDialog) w).getTitle())))) {
						found[0] = w;
						return true;
					}
				}
				return false;
			}
		}, "window " + name);
		return found[0];
	}

	void waitClosed(final Window w) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return !w.isShowing();
			}
		}, "closing of " + w.getClass().getSimpleName());
	}

	static List<Component> all(Container c) {
		List<Component> list = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			list.add(child);
			if (child instanceof Container) {
				list.addAll(all((Container) child));
			}
		}
		return list;
	}

	/** A component by name, or an AbstractButton by its text. */
	Component find(final Container c, final String nameOrText) throws Exception {
		final Component[] found = new Component[1];
		waitFor(new Check() {
			public boolean ok() {
				for (Component comp : all(c)) {
					if (nameOrText.equals(comp.getName()) || (comp instanceof AbstractButton
							&& nameOrText.equals(((AbstractButton) comp).getText()))) {
						found[0] = comp;
						return true;
					}
				}
				return false;
			}
		}, nameOrText + " in " + c.getClass().getSimpleName());
		return found[0];
	}

	<T extends Component> T first(Container c, Class<T> type) {
		for (Component comp : all(c)) {
			if (type.isInstance(comp)) {
				return type.cast(comp);
			}
		}
		return null;
	}

	void click(Container c, String nameOrText) throws Exception {
		final AbstractButton b = (AbstractButton) find(c, nameOrText);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick();
			}
		});
		Thread.sleep(200);
	}

	void type(final JTextComponent field, final String text) throws Exception {
		edt(new Runnable() {
			public void run() {
				field.setText(text);
			}
		});
	}

	/** Waits for a message or confirm box and presses the button with the given text. */
	void answer(String buttonText) throws Exception {
		JDialog box = waitOptionPane();
		click(box, buttonText);
		waitClosed(box);
	}

	JDialog waitOptionPane() throws Exception {
		return waitOptionPane(TIMEOUT);
	}

	JDialog waitOptionPane(long timeout) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(timeout, new Check() {
			public boolean ok() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog
							&& first((JDialog) w, javax.swing.JOptionPane.class) != null) {
						found[0] = (JDialog) w;
						return true;
					}
				}
				return false;
			}
		}, "a message box");
		return found[0];
	}

	static String yes() {
		return javax.swing.UIManager.getString("OptionPane.yesButtonText");
	}

	/** Clicks the menu item with the given text in the window's menu bar. */
	void clickMenu(final javax.swing.RootPaneContainer window, final String text) throws Exception {
		final javax.swing.JMenuItem[] found = new javax.swing.JMenuItem[1];
		waitFor(new Check() {
			public boolean ok() {
				javax.swing.JMenuBar bar = window.getRootPane().getJMenuBar();
				if (bar == null) {
					bar = first(window.getContentPane(), javax.swing.JMenuBar.class);
				}
				for (int i = 0; i < bar.getMenuCount(); i++) {
					found[0] = item(bar.getMenu(i), text);
					if (found[0] != null) {
						return true;
					}
				}
				return false;
			}
		}, "menu item " + text);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				found[0].doClick();
			}
		});
		Thread.sleep(300);
	}

	static javax.swing.JMenuItem item(javax.swing.JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof javax.swing.JMenu) {
				javax.swing.JMenuItem i = item((javax.swing.JMenu) c, text);
				if (i != null) {
					return i;
				}
			} else if (c instanceof javax.swing.JMenuItem && text.equals(((javax.swing.JMenuItem) c).getText())) {
				return (javax.swing.JMenuItem) c;
			}
		}
		return null;
	}

	interface WindowCheck {
		boolean is(Window w);
	}

	/** Waits for a showing window the check accepts. */
	Window waitWindow(final WindowCheck check) throws Exception {
		final Window[] found = new Window[1];
		waitFor(new Check() {
			public boolean ok() {
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && check.is(w)) {
						found[0] = w;
						return true;
					}
				}
				return false;
			}
		}, "a window");
		return found[0];
	}
}
