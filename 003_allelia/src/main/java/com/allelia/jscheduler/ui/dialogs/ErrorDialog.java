/*
 * Reports a failed job in a popup, and lets the user disable that job, dismiss the popup or run
 * the controller's exit action. The constructor builds the controls and fills the labels from the
 * job and the error text. It then starts a one-second Swing timer that counts down the maximum
 * display time from settings and closes the dialog once under a second is left. Every path that
 * disposes the dialog reaches the windowClosed listener. That listener stops the timer and, if the
 * checkbox is ticked, stores a display time of zero in the options.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.SButton;

import jalt.MultiLineLabelUI;

import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.Timer;
import javax.swing.UIManager;

import org.apache.log4j.Logger;

/**
 * Dialog to be shown when job failed.
 * It disables the job, or ignore error or just exit.
 */
public class ErrorDialog extends BaseDialog {
	private static Logger log = Logger.getLogger(ErrorDialog.class);

	private static final String RES_PREFIX = "ErrorDialog.";	
		
	private JButton disableButton;
	private JButton ignoreButton;
	private JButton exitButton;
	private JLabel warningLabel;
	private JLabel errorLabel;
	private JLabel cmdLabel;	
	private JLabel timeToDisappearLabel;
	private JCheckBox doNotDisplayCheckBox;
	
	/**
	 * job and errorMessage are read by init() and by the button actions; settings supplies the
	 * display time and receives the zero time on close.
	 */
	private JobProperties job;	 	
	private String errorMessage; 
	private Settings settings;
	
	/**
	 * The countdown timer is referenced from its own listener, so it can stop itself, and from
	 * windowClosed, so closing the dialog by any button also stops it.
	 */
	private Timer terminator;
	
	// Needed for separating lines in labels
	static {
		MultiLineLabelUI.initialize();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param ctrl UIController instance 
	 * @param parent Parent frame
	 * @param job Job properties of failed job 
	 * @param errorMessage Error message to show
	 */
	public ErrorDialog(UIController ctrl, JFrame parent, JobProperties job, String errorMessage) throws SchedException {
		super(ctrl, parent, false, "overview", "ErrorDialog");
				
		this.job = job;
		this.errorMessage = errorMessage;
		settings = ctrl.getBusiness().getSettings();
		
		// createUI must run first because it creates the labels that init fills, and pack then
		// sizes the dialog from the filled text.
		createUI();
		init();				
		pack();				
		setResizable(false);		
		
		final long startTime = System.currentTimeMillis();
		// The setting is in minutes, so 5 gives 300000 ms. A setting of 0 gives a timeout of 0,
		// and the first tick then closes the dialog after about a second.
		final long timeOut = settings.getOptions().getMaximumMessageBoxDisplayTime() * 60 * 1000;
		// create timer for terminator					
		terminator = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				long dtime = System.currentTimeMillis() - startTime;
				long toGo = timeOut - dtime;
				// close dialog
				if (toGo < 1000) {
					terminator.stop();
					dispose();
				} else {
					// update label with time to disappear					
					int timeToGo = (int) (toGo / 1000);
					int timeToGoM = timeToGo / 60;
					int timeToGoS = timeToGo - (timeToGoM * 60);
					timeToDisappearLabel.setText(Resources.get(RES_PREFIX + "timeToDisappear", new Integer(timeToGoM), new Integer(timeToGoS)));				
					// The dialog is repacked because the new countdown text can change the label's
					// preferred width.
					pack();
				}
			}
		});
		terminator.start();
	}

	private void init() {
		warningLabel.setText(Resources.get(RES_PREFIX + "warning", job.getName()));
		
		// The broken text replaces the errorMessage field itself. ControlUtil.breakMessage is
		// given 300 and the target label, and the command line below is treated the same way.
		errorMessage = ControlUtil.breakMessage(errorMessage, 300, errorLabel);
		errorLabel.setText(errorMessage);
		
		String cmd = Resources.get(RES_PREFIX + "command", job.getText());
		String cmd2 = ControlUtil.breakMessage(cmd, 300, cmdLabel);
		cmdLabel.setText(cmd2);
	}
	
	private void createUI() throws SchedException {
		super.initUI();
		
		setTitle(Resources.get("Global.popup_title"));

		// configure enter key
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// fire action for button with focus
				if (disableButton.hasFocus()) {
					disableButton.doClick();
				} else if (ignoreButton.hasFocus()) {
					ignoreButton.doClick();
				} else if (exitButton.hasFocus()) {
					exitButton.doClick();
				}
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		
		// create controls
		warningLabel = new JLabel();
		warningLabel.setName("WarningLabel");		
		errorLabel = new JLabel();
		errorLabel.setName("ErrorLabel");		
		cmdLabel = new JLabel();
		cmdLabel.setName("CmdLabel");
		timeToDisappearLabel = new JLabel();
		timeToDisappearLabel.setName("TimeToDisappearLabel");
		Font orig = UIManager.getFont("Label.font");				
		// The countdown text is drawn one point smaller than the default label font.
		timeToDisappearLabel.setFont(new Font(orig.getFamily(), orig.getStyle(), orig.getSize()-1));
		
		doNotDisplayCheckBox = new JCheckBox(Resources.get(RES_PREFIX + "doNotDisplay"));
		Resources.setMnemonic(doNotDisplayCheckBox, RES_PREFIX + "doNotDisplay");
		doNotDisplayCheckBox.setName("OffCheck");					
				
		JPanel buttonPane = createButtonPanel();
		
		// define control position
		JPanel opane = new JPanel(new GridBagLayout());
		// The icon spans rows 0 to 4 of column 0. The texts stack in column 1 on rows 0 to 4, and
		// the button row spans both columns on row 5.
		opane.add(new JLabel(Resources.createIcon("com/allelia/jscheduler/ui/res/big_warning.gif")), new GridBagConstraints(0, 0, 1, 5, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));

		opane.add(warningLabel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));

		opane.add(errorLabel, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));

		opane.add(cmdLabel, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));

		opane.add(doNotDisplayCheckBox, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(20, 0, 0, 10), 0, 0));
		
		opane.add(timeToDisappearLabel, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(10, 0, 0, 10), 0, 0));

		opane.add(buttonPane, new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 0, 10, 10), 0, 0));

		getRootPane().setDefaultButton(disableButton);
		setContentPane(opane);
		
		// The initial countdown shows the full minutes and zero seconds until the first timer
		// tick, a second after start, replaces it.
		timeToDisappearLabel.setText(Resources.get(RES_PREFIX + "timeToDisappear", new Integer(settings.getOptions().getMaximumMessageBoxDisplayTime()), new Integer(0)));
       
		// initial focus on the disable button
		setFocusTraversalPolicy(new LayoutFocusTraversalPolicy() {
			public Component getDefaultComponent(Container aContainer) {
			  return disableButton;
			}
		});

		// add listener
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				// save settings					
				try {
					terminator.stop();
					// Settings change only when the checkbox is ticked; the stored zero makes
					// later error dialogs close on their first timer tick. A SchedException while
					// saving is logged, not shown.
					if (doNotDisplayCheckBox.isSelected()) {						
						Options options = settings.getOptions();
						options.setMaximumMessageBoxDisplayTime(0);
						settings.setOptions(options);
					}
				} catch (SchedException error) {
					log.error("windowClosed ", error);				
				}				
			}			
		}
		);
		
	}
	
	private JPanel createButtonPanel() {
		disableButton = new SButton(Resources.get(RES_PREFIX+ "disable"));
		Resources.setMnemonic(disableButton, RES_PREFIX + "disable");
		disableButton.setName("DisableButton");
		// SchedAction lets the handler throw SchedException; if disabling the job by id throws,
		// dispose is not reached.
		disableButton.addActionListener(new SchedAction() {			
			public void actionPerformedImpl(ActionEvent e) throws SchedException {
				//	disable job and close dialog				
				ctrl.getBusiness().getJobDb().disableJob(job.getId());
				dispose();
			}
		});		

		ignoreButton = new SButton(Resources.get(RES_PREFIX + "ignore"));
		Resources.setMnemonic(ignoreButton, RES_PREFIX + "ignore");
		ignoreButton.setName("IgnoreButton");		
		ignoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});		

		exitButton = new SButton(Resources.get(RES_PREFIX + "exit"));
		Resources.setMnemonic(exitButton, RES_PREFIX + "exit");
		exitButton.setName("ExitButton");
		// This delegates to the controller action named exit_cmd and does not dispose this dialog
		// itself.
		exitButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ctrl.getActionByName("exit_cmd").actionPerformed(e);
			}
		});		
				
		// The buttons are left-aligned with 10-pixel gaps, in the order Disable, Ignore, Exit.
		JPanel pane = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 0));
		pane.add(disableButton);																					
		pane.add(ignoreButton);																					
		pane.add(exitButton);															
		return pane;
	}
	
	/**
	 * The dialog is centered on its owner frame just before showing, using the size that pack set
	 * in the constructor.
	 */
	public void show() {
		setLocationRelativeTo(getFrame());
		super.show();
	}
	
}
