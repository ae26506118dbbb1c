/*
 * Shows a wizard page where the user picks a database profile and types an SQL text, and copies
 * both into or out of JobProperties or NotificationEvents. Profiles come from the controller's
 * profile manager and fill a combo of "interface / profile" labels, and profilesToJids maps each
 * label back to the profile's JID. init must run before load so the map exists when a stored JID
 * is matched to a label, and dispose removes the listener and clears the lists that init set up. A
 * profile listener and the profiles link both refresh the list while keeping the chosen profile by
 * its JID, not by its label.
 */
package com.allelia.jscheduler.ui.dialogs.jobwizard;

import com.allelia.jscheduler.business.sql.ProfileEvent;
import com.allelia.jscheduler.business.sql.ProfileListener;
import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.LinkButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

final class SqlJobWizardPage extends WizardPage {
   
   private final String componentNamePrefix;
   private final String RES_PREFIX = "SqlJobWizardPage.";
   private LinkButton profilesLink;
   private JComboBox dbProfilesComboBox;
   private JTextArea sqlCommand;

   /**
    * Label-to-JID map, rebuilt on every loadDbProfiles. The blank trailing combo entry has no key,
    * so looking it up yields null, which means no profile.
    */
   private Map profilesToJids = new HashMap();
   private ProfileListener profileListener;

   /**
    * Standalone preview of the page in a frame. It passes a null controller, which the constructor
    * and createUI never touch.
    */
   public static void main(String[] args) {
      JFrame f = new JFrame();
      f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      SqlJobWizardPage p = new SqlJobWizardPage(null, "testPage.");
      f.getContentPane().add(p, BorderLayout.CENTER);
      f.pack();
      f.show();
   }

   SqlJobWizardPage(UIController controller, String componentNamePrefix) {
      super(controller, new GridBagLayout());
      this.componentNamePrefix = componentNamePrefix;
      
      // The listener reads the current selection's JID before reloading, because loadDbProfiles
      // empties both the combo and the map. Reselecting by JID keeps the choice even if the
      // profile's label changed.
      profileListener = new ProfileListener() {
         public void profileChanged(ProfileEvent evt) {
            JID selectedJID = (JID) profilesToJids.get(dbProfilesComboBox.getSelectedItem());
            
            loadDbProfiles();
            selectProfile(selectedJID);
         }
      };

      createUI();
   }

   /**
    * When disabled, the text area takes the panel's background so it looks inactive. When enabled,
    * it goes back to white.
    */
   public void setAllEnabled(boolean enabled) {
      profilesLink.setEnabled(enabled);
      dbProfilesComboBox.setEnabled(enabled);
      sqlCommand.setEditable(enabled);
      sqlCommand.setEnabled(enabled);
      
      if (!enabled){
         sqlCommand.setBackground(getBackground());
      } else {
         sqlCommand.setBackground(Color.WHITE);
      }
   }

   private void createUI() {
      JPanel profilesLinkPanel = createProfilesLinkLabel();

      JLabel dbProfileLabel = new JLabel(Resources
            .get(RES_PREFIX + "dbProfileLabel"));
      dbProfilesComboBox = ControlUtil.createComboBox();
      dbProfilesComboBox.setName(componentNamePrefix + "dbProfilesCombo");
      
      JLabel sqlCommandLabel = new JLabel(Resources
            .get(RES_PREFIX + "sqlCommandLabel"));
      sqlCommand = new JTextArea(12, 20);
      sqlCommand.setName(componentNamePrefix + "sqlCommandText");

      JScrollPane sqlCommandScrollPane = new JScrollPane(sqlCommand,
            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

      add(profilesLinkPanel, new GridBagConstraints(0, 0, 4, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));
      add(dbProfileLabel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 0, 0), 0, 0));
      add(dbProfilesComboBox, new GridBagConstraints(1, 1, 3, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 10, 0, 0), 0, 0));
      add(sqlCommandLabel, new GridBagConstraints(0, 2, 4, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 0, 0), 0, 0));
      // The scroll pane stretches sideways (weightx 1) but not in height. The empty filler panel
      // added next has weighty 1 and takes the spare height, which keeps the controls at the top.
      add(sqlCommandScrollPane, new GridBagConstraints(0, 3, 4, 5, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 0, 0, 0), 0, 0));
      add(new JPanel(), new GridBagConstraints(0, 4, 4, 1, 1.0, 1.0,
            GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0,
                  0, 0), 0, 0));
   }

   private JPanel createProfilesLinkLabel() {
      profilesLink = new LinkButton(Resources.get(RES_PREFIX
            + "pageDescriptionLink"));
      profilesLink.setName("profilesLink");
      // Remembers the selected JID, runs the controller's "db_profiles_cmd" action, then reselects
      // that JID. The choice survives changes made through that action as long as the profile
      // still exists; otherwise selectProfile falls back to the blank entry.
      profilesLink.addActionListener(new ActionListener(){
         public void actionPerformed(ActionEvent e) {
            
            JID selectedJID = (JID) profilesToJids.get(dbProfilesComboBox.getSelectedItem());
            uiController.getActionByName("db_profiles_cmd").actionPerformed(new ActionEvent(this, 0, ""));
            
            selectProfile(selectedJID);
         }
      });
      
      JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      panel.add(new JLabel(Resources.get(RES_PREFIX
            + "pageDescriptionText1")
            + " "));
      panel.add(profilesLink);
      panel.add(new JLabel(" " + Resources.get(RES_PREFIX
            + "pageDescriptionText2")));
      return panel;
   }

   /**
    * An unselected or blank choice finds no map entry, so a null profile id is stored.
    */
   void save(JobProperties props) {
      String prof = (String) dbProfilesComboBox.getSelectedItem();
      props.setDbProfileId((JID) profilesToJids.get(prof));
      props.setText(sqlCommand.getText());
   }

   void save(NotificationEvents notificationEvents) {
      String prof = (String) dbProfilesComboBox.getSelectedItem();
      notificationEvents.setDbProfileId((JID) profilesToJids.get(prof));
      notificationEvents.setSqlScript(sqlCommand.getText());
   }

   /**
    * Must be called before load, because load's selectProfile looks ids up in the map filled here.
    */
   void init() {
      loadDbProfiles();
      registerProfileListener();
   }

   void load(JobProperties props) {
      sqlCommand.setText(props.getText());
      selectProfile(props.getDbProfileId());
   }

   void load(NotificationEvents notificationEvents) {
      sqlCommand.setText(notificationEvents.getSqlScript());
      selectProfile(notificationEvents.getDbProfileId());
   }

   /**
    * Undoes init: profile events stop reloading this page, and the combo, the map and the SQL text
    * are emptied.
    */
   void dispose() {
      unregisterProfileListener();
      cleanUp();
   }

   private void cleanUp() {
      cleanUpProfiles();
      sqlCommand.setText(null);
   }

   private void loadDbProfiles() {

      // Clears first so that a reload replaces the entries rather than appending to them.
      cleanUpProfiles();
      List profileNames = new ArrayList();

      ProfileManager profileManager = uiController.getBusiness()
            .getDbProfileManager();
      List ifaces = profileManager.getInterfaceList();

      for (Iterator iIter = ifaces.iterator(); iIter.hasNext();) {
         DbInterface di = (DbInterface) iIter.next();
         List profiles = profileManager.getProfileList(di.getId());

         for (Iterator pIter = profiles.iterator(); pIter.hasNext();) {
            DbProfile p = (DbProfile) pIter.next();
            // Label example: interface "Main" with profile "Reports" gives "Main / Reports". The
            // same string is the map key for that profile's JID.
            profileNames.add(new String(di.getName() + " / " + p.getName()));
            profilesToJids.put(new String(di.getName() + " / " + p.getName()), p.getId());
         }
      
      }
      
      // Sorts case-insensitively, so "alpha / x" comes before "Beta / y", although plain String
      // order would put uppercase first.
      Collections.sort(profileNames, new Comparator(){
         public int compare(Object o1, Object o2) {
            return o1.toString().toLowerCase().compareTo(o2.toString().toLowerCase());
         }
      });
      
      for (Iterator pIter = profileNames.iterator(); pIter.hasNext();) {
         dbProfilesComboBox.addItem((String) pIter.next());
      }
      
      // The blank item is added after sorting, so it is always last. It is selected so a freshly
      // loaded page starts with no profile, and selectProfile relies on it being the final index.
      dbProfilesComboBox.addItem("");
      dbProfilesComboBox.setSelectedItem("");
   }

   private void cleanUpProfiles() {
      profilesToJids.clear();
      dbProfilesComboBox.removeAllItems();
   }

   private void registerProfileListener() {
      ProfileManager pm = uiController.getBusiness().getDbProfileManager();
      // Removing before adding keeps a repeated init from registering the same listener a second
      // time.
      pm.removeProfileListener(profileListener);
      pm.addProfileListener(profileListener);
   }

   private void unregisterProfileListener() {
      uiController.getBusiness().getDbProfileManager().removeProfileListener(profileListener);
   }

   /**
    * The map is keyed by label, not by JID, so its values are scanned one by one. A null id, or a
    * JID not in the map, selects the last item, the blank entry. For example, with three profiles
    * the item count is 4 and index 3 is chosen.
    */
   private void selectProfile(JID id) {
    if (id == null) {
      dbProfilesComboBox.setSelectedIndex(dbProfilesComboBox.getItemCount() - 1);
      return;
    }
    
      for (Iterator iter = profilesToJids.entrySet().iterator(); iter.hasNext();) {
         Map.Entry element = (Map.Entry) iter.next();
         if (id.equals(element.getValue())) {
            dbProfilesComboBox.setSelectedItem(element.getKey());
            return;
         }
      }

      dbProfilesComboBox.setSelectedIndex(dbProfilesComboBox.getItemCount() - 1);
   }
}
