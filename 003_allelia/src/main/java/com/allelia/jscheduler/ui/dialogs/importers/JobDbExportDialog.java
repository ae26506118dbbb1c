/*
 * Lets the user pick a database profile and export the job database by running a JavaScript job
 * template against it. The combo box is filled from the profile manager with "interface / profile"
 * strings, and a map links each string back to the profile's JID. A profile listener reloads the
 * list whenever profiles change and keeps the earlier choice. On OK, the profile name is put into
 * the "export_job_properties.ini" template and the resulting script runs inside a Rhino Context
 * that is entered and exited around the call. The listener is registered while the panel is built
 * and removed in dispose.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.jobtemplates.TemplateVariable;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner;
import com.allelia.jscheduler.business.sql.ProfileEvent;
import com.allelia.jscheduler.business.sql.ProfileListener;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.LinkButton;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;

public class JobDbExportDialog extends BaseDialog
{
	private JobDb jobDb;
	private MasterController ctrl;
	private LinkButton profilesLink;
	private JComboBox comboDbProfile;
	/**
	 * Filled by loadDbProfiles and read by selectProfile and both listeners to turn the selected
	 * display string back into a profile id; two profiles with the same display string would leave
	 * only the last id.
	 */
	private Map profilesToJids = new HashMap(); //key: dbInf/profName, val: profJid
	private ProfileListener profileListener;
	private SButton okButton;
	private SButton cancelButton;
	private static Logger log = Logger.getLogger(JobDbExportDialog.class);
	private static final String RES_PREFIX = "JobDbExportDialog.";

	/**
	 * createUI must run before setActions, because the OK and Cancel buttons and the combo box are
	 * created there and setActions attaches listeners to them.
	 */
	public JobDbExportDialog(MasterController controller, JFrame frame)
	{
		super(controller, frame, false, "overview", "JobDbExportDialog");
		this.ctrl = controller;
		this.jobDb = ctrl.getBusiness().getJobDb();
		this.setResizable(false);
		createUI();
		pack();
		setActions();
	}

	public void show()
	{
		setLocationRelativeTo(getFrame());
		// The trailing empty entry also counts as a selection, so OK can be enabled with no real
		// profile chosen; export() checks for that case.
		okButton.setEnabled(comboDbProfile.getSelectedIndex() != -1);
		getRootPane().setDefaultButton(okButton);
		super.show();
	}

	private void createUI()
	{
		setTitle(Resources.get(RES_PREFIX + "title"));
		super.initUI();

		JPanel pRoot = (JPanel) getContentPane();
		pRoot.setLayout(new BorderLayout());

		okButton = new SButton(Resources.get(RES_PREFIX + "okButton"));
		cancelButton = new SButton(Resources.get(RES_PREFIX + "cancelButton"));

		pRoot.add(createDbProfilesPanel(), BorderLayout.CENTER);
	}

	private void setActions()
	{
		cancelButton.addActionListener(escAction);
		// Enter anywhere in the window triggers OK, even when focus is on a control that would not
		// pass it to the default button.
		getRootPane().registerKeyboardAction(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				okButton.doClick();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		okButton.addActionListener(new SchedAction()
		{
			public void actionPerformedImpl(ActionEvent evt)
			{
				export();
			}
		});

		comboDbProfile.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Uses the same enabling rule as show(), so the button state follows each change
				// of selection.
				okButton.setEnabled(comboDbProfile.getSelectedIndex() != -1);
			}
		});
	}

	private void export()
	{
		String selectedProfile = (String) comboDbProfile.getSelectedItem();
		if (selectedProfile == null || selectedProfile.equals(""))
		{
			CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources.get(RES_PREFIX + "error.profileNotSelected"), Resources.get(RES_PREFIX + "errorTitle"), JOptionPane.WARNING_MESSAGE);
			return;
		}
		// Keeps only the profile part of the display string, e.g. "Oracle / prod" gives "prod";
		// for "A / B / C" the result is "B".
		selectedProfile = selectedProfile.split(" / ")[1];

		JobTemplateSet jtSet = ctrl.getBusiness().getJobTemplateSet();
		// If the template is missing, an error is shown and the method returns before the wait
		// cursor is set.
		JID tempJid = jtSet.findJobTemplate(null, "export_job_properties.ini");
		if(tempJid == null)
		{
			CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources.get(RES_PREFIX + "error.templateNotFound"), Resources.get(RES_PREFIX + "errorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}

		// Set only after Context.enter returns, so the finally block exits a context only when one
		// was actually entered.
		boolean needToExitJsContext = false;
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try
		{
			JobTemplate jt = (JobTemplate) jtSet.getJobTemplate(tempJid).clone();
			// The clone's variable list is replaced with a single %DB_PROFILE% entry, and
			// insertBodyVariables then produces the script text with that value filled in.
			TemplateVariable tv = new TemplateVariable(6, "%DB_PROFILE%", selectedProfile);
			List tvlist = new ArrayList();
			tvlist.add(tv);
			jt.setVariables(tvlist);
			
			String script = jt.insertBodyVariables();
			JavaScriptRunner runner = new JavaScriptRunner(ctrl.getBusiness());
			
			log.debug("job database export started; entering JS context;");
			Context cx = Context.enter();
			needToExitJsContext = true;
			// The script runs within this call, so the wait cursor stays until it returns or
			// throws.
			runner.runScript(cx, script);
			
			log.debug("job database export succeeded");
			// On success the dialog is hidden before the message appears, then disposed, and
			// disposing also removes the profile listener.
			setVisible(false);
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources.get(RES_PREFIX + "statusSuccess"), Resources.get(RES_PREFIX + "infoTitle"), JOptionPane.INFORMATION_MESSAGE);
			this.dispose();
		}
		catch (Exception e)
		{
			// On failure the dialog stays open so the user can try another profile; the exception
			// message is shown to the user.
			log.debug("job database export failed: " + e.getMessage());
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			CustomOptionPane.showMessageDialog(ctrl.getMainFrame(), Resources.get(RES_PREFIX + "error.unknown", e.getMessage()), Resources.get(RES_PREFIX + "errorTitle"), JOptionPane.ERROR_MESSAGE);
			return;
		}
		finally
		{
			// Runs after both the success path and the return in the catch block.
			if(needToExitJsContext)
				Context.exit();
			log.debug("job database export ended; JS context closed;");
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
	}

	private void loadDbProfiles()
	{
		// Clears both the map and the combo box so profiles that were deleted do not remain.
		cleanUpProfiles();
		List profiles = new ArrayList();

		ProfileManager profileManager = ctrl.getBusiness().getDbProfileManager();
		for (Iterator diIter = profileManager.getInterfaceList().iterator(); diIter
				.hasNext();)
		{
			DbInterface dbInterface = (DbInterface) diIter.next();
			for (Iterator pfIter = profileManager.getProfileList(dbInterface
					.getId()).iterator(); pfIter.hasNext();)
			{
				DbProfile profile = (DbProfile) pfIter.next();
				profiles.add(dbInterface.getName() + " / " + profile.getName());
				profilesToJids.put(dbInterface.getName() + " / " + profile.getName(), profile.getId());
			}
		}

		// Sorts the display strings without regard to case, so interfaces and profiles appear in
		// alphabetical order.
		Collections.sort(profiles, new Comparator() {
			public int compare(Object o1, Object o2) {
				return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
			}
		});

		for (Iterator iter = profiles.iterator(); iter.hasNext();)
			comboDbProfile.addItem((String)iter.next());
		// The empty entry is always added last and selected, so the list starts with no profile
		// chosen; selectProfile uses the last index as its fallback.
		comboDbProfile.addItem("");
		comboDbProfile.setSelectedItem("");
	}

	private void cleanUpProfiles()
	{
		profilesToJids.clear();
		comboDbProfile.removeAllItems();
	}

	private void registerProfileListener()
	{
		ProfileManager profileManager = ctrl.getBusiness().getDbProfileManager();
		// Removing before adding keeps the listener from being registered twice if this method is
		// called again.
		profileManager.removeProfileListener(profileListener);
		profileManager.addProfileListener(profileListener);
	}

	private void unregisterProfileListener()
	{
		ctrl.getBusiness().getDbProfileManager().removeProfileListener(profileListener);
	}

	/**
	 * Finds the display string for an id by scanning the map's values; a null or unknown id
	 * selects the last item, the empty entry.
	 */
	private void selectProfile(JID profId)
	{
		if (profId != null)
		{
			for (Iterator iter = profilesToJids.entrySet().iterator(); iter.hasNext();)
			{
				Entry val = (Entry)iter.next();
				if (profId.equals(val.getValue()))
				{
					comboDbProfile.setSelectedItem(val.getKey());
					return;
				}
			}
		}
		comboDbProfile.setSelectedIndex(comboDbProfile.getItemCount() - 1);
	}

	/**
	 * Removes the listener first so the profile manager stops calling into a dialog that is gone.
	 */
	public void dispose()
	{
		unregisterProfileListener();
		super.dispose();
	}

	private JPanel createDbProfilesPanel()
	{
		//create controls
		comboDbProfile = ControlUtil.createComboBox();
		comboDbProfile.setName("dbProfilesCombo");
		profileListener = new ProfileListener()
		{
			public void profileChanged(ProfileEvent evt)
			{
				// The id is read before the reload because loadDbProfiles clears the map and
				// selects the empty entry; looking it up again by id keeps the choice even when
				// the profile was renamed.
				JID selProfId = (JID) profilesToJids.get(comboDbProfile.getSelectedItem());
				loadDbProfiles();
				selectProfile(selProfId);
			}
		};

		loadDbProfiles();
		registerProfileListener();

		profilesLink = new LinkButton(Resources.get(RES_PREFIX + "profile"));
		profilesLink.setName("profilesLink");
		profilesLink.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				// Remembers the current choice by id before running the profile command, then
				// restores it by id afterwards.
				JID selProfId = (JID) profilesToJids.get(comboDbProfile.getSelectedItem());
				ctrl.getActionByName("db_profiles_cmd").actionPerformed(
						new ActionEvent(this, 0, ""));
				selectProfile(selProfId);
			}
		});

		// Keeps the combo box's font family and style but sets the size to 11.
		Font comboBoxFont = new Font(comboDbProfile.getFont().getName(), comboDbProfile.getFont().getStyle(), 11);
		comboDbProfile.setFont(comboBoxFont);
		comboDbProfile.setPreferredSize(new Dimension(200, 21));

		//create layout
		JPanel pDbProfiles = new JPanel(new GridBagLayout());
		pDbProfiles.add(profilesLink, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(15, 15, 5, 10), 0, 0));
		pDbProfiles.add(comboDbProfile, new GridBagConstraints(1, 0, 3, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(15, 0, 5, 15), 0, 0));
		// An empty filler panel across columns 0 and 1 of the second row pushes OK and Cancel to
		// the right.
		pDbProfiles.add(new JPanel(), new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.BOTH, new Insets(15, 10, 10, 0), 0, 0));
		pDbProfiles.add(okButton, new GridBagConstraints(2, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.HORIZONTAL, new Insets(10, 50, 10, 10), 0, 0));
		pDbProfiles.add(cancelButton, new GridBagConstraints(3, 1, 1, 1, 0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(10, 0, 10, 15), 0, 0));

		return pDbProfiles;
	}
}
