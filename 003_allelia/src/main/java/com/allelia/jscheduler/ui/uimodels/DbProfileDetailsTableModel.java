/*
 * Keeps a Swing table model of the database profiles that belong to the interface chosen in the
 * tree. Two listeners registered in the constructor drive it. A tree-selection listener switches
 * the displayed interface and reloads every row through updateTableContent. A business-event
 * listener inserts, removes or replaces a single row when a profile is added, removed or updated.
 * Both listeners share currentContentOfInterface and tableRows, and the rows are kept sorted by
 * profile name through comparator. Each row is an Object[] of id, name and database URL, which the
 * TableModel getters read directly.
 */
package com.allelia.jscheduler.ui.uimodels;

import com.allelia.jscheduler.business.sql.ProfileManager;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.SchedPropertyChangeAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SimpleSorting;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Database profile table model.
 */
public class DbProfileDetailsTableModel extends AbstractDetailsTableModel {

  /** log instance */
  static private Logger log = Logger.getLogger(DbProfileDetailsTableModel.class);
 
  /** resource prefix */
  private static final String RES_PREFIX = "DbProfileDetailsTableModel.";
  
  /** table header texts */
  private final String tabHeaders[] = { 
    Resources.get(RES_PREFIX + "profile_id"), 
    Resources.get(RES_PREFIX + "profile_name"),
    Resources.get(RES_PREFIX + "profile_databaseURL")};
  
  /** currently displayed profile's interface */
  private JID currentContentOfInterface = null;  

  /** profile manager */
  private ProfileManager profileManager;  

  /** comparator */
  private Comparator comparator;

  /**
   * Constructor.
   * @param controller UI controller 
   */
  public DbProfileDetailsTableModel(UIController controller) {

    tableRows = new ArrayList(20);
    profileManager = controller.getBusiness().getDbProfileManager();
    
    // init comparator
    comparator = new Comparator() {   
      // Index 1 of each row is the profile name, ordered by the same SimpleSorting rule used for
      // job and folder names.
      public int compare(Object o1, Object o2) {
       // get profile names
        String jobName1 = (String)((Object[])o1)[1];
        String jobName2 = (String)((Object[])o2)[1];
        return SimpleSorting.compareJobOrFolderName(jobName1, jobName2); 
      }
    };
    
    // register for tree node selection
    controller.addListener("tree_node_selection_changed", new SchedPropertyChangeAction() {
      
    // Selecting an interface node shows that interface, and selecting a profile shows its parent
    // interface. The equals checks skip the reload when that interface is already displayed, so
    // clicking two profiles of the same interface reloads only once.
    public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException { 
      
        Object object = evt.getNewValue();
        if (object instanceof ModelItem) {
          ModelItem it = (ModelItem) object;

          // if the event was triggered by a profile container node (types 12, 13)
          if (((it.getType() == ModelItem.TYPE_INTERFACE) || (it.getType() == ModelItem.TYPE_INTERFACE_ODBC))
                  && !it.getId().equals(currentContentOfInterface)) {
            // Must be assigned before updateTableContent runs, because that method reads it to
            // fetch the profiles.
            currentContentOfInterface = it.getId();
            updateTableContent();
          }
          // if the event was triggered by a profile (type 14)
          if (it.getType() == ModelItem.TYPE_PROFILE
                  && !it.getParentId().equals(currentContentOfInterface)) {
            currentContentOfInterface = it.getParentId();
            updateTableContent();
          }
        }
      }
    });
    
    // register for business events: profile added (43), deleted (44), changed (42)
    controller.getBusiness().getNotifier().addListener(new SchedListener( 
        new int[]{SchedEvent.DB_PROFILE_ADDED_STATUS, SchedEvent.DB_PROFILE_REMOVED_STATUS, SchedEvent.DB_PROFILE_UPDATED_STATUS}) {
      public void eventOccurred(SchedEvent evt) throws SchedException {
        DbProfile changedProfile;
        // The event source is the id of the affected profile.
        JID changedProfileId = (JID) evt.getSource();

        if (evt.hasReason(SchedEvent.DB_PROFILE_ADDED_STATUS)) {
          changedProfile = profileManager.getProfile(changedProfileId);
          JID interfaceId = profileManager.getProfilesInterface(changedProfileId).getId();
          // Added profiles that belong to an interface other than the displayed one are ignored.
          if (interfaceId.equals(currentContentOfInterface)) {

            // add new table row
            if (findRow(changedProfileId) == -1) {
              // Reached only when no row already has this id, so a repeated added event does not
              // duplicate the row.
              tableRows.add(makeRow(changedProfile));
              // Sorting moves the new row, so its index is looked up again to fire the insert at
              // its real position.
              Collections.sort(tableRows, comparator);
              int idx = findRow(changedProfileId);
              fireTableRowsInserted(idx, idx);
            }
          }
        } else if (evt.hasReason(SchedEvent.DB_PROFILE_REMOVED_STATUS)) {
          // Removal does not check the interface; when findRow returns -1 the profile is not shown
          // and nothing changes.
          int idx = findRow(changedProfileId);
          if (idx >= 0) {
            // delete table row
            tableRows.remove(idx);
            fireTableRowsDeleted(idx, idx);
          }
        } else if (evt.hasReason(SchedEvent.DB_PROFILE_UPDATED_STATUS)) {
          int idx = findRow(changedProfileId);
          if (idx >= 0) {
            // The row is rebuilt from the manager's current data. No sort follows, so the row
            // keeps index idx even if the name changed.
            changedProfile = profileManager.getProfile(changedProfileId);
            // update table row
            tableRows.set(idx, makeRow(changedProfile));
            fireTableRowsUpdated(idx, idx);
          }
        }
      }
    });    
  }
  
  /**
   * Update table content with contents of the selected profiles interface.
   */
  private void updateTableContent() throws SchedException {
    // first clear current table content
    tableRows.clear();
    
    // Fetches the profiles of currentContentOfInterface after the old rows have been cleared.
    Iterator iter = profileManager.getProfileList(currentContentOfInterface).iterator();
    DbProfile profile;
    if (iter != null) {
      while (iter.hasNext()) {
        profile = (DbProfile) iter.next();
        tableRows.add(makeRow(profile));
      }
    }
    // After the full reload, the views are told to redraw every row, because row count and order
    // may both have changed.
    Collections.sort(tableRows, comparator);
    fireTableDataChanged();
  }
    
  /**
   * Create a table row for a profile.
   * @param profile the profile.
   * @return Object[] Object array
   */
  private Object[] makeRow(DbProfile profile) {
    // The column order must match tabHeaders: id, name, then database URL.
    return new Object[] { profile.getId(), profile.getName(), profile.getDatabaseUrl()};
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnCount()
   */
  public int getColumnCount() {
    return tabHeaders.length;
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getRowCount()
   */
  public int getRowCount() {
    // Returns 0 when tableRows is null.
    return (tableRows == null) ? 0 : tableRows.size();
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getColumnName(int)
   */
  public String getColumnName(int columnIndex) {
    return tabHeaders[columnIndex];
  }

  /* (non-Javadoc)
   * @see javax.swing.table.TableModel#getValueAt(int, int)
   */
  public Object getValueAt(int rowIndex, int columnIndex) {
    // columnIndex 0, 1 or 2 selects the id, name or URL from the row that makeRow built.
    return ((Object[])tableRows.get(rowIndex))[columnIndex];
  }  
}
