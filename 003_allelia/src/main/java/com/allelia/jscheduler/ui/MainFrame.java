/*
 * Builds the main application window and, where the platform supports a system tray, a tray icon
 * whose popup menu restores the frame or fires controller actions looked up by name. A window
 * state listener moves the frame between screen and tray: iconifying adds the tray icon and hides
 * the frame, and returning to normal or maximized removes the icon and shows the frame again. When
 * the tray is unsupported, tray and trayIcon stay null, so each tray call checks tray first.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.AboutDialog;
import com.allelia.jscheduler.ui.misc.BrowserControl;

import java.awt.AWTException;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;

import javax.swing.JFrame;

/** This Frame is the main JScheduler frame for providing access to all JScheduler
 * functions.
 */
public class MainFrame extends JFrame {
	public TrayIcon trayIcon=null;
	private SystemTray tray=null;
	private UIController ctrl;
	
	public MainFrame(UIController ctrl) {
		super("MainFrame");
		this.ctrl = ctrl;

 
		// Instantiate the tray and trayIcon members if system tray is supported.  Otherwise, don't.
		if (SystemTray.isSupported()){
			   tray = SystemTray.getSystemTray();
			   Image image = Resources.createImage("com/allelia/jscheduler/ui/res/bigwatch.gif");


			   PopupMenu popup = new PopupMenu();

				MenuItem restoreItem = new MenuItem("Restore");
				restoreItem.addActionListener(new ActionListener() {

					public void actionPerformed(ActionEvent e0) {
					// setVisible brings back a frame hidden in the tray; the extended state change
					// that follows reaches the window state listener, which removes the tray icon
					// for both NORMAL and MAXIMIZED_BOTH.
					MainFrame.this.setVisible(true);						// This either shows frame on screen from tray
					if(BrowserControl.isWindowsPlatform()) {				// or restores the frame if minimized
						MainFrame.this.setExtendedState(JFrame.NORMAL);		//(restores) and sets visible.
					} else {
						MainFrame.this.setExtendedState(JFrame.MAXIMIZED_BOTH);	// other platforms are maximized
					}
					MainFrame.this.requestFocus();
					}});

				popup.add(restoreItem);		
				
				
				MenuItem shutdownItem = new MenuItem("Shutdown");
				// Each of these items forwards to the controller action registered under the given
				// name.
				shutdownItem.addActionListener(ctrl.getActionByName("exit_cmd"));
				popup.add(shutdownItem);
				popup.addSeparator();						
				MenuItem jobLog = new MenuItem("Job Log...");
				jobLog.addActionListener(this.ctrl.getActionByName("view_log_cmd"));
				popup.add(jobLog);


				MenuItem monitorJob = new MenuItem("Job Monitor...");
				monitorJob.addActionListener(this.ctrl.getActionByName("start_monitor_cmd"));
				popup.add(monitorJob);

				MenuItem jobQueue = new MenuItem("Job Queues...");
				jobQueue.addActionListener(this.ctrl.getActionByName("queue_monitor_cmd"));
				if(this.ctrl.getBusiness().getMode() == Business.AGENT_MODE) {		// queues are disabled in agent mode
					jobQueue.setEnabled(false);
				}
				popup.add(jobQueue);
				
				popup.addSeparator();

				
				MenuItem aboutItem = new MenuItem("About 24x7...");		
				aboutItem.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e0) {					
						new AboutDialog(MainFrame.this.ctrl, MainFrame.this.ctrl.getMainFrame());	
					}});
				popup.add(aboutItem);

		  trayIcon = new TrayIcon(image, "24x7", popup);
		  trayIcon.setImageAutoSize(true);
		
		

		final ActionListener trayActionListener = new ActionListener() {

		    public void actionPerformed(ActionEvent e) {
				if(e.getID() == ActionEvent.ACTION_PERFORMED) {
					MainFrame.this.setVisible(true);
					MainFrame.this.setExtendedState(JFrame.NORMAL);			// This shows frame on screen from tray

				}
		    }
		};
		trayIcon.addActionListener(trayActionListener);
		}

		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent e0) {
				if(e0.getNewState() == JFrame.ICONIFIED) {
					try {
						if(tray != null) {
							// The icon is added only when the tray holds none, so a repeated
							// iconify does not add it twice. If add throws AWTException, the catch
							// skips setVisible(false) and the frame stays on screen.
							if((tray.getTrayIcons() == null) || (tray.getTrayIcons().length == 0))
								tray.add(trayIcon);
						}
						setVisible(false);
					} catch (AWTException ex) {}
				}
				// Minimizing a maximized frame reports ICONIFIED|MAXIMIZED_BOTH (1|6 = 7), which
				// fails the plain ICONIFIED test above, so it is handled here.
				if(e0.getNewState()==(JFrame.ICONIFIED|JFrame.MAXIMIZED_BOTH)) {
					try {
						if(tray != null) {
							tray.add(trayIcon);
						}
						setVisible(false);
					} catch (AWTException ex) {}
				}
				if(e0.getNewState()==JFrame.MAXIMIZED_BOTH) {
					if(tray != null)
						tray.remove(trayIcon);
					setVisible(true);
				}
				if(e0.getNewState()==JFrame.NORMAL) {
					if(tray != null) 
						tray.remove(trayIcon);
					setVisible(true);
				}				
			}
		});

		Toolkit t = Toolkit.getDefaultToolkit();
		// The frame icon is loaded through Resources, like the tray
		// image above.
		setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/bigwatch.gif"));
		// Closing the window exits the JVM; only minimizing sends the frame to the tray.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
	}

	/**
	 * Removes only the first icon in the tray and swallows any exception, so super.dispose()
	 * always runs.
	 */
	public void dispose(){
		try{
			if(tray!=null){
				if(tray.getTrayIcons().length >0)
					tray.remove(tray.getTrayIcons()[0]);
			}
		}catch(Exception e){
			//Nothing can be done
		}
		super.dispose();
	}

	
}
