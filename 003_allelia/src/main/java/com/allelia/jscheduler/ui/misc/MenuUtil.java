package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.MainPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.AboutDialog;

import java.awt.Cursor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Builds menus and items from resource-bundle keys, and the Help menu shared by frames and
 * dialogs.
 */
public class MenuUtil {

	/**
	 * Holds the controller from the most recent addHelpMenu call. Listeners read it when fired,
	 * not when created.
	 */
	private static UIController uiCtrl;

	/**
	 * This function returns a new JMenu. The name and the mnemonic must be the property name in
	 * the resource bundle.
	 */
	public static JMenu createMenu(String name, String mnemonic) {
		// The bundle key is "MainPanel." plus name, so "menuHelp" looks up "MainPanel.menuHelp".
		JMenu menu = new JMenu(Resources.get("MainPanel." + name));

		// A null mnemonic leaves the menu without one.
		if (mnemonic != null) {
			menu.setMnemonic(Resources.getMnemonic("MainPanel." + mnemonic));
		}

		return menu;
	}

	/**
	 * This function returns a new JMenuItem. The name and the mnemonic must be the property name
	 * in the resource bundle. The icon name should be null if you don't have an icon. The
	 * accelerator should be null if you don't have an action.
	 *
	 * Note:	The string specified by name is used as the 'key' to look up in the
	 * 			resource bundle. Do NOT pass any human readable string here, only the
	 * 			name that can be looked up in the resource bundle.
	 */
	public static JMenuItem createMenuItem(String name, String mnemonic, String iconName,
												  KeyStroke accelerator) {
		// Same key rule as createMenu: name and mnemonic are prefixed with "MainPanel.".
		JMenuItem menuItem = new JMenuItem(Resources.get("MainPanel." + name));

		// Set mnemonic and icon only if they exists.
		if (mnemonic != null) {
			menuItem.setMnemonic(Resources.getMnemonic("MainPanel." + mnemonic));
		}

		// The icon name goes to Resources.createIcon as given, without the "MainPanel." prefix.
		if (iconName != null) {
			menuItem.setIcon(Resources.createIcon(iconName));
		}

		if (accelerator != null) {
			// Only actions will have accelerators.
			menuItem.setAccelerator(accelerator);
		}
		return menuItem;
	}


	/**
	 * This function is used to add the Help menu in other dialogs. It can be used by all the
	 * dialogs that are used as Frames.
	 * 
	 * @param menuBar
	 *            is the menubar of the Frame to which the menu needs to be added.
	 * 
	 * @param owner
	 *            is the Frame to which this menu is being added.
	 */
	public static void addHelpMenu(UIController uiCtrl, JMenuBar menuBar, final JFrame owner) {
		JMenu menuHelp = addHelpMenuPart(uiCtrl, owner);

		// Version, Copyright and other information.
		JMenuItem menuHelpAbout = createMenuItem("menuHelpAbout", "menuHelpAboutMnemonic", null,
														null);

		// MenuUtil.uiCtrl is read on click, so a later addHelpMenu call changes which controller
		// this dialog gets.
		menuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new AboutDialog(MenuUtil.uiCtrl, owner);
			}
		});

		// setName gives the item a fixed name that does not change with the localized label.
		menuHelp.add(menuHelpAbout).setName("HelpAboutMenuItem");

		menuBar.add(menuHelp);
	}

	/**
	 * Same menu as the JFrame overload, owned by a dialog instead.
	 */
	public static void addHelpMenu(UIController uiCtrl, JMenuBar menuBar, final JDialog owner) {
		JMenu menuHelp = addHelpMenuPart(uiCtrl, owner);

		// Version, Copyright and other information.
		JMenuItem menuHelpAbout = createMenuItem("menuHelpAbout", "menuHelpAboutMnemonic", null,
														null);

		menuHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				new AboutDialog(MenuUtil.uiCtrl, owner);
			}
		});

		menuHelp.add(menuHelpAbout).setName("HelpAboutMenuItem");

		menuBar.add(menuHelp);
	}

	/** Common part of the function above which adds the Help menu item */
	private static JMenu addHelpMenuPart(final UIController uiCtrl, final Window owner) {
		// Must run first, because the PDF items call viewPDF(String), which reads this field.
		MenuUtil.uiCtrl = uiCtrl;

		JMenu menuHelp = createMenu("menuHelp", "menuHelpMnemonic");
		menuHelp.setName("HelpMenu");
	
		// Help viewers
		JMenuItem menuHelpContents = createMenuItem("menuHelpContent", "menuHelpContentMnemonic",
														   null, KeyStroke.getKeyStroke(
															KeyEvent.VK_F1, 0));

		menuHelp.add(menuHelpContents).setName("HelpContentsMenuItem");
	
		menuHelpContents.addActionListener(Help.getInstance().getHelpContentAL(owner));
		// The item was created without an icon, so this sets it afterward.
		menuHelpContents.setIcon(MainPanel.helpIcon);

		JMenuItem menuHelpSearch = createMenuItem("menuHelpSearch", "menuHelpSearchMnemonic",
														 null, KeyStroke.getKeyStroke(
														 KeyEvent.VK_F1, KeyEvent.SHIFT_MASK));

		menuHelp.add(menuHelpSearch).setName("HelpSearchMenuItem");

		menuHelpSearch.addActionListener(Help.getInstance().getHelpSearchAL(owner));

		//users guide
		JMenuItem menuHelpGuide = createMenuItem("usersGuide", "usersGuideMnemonic", null, null);
		menuHelpGuide.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewPDF("24x7UsersGuide.pdf");
			}
		});
		menuHelpGuide.setName("UsersGuideMenuItem");
		menuHelp.add(menuHelpGuide);

		//web console
		JMenuItem menuHelpWebConsole = createMenuItem("webConsole", "webConsoleMnemonic", null, null);
		menuHelpWebConsole.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				viewPDF("24x7web_gui.pdf");
			}
		});
		menuHelpWebConsole.setName("WebConsoleMenuItem");
		menuHelp.add(menuHelpWebConsole);

		//find out if the dialog is a script editor or debugger
		String dialogName = owner.getClass().getName();
		boolean scriptDialog = dialogName.endsWith("SimpleEditorDialog") ||
							   dialogName.contains("Debugger");

		if (scriptDialog) { //it is a script editor or debugger - show script menu
			//scripting manuals
			menuHelp.add(new JSeparator());
			JMenuItem menuHelpJavaScript = createMenuItem("javaScript", "javaScriptMnemonic", null, null);
			menuHelpJavaScript.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					viewPDF("24x7JavaScript.pdf");
				}
			});
			menuHelpJavaScript.setName("JavaScriptMenuItem");
			menuHelp.add(menuHelpJavaScript);

			JMenuItem menuHelpVBScript = createMenuItem("vbScript", "vbScriptMnemonic", null, null);
			menuHelpVBScript.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					viewPDF("24x7VBScript.pdf");
				}
			});
			menuHelpVBScript.setName("VBScriptMenuItem");
			menuHelp.add(menuHelpVBScript);

			JMenuItem menuHelpJALScript = createMenuItem("jalScript", "jalScriptMnemonic", null, null);
			menuHelpJALScript.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					viewPDF("24x7JALScript.pdf");
				}
			});
			menuHelpJALScript.setName("JALScriptMenuItem");
			menuHelp.add(menuHelpJALScript);
		}
		// The trailing separator divides these items from the About item that callers append.
		menuHelp.add(new JSeparator());
		return menuHelp;
	}


	/** Displays the specified PDF file using the default browser */
	public static void viewPDF(final String filename, final JFrame parent) {
		if (parent != null) {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		}

		try {
			// A relative file name resolves against the process working directory.
			File pdfFile = new File(filename);
			BrowserControl.displayURL(pdfFile.toURL().toString());

			if (parent != null) {
				// A timer restores the cursor after 4 s, so the event thread is not blocked
				// while the wait cursor shows.
				Timer timer = new Timer(4000, new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					}
				});
				timer.setRepeats(false);
				timer.start();
				return;
			}
		} catch (IOException e) {
			JOptionPane.showMessageDialog(parent, e.toString(), filename, JOptionPane.ERROR_MESSAGE);
		}

		// Reached after a caught IOException too, so the cursor is restored in that case.
		if (parent != null) {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}


	/**
	 * Requires an earlier addHelpMenu call. Otherwise uiCtrl is null here.
	 */
	public static void viewPDF(String filename) {
		viewPDF(filename, uiCtrl.getMainFrame());
	}
}
