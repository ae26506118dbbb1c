/*
 * A dialog that opens two job databases (job mode) or two settings files (preferences mode) side
 * by side, shows each as a tree and copies items between them. The Browse buttons load each side
 * through the Business object's left and right cores and build tree nodes: folders and jobs, or
 * queues, calendars, agents and database interfaces with their profiles. The copy buttons and
 * drag-and-drop both lead into copyJob or copyPrefs, which write into the target core and add
 * matching nodes in sorted order through insertNodeInto. perform must set the mode and reset the
 * state before the dialog is shown. Copying and saving are enabled only after both sides have
 * loaded, and cancel offers to save, closes the cores and empties both trees.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.preferences.SettingsCore;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.sql.ProfileManagerImpl;
import com.allelia.jscheduler.common.FileFilterImp;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser.CustomFileChooserOpen;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.JobTransferable;
import com.allelia.jscheduler.ui.misc.PrefsTreeCellRenderer;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.border.Border;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;

/**
 * Every left member has a matching right member. The meaning of an isLeft argument depends on the
 * method: in copyJob, insertImportNode, copyPrefs and copyPrefObject it names the source side,
 * while in openSettings, getBusinessObjectID and findProfile it names the side being acted on.
 */
public class ObjectManagerDialog extends BaseDialog {

    /**
     * Mode values passed to perform. The mode decides which branch each button handler, cancel and
     * save take, and JobTransferable carries it so a drop knows what kind of copy to make.
     */
    public static final int JOB_MODE  = 0;
    
    public static final int PREFS_MODE = 1;
    
    /**
     * Set only by perform and read by every mode-dependent handler.
     */
    private int mode;

    private static final String RES_PREFIX = "ObjectManagerDialog.";
    
    private Logger log = Logger.getLogger(ObjectManagerDialog.class);
    
    /**
     * Supplies the left and right job database cores and settings cores, plus the application's
     * currently open job database, which is used to tell whether a file is the active one.
     */
    private Business business;
    

	private JTextField leftText = new JTextField();
	private JTextField rightText = new JTextField();	

	private JButton leftBrowseBtn = new SButton();
	private JButton rightBrowseBtn = new SButton();

	/**
	 * Invisible roots of the two trees. Loading a side clears and refills the children of its
	 * root, and cancel empties both roots.
	 */
	private DefaultMutableTreeNode leftTop = new DefaultMutableTreeNode();
	private DefaultMutableTreeNode rightTop = new DefaultMutableTreeNode();
	
	/**
	 * Group nodes of the left settings tree, or null until a settings file loads on the left.
	 * openSettings assigns them, copyPrefObject inserts new objects under them, and
	 * getBusinessObjectID searches their children by name.
	 */
	private DefaultMutableTreeNode leftQueueSet = null;
	private DefaultMutableTreeNode leftCalendarSet = null;
	private DefaultMutableTreeNode leftAgentSet = null;
	private DefaultMutableTreeNode leftDbSet = null;
	
	/**
	 * Right-side counterparts of the group nodes above, filled in the same way when a settings
	 * file loads on the right.
	 */
	private DefaultMutableTreeNode rightQueueSet = null;
	private DefaultMutableTreeNode rightCalendarSet = null;
	private DefaultMutableTreeNode rightAgentSet = null;
	private DefaultMutableTreeNode rightDbSet = null;

	/**
	 * All inserts and removals go through these models so that the trees receive change events;
	 * changes made directly on a root are followed by a reload.
	 */
	private DefaultTreeModel leftModel = new DefaultTreeModel(leftTop);
	private DefaultTreeModel rightModel = new DefaultTreeModel(rightTop);

	private JTree leftTree = new JTree(leftModel);
	private JTree rightTree = new JTree(rightModel);

	private SButton copyToRightButton = new SButton(); 
	private SButton copyToLeftButton = new SButton();

	private SButton saveButton = new SButton();
	private SButton exitButton = new SButton();

	private Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 3);

	/**
	 * One renderer serves both trees, so loadOccured sets its non-selection background from the
	 * left tree, and both trees always get the same colour.
	 */
	private PrefsTreeCellRenderer renderer = new PrefsTreeCellRenderer();

	/**
	 * Set once a side has loaded successfully and cleared by perform. loadOccured enables copying
	 * and saving only when both are true.
	 */
	private boolean isLeftLoaded = false;
	private boolean isRightLoaded = false;
	
	/**
	 * Absolute path of the file loaded on each side, or null. Each path is compared with the other
	 * side's so one file is never open on both sides, and a non-null value tells the browse
	 * methods that an earlier file may still have unsaved changes.
	 */
	private String leftLocation;
	private String rightLocation;

	private String browseStr = Resources.get(RES_PREFIX + "browse");
	
	
	/**
	 * Button labels for the four-way question in copyPrefs and copyPrefObject. showOptionDialog
	 * returns the index of the chosen label, so 0 is yes, 1 yes to all, 2 no and 3 cancel. The
	 * code matches these as YES_OPTION plus an offset.
	 */
	private Object[] options = null;
	
    

    
	/**
	 * Builds the layout and wires the listeners once, then sizes the dialog and centres it over
	 * the frame. Nothing is loaded here; perform starts each session.
	 */
	public ObjectManagerDialog(MasterController schedMaster, JFrame frame) {
	    super(schedMaster, frame, true, "overview", "ObjectManagerDialog");
	    this.business = schedMaster.getBusiness();

		setResizable(false);
		createUI();
		setActions();
		setSize(700, 430);
		setLocationRelativeTo(frame);
		
		String yesOption = Resources.get("ObjectManagerDialog.yesOption");
		String yesToAllOption = Resources.get("ObjectManagerDialog.yesToAllOption");
		String noOption = Resources.get("ObjectManagerDialog.noOption");
		String cancelOption = Resources.get("ObjectManagerDialog.cancelOption");

		options = new Object[]{yesOption, yesToAllOption, noOption, cancelOption};
	}

    /**
     * Creates the UI.
     */
	private void createUI() {
		// Three columns in a GridBagLayout. The side panels have weight 1 and fill their cells,
		// while the middle button column has weight 0, so any extra width goes to the trees.
		JPanel leftPanel = createLeftPanel();
		JPanel rightPanel = createRightPanel();
		JPanel middlePanel = createMiddlePanel();
		
		JPanel panel = (JPanel)getContentPane();
		GridBagLayout gridbag = new GridBagLayout();
		panel.setLayout(gridbag);

		GridBagConstraints c = new GridBagConstraints();
		c.weightx = 1.0;
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		panel.add(leftPanel, c);
		
		c.weightx = 0;
		c.gridx = 1;
		panel.add(middlePanel, c);
		
		c.weightx = 1;
		c.gridx = 2;
		panel.add(rightPanel, c);
		
        // Called only after all three panels are on the content pane.
        super.initUI();		
	}

	
	/**
	 * Create ui of left panel			
	 * @return JPanel
	 */
	private JPanel createLeftPanel() {
		// The path field and its label sit in the centre of the top row with the Browse button to
		// the east, and the tree fills the rest in a scroll pane.
		JPanel leftPanel = new JPanel();
		leftPanel.setLayout(new BorderLayout());
		
		JPanel browsePanel = new JPanel();
		Border emptyBorderForBrowsePanel = BorderFactory.createEmptyBorder(0, 0, 5, 0);
		browsePanel.setLayout(new BorderLayout());

		JLabel  leftLabel = new JLabel();
		leftLabel.setText(Resources.get(RES_PREFIX + "leftText"));
		browsePanel.add(leftText, BorderLayout.CENTER);
		browsePanel.add(leftLabel, BorderLayout.WEST);

		leftLabel.setBorder(emptyBorder);
		browsePanel.setBorder(emptyBorder);

		
		JPanel innerLeftPanel = new JPanel();
		innerLeftPanel.setLayout(new BorderLayout());

		browsePanel.setBorder(emptyBorder);
		innerLeftPanel.add(browsePanel, BorderLayout.CENTER);
		
		leftBrowseBtn.setText(browseStr);
		leftBrowseBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "browseLeftMnemonic"));
		leftBrowseBtn.setName("leftBrowseBtn");
		leftBrowseBtn.setFocusable(true);
		innerLeftPanel.add(leftBrowseBtn, BorderLayout.EAST);

		innerLeftPanel.setBorder(emptyBorderForBrowsePanel);
		
		
		// The root is hidden so folders or settings groups appear as the top level. Single
		// selection matters because the copy buttons and the drag handler read only one selection
		// path.
		leftTree.setRootVisible(false);
        leftTree.setEditable(false);
        leftTree.setCellRenderer(renderer);
        leftTree.setShowsRootHandles(true);
		leftTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The listener for the left tree controls the >> button, which copies from left to right.
		leftTree.addTreeSelectionListener(new TreeListener(true));
		
		
		JScrollPane leftScroll = new JScrollPane(leftTree);
		leftPanel.add(leftScroll, BorderLayout.CENTER);
		
		leftPanel.add(innerLeftPanel, BorderLayout.NORTH);
		
		leftPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
		
		return leftPanel;
	}	
	
	
	/**
	 * Create ui of right panel			
	 * @return JPanel
	 */	
	private JPanel createRightPanel() {
		JPanel rightPanel = new JPanel();
		rightPanel.setLayout(new BorderLayout());
		
		JPanel browsePanel = new JPanel();
		Border emptyBorderForBrowsePanel = BorderFactory.createEmptyBorder(0, 0, 5, 0);
		browsePanel.setLayout(new BorderLayout());

		JLabel  rightLabel = new JLabel();
		rightLabel.setText(Resources.get(RES_PREFIX + "rightText"));
		browsePanel.add(rightText, BorderLayout.CENTER);
		browsePanel.add(rightLabel, BorderLayout.WEST);
		rightLabel.setBorder(emptyBorder);
		
		JPanel innerRightPanel = new JPanel();
		innerRightPanel.setLayout(new BorderLayout());

		browsePanel.setBorder(emptyBorder);
		
		innerRightPanel.add(browsePanel, BorderLayout.CENTER);
		
		rightBrowseBtn.setText(browseStr);
		rightBrowseBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "browseRightMnemonic"));
		rightBrowseBtn.setName("rightBrowseBtn");
		rightBrowseBtn.setFocusable(false);
		innerRightPanel.add(rightBrowseBtn, BorderLayout.EAST);

		innerRightPanel.setBorder(emptyBorderForBrowsePanel);
		

		rightTree.setRootVisible(false);
		
        rightTree.setEditable(false);
        rightTree.setCellRenderer(renderer);
        rightTree.setShowsRootHandles(true);
		rightTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		// The listener for the right tree controls the << button.
		rightTree.addTreeSelectionListener(new TreeListener(false));

		JScrollPane rightScroll = new JScrollPane(rightTree);
		rightPanel.add(rightScroll, BorderLayout.CENTER);

		rightPanel.add(innerRightPanel, BorderLayout.NORTH);
		
		rightPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 2, 5));
		
		return rightPanel;
	}		

	
	/**
	 * Create ui of middle panel			
	 * @return JPanel
	 */		
	private JPanel createMiddlePanel() {
		
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		
		Box box = Box.createVerticalBox();
        // Fixed pixel struts keep the two copy arrows apart from the save and exit buttons in the
        // vertical box.
        box.add(Box.createVerticalStrut(170));
		
        // The enabled state of both arrow buttons is set by loadOccured and then adjusted per
        // selection by TreeListener.
        copyToRightButton.setText(">>");
		copyToRightButton.setName("Copy2Right");
        box.add(copyToRightButton);
        
        box.add(Box.createVerticalStrut(5));
        
		copyToLeftButton.setText("<<");
		copyToLeftButton.setName("Copy2Left");
		box.add(copyToLeftButton);
        
		box.add(Box.createVerticalStrut(120));
		
		saveButton.setText(Resources.get(RES_PREFIX + "save"));
		saveButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "saveMnemonic"));
		saveButton.setName("Save");
		box.add(saveButton);
		
		box.add(Box.createVerticalStrut(5));

		exitButton.setText(Resources.get(RES_PREFIX + "exit"));
		exitButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "exitMnemonic"));
		exitButton.setName("Exit");
		exitButton.setFocusable(false);
		box.add(exitButton);
		
		box.add(Box.createVerticalStrut(5));

		panel.add(box);
		
		return panel;
	}
	

    private void setActions() {
        // Each tree gets its own handler bound to it, so a drop knows which tree received it.
        // Dragging copies the selected node.
        TransferHandler leftHandler = new ManagerTransferHandler(leftTree);
        leftTree.setTransferHandler(leftHandler);
        leftTree.setDragEnabled(true);
        
        TransferHandler rightHandler = new ManagerTransferHandler(rightTree);
        rightTree.setTransferHandler(rightHandler);
        rightTree.setDragEnabled(true);

		// The exit button reuses the escAction inherited from BaseDialog.
		exitButton.addActionListener(escAction);

		// Browse opens a job database or a settings file, depending on the current mode.
		// SchedAction's actionPerformedImpl may throw SchedException.
		leftBrowseBtn.addActionListener(new SchedAction() {
			public void actionPerformedImpl(ActionEvent e) throws SchedException {
			    if (mode == JOB_MODE) {
			        openLeftDb();
			    } else if (mode == PREFS_MODE) {
			        openLeftSettings();
			    }
			}
		});
		
		rightBrowseBtn.addActionListener(new SchedAction() {
			public void actionPerformedImpl(ActionEvent e) throws SchedException {
                if (mode == JOB_MODE) {
                    openRightDb();
                } else if (mode == PREFS_MODE) {
                    openRightSettings();
                }
			}
		});
		
		copyToRightButton.addActionListener(new SchedAction() {
			public void actionPerformedImpl(ActionEvent e) throws SchedException {
				// The left selection is the source and the right selection the target. With a left
				// selection and no right selection, a job can land only in a new 'Imported jobs'
				// folder, made when the right tree is empty, and a folder is recreated at top
				// level together with its jobs. In every other case without a right selection,
				// nothing is copied.
				TreePath leftPath = leftTree.getSelectionPath();
				TreePath rightPath = rightTree.getSelectionPath();

				DefaultMutableTreeNode source = leftPath != null ? (DefaultMutableTreeNode)leftPath.getLastPathComponent() : null;
		        if (mode == JOB_MODE) {
		            DefaultMutableTreeNode target = null;
	                if (leftPath != null) {
	                    if (rightPath == null) {
	                        ModelItem targetItem = (ModelItem)source.getUserObject();
	                        // 10 = job item
	                        if (rightTop.getChildCount() == 0 && targetItem.getType() == ModelItem.TYPE_JOB) {
	                            
	                            // The folder's id is preset to Integer.MAX_VALUE before
	                            // createFolder. The tree node uses the id that createFolder
	                            // returns instead.
	                            Folder  folder = new Folder();
	                            folder.setName("Imported jobs");
	                            folder.setId(new JID((long) Integer.MAX_VALUE));
	                            
	                            JID id = business.getRightDbCore().createFolder(folder);

	                            ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, id, null, true);
	                            target = new DefaultMutableTreeNode(folderItem);
	                            
	                            // Position -1 asks insertNodeInto for sorted placement. The reload
	                            // then refreshes the whole right tree.
	                            insertNodeInto(rightModel, target, rightTop, -1);
	                            rightModel.reload(rightTop);
	                        } else if (targetItem.getType() == ModelItem.TYPE_FOLDER) {
	                            // 9 = folder item
	                            Folder folder = business.getLeftDbCore().getFolder(targetItem.getId());
	                            JID id = business.getRightDbCore().createFolder(folder);

	                            ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, id, null, true);
	                            DefaultMutableTreeNode newFolder = new DefaultMutableTreeNode(folderItem);
	                            insertNodeInto(rightModel, newFolder, rightTop, -1);
	                                                        
	                            // Each child is copied with the new folder node as target, so
	                            // copyJob files every job under the new folder's id. The return
	                            // skips the single copyJob call at the end of the handler.
	                            int count = source.getChildCount();
	                            for (int i = 0; i < count; i++) {
	                                DefaultMutableTreeNode child = (DefaultMutableTreeNode)source.getChildAt(i);
	                                copyJob(child, newFolder, true);
	                            }
	                            rightModel.reload(rightTop);
	                            return;
	                        }
	                    } else {
	                        // With selections on both sides, copyJob decides the placement: a
	                        // folder target takes the job, and a job target passes it on to that
	                        // job's folder.
	                        target = (DefaultMutableTreeNode)rightPath.getLastPathComponent();
	                    }

	                    if (target != null) {
	                        copyJob(source, target, true);
	                    }
	                }
		        } else if (mode == ObjectManagerDialog.PREFS_MODE) {
		            // In settings mode only the left selection counts. copyPrefs chooses the
		            // destination group itself, so the right selection is ignored.
		            if (leftPath != null) {
		                copyPrefs(source, true);
		            }
		        }
			}
		});

		// Mirror of the >> handler with the sides swapped. The source comes from the right tree,
		// the new objects go into the left database, and copyJob is called with isLeft false.
		copyToLeftButton.addActionListener(new SchedAction() {
			public void actionPerformedImpl(ActionEvent e) throws SchedException {
				TreePath leftPath = leftTree.getSelectionPath();
				TreePath rightPath = rightTree.getSelectionPath();

				DefaultMutableTreeNode source = rightPath != null ? (DefaultMutableTreeNode)rightPath.getLastPathComponent() : null;
                if (mode == JOB_MODE) {
                    DefaultMutableTreeNode target = null;
                    if (rightPath != null) {
                        log.debug("leftPath " + leftPath);
                        
                        if (leftPath == null) {
                            ModelItem targetItem = (ModelItem)source.getUserObject();
                            if (leftTop.getChildCount() == 0 && targetItem.getType() == ModelItem.TYPE_JOB) {
                                Folder  folder = new Folder();
                                folder.setName("Imported jobs");
                                folder.setId(new JID((long) Integer.MAX_VALUE));
                                
                                JID id = business.getLeftDbCore().createFolder(folder);

                                ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, id, null, true);
                                target = new DefaultMutableTreeNode(folderItem);

                                insertNodeInto(leftModel, target, leftTop, -1);
                                leftModel.reload(leftTop);
                            } else if (targetItem.getType() == ModelItem.TYPE_FOLDER) {
                                Folder folder = business.getRightDbCore().getFolder(targetItem.getId());
                                JID id = business.getLeftDbCore().createFolder(folder);
                                
                                ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, id, null, true);
                                DefaultMutableTreeNode newFolder = new DefaultMutableTreeNode(folderItem);
                                insertNodeInto(leftModel, newFolder, leftTop, -1);

                                int count = source.getChildCount();
                                for (int i = 0; i < count; i++) {
                                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)source.getChildAt(i);
                                    copyJob(child, newFolder, false);
                                }
                                leftModel.reload(leftTop);
                                return;
                            }
                        } else {
                            target = (DefaultMutableTreeNode)leftPath.getLastPathComponent();
                        }

                        if (target != null) {
                            copyJob(source, target, false);
                        }
                    }
		        } else if (mode == ObjectManagerDialog.PREFS_MODE) {
		            if (rightPath != null) {
		                copyPrefs(source, false);
		            }
		        }
			}
		});
		
		// Saves whichever side has changes, using the database or settings path according to the
		// mode. loadOccured enables this button only when both sides are loaded.
		saveButton.addActionListener(new SchedAction() {
			public void actionPerformedImpl(ActionEvent e) throws SchedException {
                if (mode == JOB_MODE) {
                    saveDb();
                } else if (mode == PREFS_MODE) {
                    savePrefs();
                }
			}
		});
		
		
	}
	

	/**
	 * Starts a session. It stores the mode, marks both sides unloaded, clears the stored paths and
	 * text fields, and disables copying and saving through loadOccured before showing the dialog.
	 * The reloads only sync the views; the roots' children were removed by cancel when the
	 * previous session ended.
	 */
	public void perform(int mode) {
	    this.mode = mode;
	    isLeftLoaded = false;
	    isRightLoaded = false;
	    
	    leftModel.reload(leftTop);
	    rightModel.reload(rightTop);
	    
	    leftText.setText("");
	    rightText.setText("");
	    
        this.leftLocation = null;
        this.rightLocation = null;

	    loadOccured();
	    
	    if (mode == JOB_MODE) {
	        // The title depends on the mode; a mode value other than the two constants leaves the
	        // title unchanged.
	        setTitle(Resources.get(RES_PREFIX + "dbTitle"));
	    } else if (mode == PREFS_MODE) {
	        setTitle(Resources.get(RES_PREFIX + "prefTitle"));
	    }

		setVisible(true);
	}

	
    /**
     * Overrides show method to add Default button.
     */
    public void show() {
        // Makes Enter trigger the left Browse button, which is the first step of every session.
        getRootPane().setDefaultButton(leftBrowseBtn);
        super.show();
    }

	
    /**
     * Called when dialog must cancel changes.
     */
	protected void cancel() {
        // In job mode, if either opened database has changes, Yes saves the changed ones and any
        // other answer closes both. With no changes both stay open. A SchedException ends this
        // step with an error message. Settings mode closes both sides after the optional save,
        // unless that save fails, in which case a message is shown and the dialog stays open.
        // Both trees are then emptied so the next perform starts blank.
        if (mode == JOB_MODE) {
            JobDb leftDb = business.getLeftDbCore();
            JobDb rightDb = business.getRightDbCore();
            
            
            try {
                boolean isLeftOpened = false;
                boolean isRightOpened = false;
                
                if (leftDb.isOpened()) {
                    if (leftDb.hasChanged()) {
                        isLeftOpened = true;
                    }
                }

                if (rightDb.isOpened()) {
                    if (rightDb.hasChanged()) {
                        isRightOpened = true;
                    }
                }
              
                if (isLeftOpened || isRightOpened) {
                    String msg = Resources.get("ObjectManagerDialog.reopenNotActive");
                    int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        if (isLeftOpened) {
                            leftDb.save();
                        }

                        if (isRightOpened) {
                            rightDb.save();
                        }
                    } else {
                        leftDb.close();
                        rightDb.close();
                    }
                }
                
            } catch (SchedException e) {
                CustomOptionPane.showMessageDialog(getFrame(), Resources.get("ObjectManagerDialog.saveFailed"), getTitle(), JOptionPane.ERROR_MESSAGE);
            }
        } else if (mode == PREFS_MODE) {
            SettingsCore leftCore = business.getLeftSettings();
            SettingsCore rightCore = business.getRightSettings();
            
            boolean isLeftChanged = leftCore.hasChanged(); 
            boolean isRightChanged = rightCore.hasChanged();
            
            if (isLeftChanged || isRightChanged) {
                String msg = Resources.get("ObjectManagerDialog.reopenNotActive");
                int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    try {
                        if (isLeftChanged) {
                            leftCore.save();
                        }

                        if (isRightChanged) {
                            rightCore.save();
                        }
                    } catch (SchedException e) {
                        CustomOptionPane.showMessageDialog(getFrame(), Resources.get("ObjectManagerDialog.savePrefFailed"), getTitle(), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            } 
            leftCore.close();
            rightCore.close();
        }

        // Removing the children directly sends no model event. perform reloads both models when
        // the dialog is next used.
        leftTop.removeAllChildren();
        rightTop.removeAllChildren();

	    setVisible(false);
	}
	
	
	/**
	 * First offers to save a previously loaded left database that has unsaved changes; the
	 * question text is different when that database is also the application's active one. It then
	 * asks for a file. A cancelled chooser returns null, and nothing more happens.
	 */
	private void openLeftDb() throws SchedException {
	    //Check if changes was made
	    if (leftLocation != null) {
	        JobDb leftDb = business.getLeftDbCore();
	        if (leftDb.isOpened() && leftDb.hasChanged()) {
	            String msg;
	            if (isActive(leftDb)) {
	                msg = Resources.get("ObjectManagerDialog.reopenActive");
	            } else {
	                msg = Resources.get("ObjectManagerDialog.reopenNotActive");
	            }

	            int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    leftDb.save();
                }
	        }
	    }

	    //Open new
	    URI location = getDbLocation();
	    if (location != null) {
	        // rightLocation holds an absolute path, so choosing on the left the same file that is
	        // open on the right is refused with the sameDb message.
	        String path = new File(location).getAbsolutePath();
	        //Opened db must not be the same as this in right
	        boolean canOpen = true;
	        if (path.equals(rightLocation)) {
	            canOpen = false;
	        }

	        //check if db is already opened
            JobDb newLeft = business.getJobDb();
            if (newLeft.isOpened() && newLeft.getLocation().equals(location)) {
                if (newLeft.hasChanged()) {
                    String msg = Resources.get("ObjectManagerDialog.dbNotSaved");
                    
                    CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                } 
            }

	        if (canOpen) {
	            // loadLeftDb reports its own failures and never throws, so leftLocation is
	            // recorded once it returns, whether or not the load succeeded.
	            loadLeftDb(location);
	            this.leftLocation = path;
	        } else {
	            String msg = Resources.get("ObjectManagerDialog.sameDb");
	            CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
	        }
	    }
	}
	
	
	/**
	 * Same steps as openLeftDb for the right side. Here the check for the open application
	 * database runs before the same-file check, and rightLocation is set before loading.
	 */
	private void openRightDb() throws SchedException {
        //Check if changes was made
        if (rightLocation != null) {
            JobDb rightDb = business.getRightDbCore();
            if (rightDb.isOpened() && rightDb.hasChanged()) {
                String msg;
                if (isActive(rightDb)) {
                    msg = Resources.get("ObjectManagerDialog.reopenActive");
                } else {
                    msg = Resources.get("ObjectManagerDialog.reopenNotActive");
                }
                int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    rightDb.save();
                }
            }
        }

        //Open new
        URI location = getDbLocation();
        if (location != null) {
            //check if db is already opened
            JobDb newRightDb = business.getJobDb();
            if (newRightDb.isOpened() && newRightDb.getLocation().equals(location)) {
                if (newRightDb.hasChanged()) {
                    String msg = Resources.get("ObjectManagerDialog.dbNotSaved");
                    
                    CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
                    return;
                } 
            }

            String path = new File(location).getAbsolutePath();
            //Opened db must not be the same as this in left
            boolean canOpen = true;
            if (path.equals(leftLocation)) {
                canOpen = false;
            }
            
            if (canOpen) {
                this.rightLocation = path;
                loadRightDb(location);
            } else {
                String msg = Resources.get("ObjectManagerDialog.sameDb");
                CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
            }
	    }
	}	

	/**
	 * Unsaved left settings may be saved; they are closed only when another file is opened. A
	 * file whose absolute path equals the right side's is refused.
	 */
	private void openLeftSettings() throws SchedException {
        //Check if changes was made
        if (leftLocation != null) {
            SettingsCore leftSettings = business.getLeftSettings();
            if (leftSettings.hasChanged()) {
                String msg;
                // isActive(String) is true when the file is preferences.xml in the working
                // directory, and then the stronger warning text is used.
                if (isActive(leftLocation)) {
                    msg = Resources.get("ObjectManagerDialog.reopenActiveSettings");
                } else {
                    msg = Resources.get("ObjectManagerDialog.reopenNotActiveSettings");
                }

                int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    leftSettings.save();
                }
            }
        }

	    //Open new
	    URI location = getSettingsLocation();
	    if (location != null) {
	        String path = new File(location).getAbsolutePath();
	        //Opened settings must not be the same as this in right
	        boolean canOpen = true;
	        if (path.equals(rightLocation)) {
	            canOpen = false;
	        }

	        if (canOpen) {
	            // The earlier left settings are closed only after a new file has been chosen and
	            // accepted, and before openSettings initialises the same left core with the new
	            // path.
	            if (leftLocation != null) {
	                business.getLeftSettings().close();
	            }
	            openSettings(path, true);
	            this.leftLocation = path;
	            // openSettings removes the old root children without a model event, so this reload
	            // brings the tree view back in line with the model.
	            leftModel.reload(leftTop);
	        } else {
	            String msg = Resources.get("ObjectManagerDialog.samePrefs");
                CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
	        }
	    }
	}
	
	/**
	 * Mirror of openLeftSettings for the right side. A file whose absolute path equals
	 * leftLocation is refused with the samePrefs message.
	 */
	private void openRightSettings() throws SchedException {
        //Check if changes was made
        if (rightLocation != null) {
            SettingsCore rightSettings = business.getRightSettings();
            if (rightSettings.hasChanged()) {
                String msg;
                if (isActive(rightLocation)) {
                    msg = Resources.get("ObjectManagerDialog.reopenActiveSettings");
                } else {
                    msg = Resources.get("ObjectManagerDialog.reopenNotActiveSettings");
                }

                int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result == JOptionPane.YES_OPTION) {
                    rightSettings.save();
                }
            }
        }
	    //Open new
	    URI location = getSettingsLocation();
	    if (location != null) {
	        String path = new File(location).getAbsolutePath();
	        //Opened settings must not be the same as this in left
	        boolean canOpen = true;
	        if (path.equals(leftLocation)) {
	            canOpen = false;
	        }
	        
	        if (canOpen) {
	            if (rightLocation != null) {
	                business.getRightSettings().close();
	            }
	            openSettings(path, false);
	            this.rightLocation = path;
	            rightModel.reload(rightTop);
	        } else {
                String msg = Resources.get("ObjectManagerDialog.samePrefs");
                CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
	        }
	    }
	}
	
	
	
	/**
	 * Loads the file into the left database core and, only after a successful load, replaces the
	 * left tree with its folders and jobs. Failures are shown to the user, and the core is closed
	 * if the failed load left it open, so no exception leaves this method.
	 */
	private void loadLeftDb(URI location) {
	    
		JobDb leftDb = business.getLeftDbCore();
		try {
			leftDb.load(location, false);

		    leftTop.removeAllChildren();
		    leftModel.reload(leftTop);
		    addDbToTree(leftDb, true);
		    
		    isLeftLoaded = true;
		    loadOccured();
		    String lPath = new File(location).getAbsolutePath(); 
		    leftText.setText(lPath);
			// Caret position 0 shows the start of a long path rather than its end.
			leftText.setCaretPosition(0);
		} catch (SchedException e) {
		    int code = e.getCode();
		    String message = e.getMessage();
		    // An invalid-format error counts as an old database only when its message exactly
		    // equals the resource text for an unsupported version. Every other invalid-format
		    // error falls through to the corrupted-database message.
		    String unsupportedVerMsgUnkown = Resources.get("FileJobDbStorage.unsupported_db_version");

		    // 32 and 9 report an unsupported database version, 27 a locked database
		    if (code == SchedException.JOB_DB_OLD_FORMAT
			        || (code == SchedException.JOB_DB_FORMAT_INVALID && unsupportedVerMsgUnkown.equals(message))) {
		        showErrorOldDbMessage(location);
		    } else if (code == SchedException.INPUT_OUTPUT_ERROR) {
		        String txt = Resources.get("ObjectManagerDialog.loadFailed");
				CustomOptionPane.showMessageDialog(getFrame(), txt, getTitle(), JOptionPane.ERROR_MESSAGE);
		    } else {
		        String txt = Resources.get("ObjectManagerDialog.dbCorrupted");
				CustomOptionPane.showMessageDialog(getFrame(), txt, getTitle(), JOptionPane.ERROR_MESSAGE);
		    }
		    try {
		        // Errors from this close are ignored because the user has already been told about
		        // the load failure.
		        if (leftDb.isOpened()) {
		            leftDb.close();
		        }
		    } catch (SchedException e2) {}
		} 
	}
	
	/**
	 * Initialises the chosen side's settings core from path and rebuilds that side's tree under
	 * four fixed groups: queues, calendars, agents and database interfaces. The side's location is
	 * stored before init runs. If init fails, a message is shown and the tree, the loaded flag and
	 * the text field keep their earlier state.
	 */
	private void openSettings(String path, boolean isLeft) {
        DefaultMutableTreeNode top = null;
	    DefaultTreeModel model = null; 
	    JTextField text = null;
	    
        SettingsCore core = null;
        DbProfile profile = null;
        
	    if (isLeft) {
	        core = business.getLeftSettings();
	        leftLocation = path;
	        top = leftTop;
	        model = leftModel;
	        text = leftText;
	    } else {
	        core = business.getRightSettings();
            rightLocation = path;
            top = rightTop;
            model = rightModel;
            text = rightText;
        }
	    
	    try {
            core.init(path);
	    } catch (SchedException e) {
	        String msg = null;
	        // 8 = invalid settings, 36 = settings are read-only
	        if (e.getCode() == SchedException.IMPOSSIBLE_ACTION) {
	            msg = Resources.get("ObjectManagerDialog.invalidPrefs");
	        } else if (e.getCode() == SchedException.PREFS_READ_ONLY) {
	            msg = Resources.get("ObjectManagerDialog.prefsReadOnly");
	        }
            CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
	        return;
	    } catch (Exception e) {
            String msg = Resources.get("ObjectManagerDialog.invalidPrefs");
            CustomOptionPane.showMessageDialog(getFrame(), msg, getTitle(), JOptionPane.ERROR_MESSAGE);
            return;	        
	    }

	    // Marks this side loaded so that loadOccured can enable copying once the other side is
	    // loaded too.
	    if (isLeft) {
	        isLeftLoaded = true;
	    } else {
	        isRightLoaded = true;
	    }
	    
	    loadOccured();
        
	    text.setText(path);
        // The old children are removed without a model event. The caller reloads the model
        // afterwards.
        top.removeAllChildren();
	    
		DefaultMutableTreeNode defaultQueueSet = new DefaultMutableTreeNode(new ModelItem(Resources.get("JobDbTreeModel.queues"), ModelItem.TYPE_QUEUESET, false));
		DefaultMutableTreeNode defaultCalendarSet = new DefaultMutableTreeNode(new ModelItem(Resources.get("JobDbTreeModel.cals"), ModelItem.TYPE_CALENDAR_SET, false));
		DefaultMutableTreeNode defaultAgentSet = new DefaultMutableTreeNode(new ModelItem(Resources.get("JobDbTreeModel.agents"), ModelItem.TYPE_AGENT_SET, false));
		DefaultMutableTreeNode defaultDbSet = new DefaultMutableTreeNode(new ModelItem(Resources.get("DbProfilesDialog.rootNode"), ModelItem.TYPE_INTERFACE_ROOT, false));

		// The groups go at fixed indexes 0 to 3 instead of sorted order, so queues always come
		// first and interfaces last.
		insertNodeInto(model, defaultQueueSet, top, 0);
		insertNodeInto(model, defaultCalendarSet, top, 1);
		insertNodeInto(model, defaultAgentSet, top, 2);
		insertNodeInto(model, defaultDbSet, top, 3);
		
		// Storing the group nodes lets copyPrefObject insert under them and lets
		// getBusinessObjectID look up names among their children.
		if (isLeft) {
		    leftQueueSet = defaultQueueSet;
		    leftCalendarSet = defaultCalendarSet;
		    leftAgentSet = defaultAgentSet;
		    leftDbSet = defaultDbSet;
		} else {
            rightQueueSet = defaultQueueSet;
            rightCalendarSet = defaultCalendarSet;
            rightAgentSet = defaultAgentSet;
            rightDbSet = defaultDbSet;
		}

		// Each queue is loaded into a fresh JobQueue to read its name. The default queue is left
		// out of the tree, so it can be neither copied nor found by name.
		Iterator queueIt = core.getQueueIds().iterator();
	    while (queueIt.hasNext()) {
	        JID id = (JID)queueIt.next();
	        JobQueue queue = new JobQueue();
	        core.loadQueue(id, queue);
	        if (!QueueSet.DEFAULT_QUEUE.equals(queue.getName())) {
		        ModelItem qItem = new ModelItem(id, queue.getName(), ModelItem.TYPE_QUEUE);
		        insertNodeInto(model, new DefaultMutableTreeNode(qItem), defaultQueueSet, -1);
	        }
	    }

	    // Every calendar is listed; there is no exclusion like the one for queues and agents.
	    Iterator calendarIt = core.getJobCalendarIds().iterator();
	    while (calendarIt.hasNext()) {
	        JID id = (JID)calendarIt.next();
	        JobCalendar calendar = new JobCalendar();
	        core.loadJobCalendar(id, calendar);
	        ModelItem cmItem = new ModelItem(id, calendar.getName(), ModelItem.TYPE_CALENDAR);
	        insertNodeInto(model, new DefaultMutableTreeNode(cmItem), defaultCalendarSet, -1);
	    }

	    Iterator agentIt = core.getAgentIds().iterator();
	    while (agentIt.hasNext()) {
	        JID id = (JID)agentIt.next();
	        JobAgent agent = new JobAgent();
	        core.loadAgent(id, agent);
	        // The local agent is left out of the tree in the same way as the default queue.
	        if (!AgentSet.LOCAL_AGENT_NAME.equals(agent.getName())) {
		        ModelItem agentItem = new ModelItem(id, agent.getName(), ModelItem.TYPE_AGENT);
		        insertNodeInto(model, new DefaultMutableTreeNode(agentItem), defaultAgentSet, -1);
	        }
	    }

	    // ProfileManagerImpl types each interface node as ODBC or plain. Its profiles become child
	    // nodes that keep the interface id as their parent id.
	    ModelItem interfaceItem = null;
	    Iterator interfaceIt = core.getDbInterfaceIds().iterator();
	    DbInterface dbInterface = null;
	    while (interfaceIt.hasNext()) {
	        JID id = (JID)interfaceIt.next();
	        dbInterface = core.getDbInterface(id);
	        // 13 = ODBC interface, 12 = JDBC interface
	        if (ProfileManagerImpl.isOdbcInterface(dbInterface)) {
	            interfaceItem = new ModelItem(id, dbInterface.getName(), ModelItem.TYPE_INTERFACE_ODBC);
	        } else {
	            interfaceItem = new ModelItem(id, dbInterface.getName(), ModelItem.TYPE_INTERFACE);
	        }
	        
	        DefaultMutableTreeNode iFaceNode = new DefaultMutableTreeNode(interfaceItem);
	        insertNodeInto(model, iFaceNode, defaultDbSet, -1);
	        Iterator profileIt = core.getDbProfileIds(id).iterator();
	        while (profileIt.hasNext()) {
                JID profileId = (JID)profileIt.next();
                profile = core.getDbProfile(profileId);
                ModelItem profileItem = new ModelItem(profile.getName(), ModelItem.TYPE_PROFILE, profileId, id, false);
                insertNodeInto(model, new DefaultMutableTreeNode(profileItem), iFaceNode, -1);
	        }
	    }
	}
	
	/**
	 * Right-side version of loadLeftDb, with the same tree rebuild and the same error handling.
	 */
	private void loadRightDb(URI location) {
		JobDb rightDb = business.getRightDbCore();
		try {
			rightDb.load(location, false);

		    rightTop.removeAllChildren();
		    rightModel.reload(rightTop);
		    addDbToTree(rightDb, false);
		    
		    isRightLoaded = true;
		    loadOccured();
		    String rPath = new File(location).getAbsolutePath(); 
		    rightText.setText(rPath);
			rightText.setCaretPosition(0);
		} catch (SchedException e) {
            int code = e.getCode();
            String message = e.getMessage();
            String unsupportedVerMsgUnkown = Resources.get("FileJobDbStorage.unsupported_db_version");
            if (code == SchedException.JOB_DB_OLD_FORMAT
                    || (code == SchedException.JOB_DB_FORMAT_INVALID && unsupportedVerMsgUnkown.equals(message))) {
                showErrorOldDbMessage(location);
            } else if (code == SchedException.INPUT_OUTPUT_ERROR) {
                String txt = Resources.get("ObjectManagerDialog.loadFailed");
                CustomOptionPane.showMessageDialog(getFrame(), txt, getTitle(), JOptionPane.ERROR_MESSAGE);
            } else {
                String txt = Resources.get("ObjectManagerDialog.dbCorrupted");
                CustomOptionPane.showMessageDialog(getFrame(), txt, getTitle(), JOptionPane.ERROR_MESSAGE);
            }
            try {
                if (rightDb.isOpened()) {
                    rightDb.close();
                }
            } catch (SchedException e2) {}
		} 
	}
	
	
	/**
	 * Builds the old-format error box. The title carries the file name, and the text carries the
	 * absolute path, wrapped by ControlUtil.breakMessage at width 300.
	 */
	private void showErrorOldDbMessage(URI uri) {
       String dbName = new File(uri).getName();
       String absPath = new File(uri).getAbsolutePath();
       String msgLabel = Resources.get("ObjectManagerDialog.oldDbTitle", dbName);
       String areYouMsg = Resources.get("ObjectManagerDialog.oldDbText", absPath);
       areYouMsg = ControlUtil.breakMessage(areYouMsg, 300, new JOptionPane());
       CustomOptionPane.showMessageDialog(getFrame(), areYouMsg, msgLabel, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Copies a job or a whole folder from the source database to the other database and mirrors it
	 * in the target tree; isLeft true means the source is the left side. A folder target receives
	 * a job directly. A job target sends the copy to its folder, found through the job item's
	 * parent id and its tree parent. Any other target type leaves folderId null.
	 */
	private void copyJob(DefaultMutableTreeNode source, DefaultMutableTreeNode target, boolean isLeft) throws SchedException {
        DefaultTreeModel targetModel = null;
        DefaultMutableTreeNode targetTop = null;
        JobDb targetDb = null;
        JobDb sourceDb = null;

        if (isLeft) {
            sourceDb = business.getLeftDbCore();
            targetDb = business.getRightDbCore();
            targetModel = rightModel;
            targetTop = rightTop;
        } else {
            sourceDb = business.getRightDbCore();
            targetDb = business.getLeftDbCore();
            targetModel = leftModel;
            targetTop = leftTop;
        }

        ModelItem sourceItem = (ModelItem)source.getUserObject();
        ModelItem targetItem = (ModelItem)target.getUserObject();
        
        JID folderId = null;
        if (targetItem.getType() == ModelItem.TYPE_FOLDER) {
            folderId = targetItem.getId();
        } else if (targetItem.getType() == ModelItem.TYPE_JOB){
            folderId = targetItem.getParentId();
            target = (DefaultMutableTreeNode)target.getParent();
        }

        JID id = sourceItem.getId();
        if (sourceItem.getType() == ModelItem.TYPE_JOB) {
            log.debug("Source ID " + id);
            insertJobNode(sourceDb.getJob(id), folderId, targetDb, targetModel, target);
        } else if (sourceItem.getType() == ModelItem.TYPE_FOLDER) {
            Folder folder = sourceDb.getFolder(id);
            folderId = targetDb.createFolder(folder);
            
            ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, folderId, null, true);
            DefaultMutableTreeNode newFolder = new DefaultMutableTreeNode(folderItem);
            insertNodeInto(targetModel, newFolder, targetTop, -1);
            
            SchedIterator it = sourceDb.getJobsByFolder(id);
            while (it.hasNext()) {
                JobProperties properties = (JobProperties)it.next();
                insertJobNode(properties, folderId, targetDb, targetModel, newFolder);
            }
        }
	}

	/**
	 * Writes a clone of the job with the new folder id, so the folder change is made on the clone
	 * and not on the object the source database returned. The node reads the job's id after
	 * createJob and is marked disabled when the job is not enabled, the same way addDbToTree marks
	 * it.
	 */
	private void insertJobNode(JobProperties properties, JID folderId, JobDb targetDb, DefaultTreeModel targetModel, DefaultMutableTreeNode targetNode) throws SchedException {
        properties = (JobProperties)properties.clone();
        properties.setFolderId(folderId);
        
        targetDb.createJob(properties);
        
        ModelItem jobItem = new ModelItem(properties.getName(), ModelItem.TYPE_JOB, properties.getId(), folderId, true);
        if (!properties.isEnabled()) {
            jobItem.setStatus(ModelItem.STATUS_DISABLED);
        }
        insertNodeInto(targetModel, new DefaultMutableTreeNode(jobItem), targetNode, -1);
	}

    /**
     * Copies one settings object, or every child of a group node, from the isLeft side to the
     * other side. For a group, each child whose name already exists on the target gets the
     * four-way question: yes overwrites it, yes to all overwrites it and every later existing
     * child without asking, no skips it, and cancel ends the loop. Children not present on the
     * target are copied without a question. Node types that are not listed, such as a profile, are
     * ignored.
     */
    private void copyPrefs(DefaultMutableTreeNode node, boolean isLeft) throws SchedException {
        ModelItem item = (ModelItem)node.getUserObject();
        int type = item.getType();

        log.debug("type " + type + " source node " + node + "Is left " + isLeft);
         
        switch (type) {
            case ModelItem.TYPE_QUEUESET: // queue set
            case ModelItem.TYPE_CALENDAR_SET: // calendar set
            case ModelItem.TYPE_INTERFACE_ROOT: // db profile set
            case ModelItem.TYPE_AGENT_SET: { // agent set
                int count = node.getChildCount();
                boolean askOn = true;
                
                //send down recurive
                for (int i = 0; i < count; i++) {
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
                    ModelItem childItem = (ModelItem)child.getUserObject();

                    //If queue/calendar/agent exists askif it should overwrite
                    //Ask for all queue/calendar/agent (if some of them exists)
                    if (objExists(childItem, !isLeft)) {
                        if (askOn) {
                            String objStr = null;
                            switch (childItem.getType()) {
                                case ModelItem.TYPE_AGENT: objStr = Resources.get("ObjectManagerDialog.agent"); break;
                                case ModelItem.TYPE_CALENDAR: objStr = Resources.get("ObjectManagerDialog.calendar"); break;
                                case ModelItem.TYPE_QUEUE: objStr = Resources.get("ObjectManagerDialog.queue"); break;
                                case ModelItem.TYPE_INTERFACE: 
                                case ModelItem.TYPE_INTERFACE_ODBC: objStr = Resources.get("ObjectManagerDialog.interface"); break;
                            }
                            String msg = Resources.get("ObjectManagerDialog.objExists", objStr, childItem.getName());
                            
                            // options: yes, yes to all, no, cancel
                            int result = JOptionPane.showOptionDialog(getFrame(), msg, getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null);
                            if (result == JOptionPane.YES_OPTION) {
                                copyPrefObject(childItem, isLeft, true);
                            } else if (result == JOptionPane.YES_OPTION + 1) {
                                askOn = false;
                                copyPrefObject(childItem, isLeft, true);
                            } else if (result == JOptionPane.YES_OPTION + 3) {
                                break;
                            }
                        } else {
                            copyPrefObject(childItem, isLeft, true);
                        }
                        
                    } else {
                        copyPrefObject(childItem, isLeft, false);
                    }
                }

                break;
            }
            case ModelItem.TYPE_AGENT: 
            case ModelItem.TYPE_CALENDAR:
            case ModelItem.TYPE_INTERFACE: 
            case ModelItem.TYPE_INTERFACE_ODBC:
            case ModelItem.TYPE_QUEUE: {
                // A single object is passed with overwrite false, so copyPrefObject asks its own
                // yes/no question if the name already exists on the target.
                copyPrefObject(item, isLeft, false);
                break;
            }
        }
    }
   
    
    /**
     * Copies one queue, calendar, agent or database interface, read by the item's id from the
     * source core, into the target core. It then adds a node under the matching target group,
     * selects it and scrolls to it. Existing objects are matched by name on the target side;
     * overwrite true means the caller has already agreed to replace them.
     */
    private void copyPrefObject(ModelItem item, boolean isLeft, boolean overwrite) throws SchedException {
        
        SettingsCore sourceCore = null;
        SettingsCore targetCore = null;
        DefaultTreeModel targetModel = null;
        DefaultMutableTreeNode queueSet = null;
        DefaultMutableTreeNode agentSet = null;
        DefaultMutableTreeNode calendarSet = null;
        DefaultMutableTreeNode dbSet = null;
        JTree tree = null;
        
        if (isLeft) {
            sourceCore = business.getLeftSettings();
            targetCore = business.getRightSettings();
            targetModel = rightModel;
            queueSet = rightQueueSet;
            agentSet = rightAgentSet;
            calendarSet = rightCalendarSet;
            dbSet = rightDbSet;
            tree = rightTree;
        } else {
            sourceCore = business.getRightSettings();
            targetCore = business.getLeftSettings();
            targetModel = leftModel;
            queueSet = leftQueueSet;
            agentSet = leftAgentSet;
            calendarSet = leftCalendarSet;
            dbSet = leftDbSet;
            tree = leftTree;
        }
        
        DefaultMutableTreeNode newNode = null;
        boolean canTransfer = true;

        int type = item.getType();
        String name = item.getName();
        
        // currentId is the id of a same-named object on the target side. oldId is the id of the
        // named object on the source side.
        JID currentId = getBusinessObjectID(name, item.getType(), !isLeft);
        log.debug("current " + currentId);
        
        if (currentId != null) {
            JID oldId = getBusinessObjectID(name, item.getType(), isLeft);
            log.debug("sourceID " + oldId);
            
            //Ask before overwriting an existing object
            if (overwrite == false) {
                String msg;
                String itemName = null;
                switch (type) {
                    case ModelItem.TYPE_QUEUE: itemName = Resources.get("ObjectManagerDialog.queue"); break;
                    case ModelItem.TYPE_CALENDAR: itemName = Resources.get("ObjectManagerDialog.calendar"); break;
                    case ModelItem.TYPE_AGENT: itemName = Resources.get("ObjectManagerDialog.agent"); break;
                }
                
                // Interfaces use a fixed message. For other types, the localized type name fills
                // the objectExists text.
                if (type == ModelItem.TYPE_INTERFACE || type == ModelItem.TYPE_INTERFACE_ODBC) {
                    msg = Resources.get("ObjectManagerDialog.interfaceExists");
                } else {
                    msg = Resources.get("ObjectManagerDialog.objectExists", itemName);
                }

                int result = CustomOptionPane.showConfirmDialog(getFrame(), msg, getTitle(), JOptionPane.YES_NO_OPTION);
                 
                if (result == JOptionPane.NO_OPTION) {
                    return;
                } else {
                    overwrite = true;
                }
            }
            
            if (overwrite) {
	            switch (type) {
		            // A queue carries only its name across, so a same-named queue on the target
		            // already matches and nothing is copied.
		            case ModelItem.TYPE_QUEUE: {
		                canTransfer = false;
		                break;
		            }
		            // Agents and calendars are updated in place. The source object's data is saved
		            // under the target's existing id, canTransfer is cleared, and so the existing
		            // node stays and no new node is added.
		            case ModelItem.TYPE_AGENT: {
		                JobAgent agent = new JobAgent();
		                sourceCore.loadAgent(oldId, agent);
		                //Keep the id of the existing object
		                agent.setId(currentId);
		                targetCore.updateAgent(currentId, agent);
		                canTransfer = false;
		                break;
		            }
		            case ModelItem.TYPE_CALENDAR: {
		                JobCalendar calendar = new JobCalendar();
		                sourceCore.loadJobCalendar(oldId, calendar);
		                //Keep the id of the existing object
		                calendar.setId(currentId);

		                targetCore.updateCalendar(calendar);
		                canTransfer = false;
		                break;
		            }
		            // An interface is replaced instead. The target's interface and its tree node
		            // are deleted, and canTransfer stays true so a fresh copy with all its
		            // profiles follows.
		            case ModelItem.TYPE_INTERFACE:
		            case ModelItem.TYPE_INTERFACE_ODBC: {
		                targetCore.deleteDbInterface(currentId);
		                deleteDbNode(currentId, dbSet, targetModel);
		                break;
		            }
	            }
            }
        }

        if (canTransfer) {
	        JobQueue queue = null;
	        JobAgent agent = null; 
	        JobCalendar calendar = null;
	        DbInterface jInterface = null;
	        DbProfile profile = null;

	        JID id = item.getId();
	        // New objects are built field by field from the loaded source object instead of
	        // reusing it. The new node takes the id the new object holds after the add call.
	        switch (type) {
	            case ModelItem.TYPE_AGENT: {
	                agent = new JobAgent();
	                sourceCore.loadAgent(id, agent);
	                
	                // Only the name, the scheduler flag, the location and the port are carried
	                // over to the new agent.
	                JobAgent newAgent = new JobAgent();
	                newAgent.setName(name);
	                newAgent.setCsheduler(agent.isCsheduler());
	                newAgent.setLocation(agent.getLocation());
	                newAgent.setPort(agent.getPort());

	                targetCore.addAgent(newAgent);
                    ModelItem agentItem = new ModelItem(newAgent.getId(), name, type);
                    newNode = new DefaultMutableTreeNode(agentItem);
                    insertNodeInto(targetModel, newNode, agentSet, -1);
	                break;
	            }
	            case ModelItem.TYPE_CALENDAR: {
	                calendar = new JobCalendar();
	                sourceCore.loadJobCalendar(id, calendar);
	                
	                JobCalendar newCalendar = new JobCalendar();
	                newCalendar.setName(name);
	                newCalendar.setCalendarItems(calendar.getCalendarItems());
	                newCalendar.setDefaultCalendar(calendar.isDefaultCalendar());
	                newCalendar.setExclusive(calendar.isExclusive());
	                newCalendar.setItems(calendar.getItems());
	                
                    targetCore.addJobCalendar(newCalendar);
                    ModelItem calendarItem = new ModelItem(newCalendar.getId(), name, type);
                    newNode = new DefaultMutableTreeNode(calendarItem);
                    insertNodeInto(targetModel, newNode, calendarSet, -1);
	                break;
	            }
	            case ModelItem.TYPE_INTERFACE:
	            case ModelItem.TYPE_INTERFACE_ODBC: {
	                jInterface = sourceCore.getDbInterface(id);
	                // The new interface gets only the name, the driver class name and the driver
	                // path.
	                DbInterface newJInterface = new DbInterface();
	                newJInterface.setName(name);
	                newJInterface.setDriverClassName(jInterface.getDriverClassName());
	                newJInterface.setDriverPath(jInterface.getDriverPath());

	                targetCore.addDbInterface(newJInterface);
                    ModelItem interfaceItem = new ModelItem(newJInterface.getId(), name, type);
	                newNode = new DefaultMutableTreeNode(interfaceItem);
	                insertNodeInto(targetModel, newNode, dbSet, -1);
	                
	                // applyForAll starts true, which means each clashing profile is asked about.
	                // After yes to all it becomes false, and later clashes are deleted without a
	                // question.
	                boolean applyForAll = true;
	                Iterator profileIt = sourceCore.getDbProfileIds(id).iterator();
	                while (profileIt.hasNext()) {
	                   JID profileId = (JID)profileIt.next();
	                   profile = sourceCore.getDbProfile(profileId);
	                   
	                   // Profiles are matched by name across every interface of the target. A
	                   // same-named profile under a different interface is therefore also treated
	                   // as a clash.
	                   JID existingProfileId = findProfile(profile.getName(), !isLeft);
	                   if (existingProfileId != null) {
		                   if (!applyForAll) {
		                       targetCore.deleteDbProfile(existingProfileId);
		                       deleteDbNode(existingProfileId, dbSet, targetModel);
		                   } else {
			                   String msg = Resources.get("ObjectManagerDialog.profileExists", profile.getName());
			                   
			                   // options: yes, yes to all, no, cancel
			                   int result = JOptionPane.showOptionDialog(getFrame(), msg, getTitle(), JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, null); 
			                   // Yes deletes the clashing profile and falls through the remaining
			                   // checks to copy the new one. Yes to all does the same and stops
			                   // further questions. No skips only this profile. Cancel leaves the
			                   // loop, so the remaining profiles are not copied, while the
			                   // interface itself stays added.
			                   if (result == JOptionPane.YES_OPTION) {
		                           targetCore.deleteDbProfile(existingProfileId);
		                           deleteDbNode(existingProfileId, dbSet, targetModel);
			                   }
			                   if (result == JOptionPane.YES_OPTION + 1) {
                                   targetCore.deleteDbProfile(existingProfileId);
                                   deleteDbNode(existingProfileId, dbSet, targetModel);
	    	                       applyForAll = false;
			                   } else if (result == JOptionPane.YES_OPTION + 2) {
			                       continue; 
			                   } else if (result == JOptionPane.YES_OPTION + 3) {
			                       break;
			                   }
			                   log.debug("result " + result);
		                   }
	                   }
	                   
	                   DbProfile newProfile = new DbProfile();
                       newProfile.setName(profile.getName());
                       newProfile.setAutoCommit(profile.isAutoCommit());
                       newProfile.setDatabaseUrl(profile.getDatabaseUrl());
                       // The password is copied in its stored encrypted form through the matching
                       // getter and setter.
                       newProfile.setPasswordWithEncryption(profile.getPasswordWithEncryption());
	                   newProfile.setUsername(profile.getUsername());
	                   
	                   // The profile is attached to the new interface's id, and its node goes
	                   // under the new interface node.
	                   targetCore.addDbProfile(newJInterface.getId(), newProfile);

	                   ModelItem profileitem = new ModelItem(newProfile.getId(), newProfile.getName(), ModelItem.TYPE_PROFILE);
	                   insertNodeInto(targetModel, new DefaultMutableTreeNode(profileitem), newNode, -1);
	                }
	                break;
	            }
	            case ModelItem.TYPE_QUEUE: {
	                queue = new JobQueue(); 
	                sourceCore.loadQueue(id, queue);
	                
	                // Only the name is copied into the new queue.
	                JobQueue newQueue = new JobQueue();
	                newQueue.setName(name);

	                targetCore.addQueue(newQueue);
                    ModelItem queueItem = new ModelItem(newQueue.getId(), name, type);
                    newNode = new DefaultMutableTreeNode(queueItem);
                    insertNodeInto(targetModel, newNode, queueSet, -1);
	                break;
	            }
	        }
	        
	        //select and show new node
	        if (newNode != null) {
	            TreePath newPath = new TreePath(newNode.getPath());
	            tree.setSelectionPath(newPath);
	            tree.scrollPathToVisible(newPath);
	        }
        }
    }
    
    
	/**
	 * Fills one tree from a job database: one top-level node per folder, each with its jobs as
	 * children, all inserted in sorted order. Afterwards the root is expanded and the first folder
	 * is selected. A SchedException while reading stops the fill and is only logged, which can
	 * leave a partial tree.
	 */
	private void addDbToTree(JobDb db, boolean isLeft) {
		try {
		    DefaultTreeModel targetModel = null;
		    DefaultMutableTreeNode targetTop = null;
		    JTree targetTree = null;
		    
		    if (isLeft) {
                targetModel = leftModel;
                targetTop = leftTop;
                targetTree = leftTree;
		    } else {
	            targetModel = rightModel;
	            targetTop = rightTop;
	            targetTree = rightTree;
		    }
		    
		    JobProperties jProperties = null;
		    ModelItem jItem = null;
		    ModelItem fItem = null;
			Folder folder = null;
            SchedIterator foldersIt = db.getFolders();
            while (foldersIt.hasNext()) {
            	folder = (Folder)foldersIt.next();
            	fItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, folder.getId(), null, true);
            	DefaultMutableTreeNode fNode = new DefaultMutableTreeNode(fItem);
            	insertNodeInto(targetModel, fNode, targetTop, -1);
                SchedIterator jobsIt = db.getJobsByFolder(folder.getId());
                while (jobsIt.hasNext()) {
                	jProperties = (JobProperties)jobsIt.next();
                	// Null entries from the job iterator are skipped.
                	if (jProperties != null) {
                		// Each job item keeps its folder's id as its parent id. copyJob reads that
                		// id when a job node is used as the copy target.
                		jItem = new ModelItem(jProperties.getName(), ModelItem.TYPE_JOB, jProperties.getId(), fItem.getId(), true);
                		if (!jProperties.isEnabled()) {
                		    jItem.setStatus(ModelItem.STATUS_DISABLED);
                		}
                		DefaultMutableTreeNode dbNode = new DefaultMutableTreeNode(jItem);
                		insertNodeInto(targetModel, dbNode, fNode, -1);
                	}
                }
            }
            targetTree.expandPath(new TreePath(targetTop.getPath()));
            if (targetTop.getChildCount() > 0) {
                DefaultMutableTreeNode first = (DefaultMutableTreeNode)targetTop.getChildAt(0);
                targetTree.setSelectionPath(new TreePath(first.getPath()));
            }
		} catch (SchedException e) {
		    log.debug("Error " + e);
		} 
	}

	
    /**
     * pos -1 means sorted insertion: the new child goes before the first existing child whose
     * ModelItem compares greater, or at the end if none does. For example, with children that
     * compare in the order A, C and a new B, the scan stops at C and B goes to index 1. Any other
     * pos is used as given. Every user object involved must be Comparable for the casts to
     * succeed.
     */
    private void insertNodeInto(DefaultTreeModel model, MutableTreeNode newChild, MutableTreeNode parent, int pos) {
        if (pos == -1) {
            int count = parent.getChildCount();
            pos = count;
            Comparable comp = (Comparable) (((DefaultMutableTreeNode) newChild).getUserObject());
            
            for (int i = 0; i < count; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)parent.getChildAt(i);
                Comparable obj = (Comparable) (child.getUserObject());
                if (obj.compareTo(comp) > 0) {
            		pos = i;
            		break;
            	}
            }
        }
        // Inserting through the model fires the events that update the tree view.
        model.insertNodeInto(newChild, parent, pos);
    }    
    
    
	/**
	 * Shows an open dialog in the working directory, filtered to .dat files. It returns the chosen
	 * file as a URI, or null when the user does not approve, and the callers treat null as nothing
	 * chosen.
	 */
	private URI getDbLocation() {
		CustomFileChooserOpen fc = new CustomFileChooserOpen(System.getProperty("user.dir"));
		URI result = null;
		fc.setDialogTitle(Resources.get(RES_PREFIX + "opendbtitle"));

		FileFilterImp filter = new FileFilterImp();
		filter.addExtension("dat");
		filter.setDescription(Resources.get(RES_PREFIX + "jobdbfile"));

		fc.setFileFilter(filter);
        int returnVal = fc.showOpenDialog(getFrame());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
			result = (fc.getSelectedFile()).toURI();
        }
		return result;
	}

    /**
     * Same chooser as getDbLocation, but filtered to .xml settings files.
     */
    private URI getSettingsLocation() {
        CustomFileChooserOpen fc = new CustomFileChooserOpen(System.getProperty("user.dir"));
        URI result = null;
        fc.setDialogTitle(Resources.get(RES_PREFIX + "openPrefsTitle"));

        FileFilterImp filter = new FileFilterImp();
        filter.addExtension("xml");
        filter.setDescription(Resources.get(RES_PREFIX + "jobPrefsFile"));

        fc.setFileFilter(filter);
        int returnVal = fc.showOpenDialog(getFrame());

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            result = (fc.getSelectedFile()).toURI();
        }
        return result;
    }    
    
    
    /**
     * Enables save and both copy buttons only when both sides have loaded. Until then both trees
     * take the content pane's background, and they turn white once both are loaded. The renderer's
     * non-selection background follows, so unselected rows match the tree.
     */
    private void loadOccured() {
        boolean enable = isLeftLoaded & isRightLoaded;
        saveButton.setEnabled(enable);
        copyToLeftButton.setEnabled(enable);
        copyToRightButton.setEnabled(enable);
        
        if (!enable) {
            leftTree.setBackground(getContentPane().getBackground());
            rightTree.setBackground(getContentPane().getBackground());
        } else {
            leftTree.setBackground(Color.white);
            rightTree.setBackground(Color.white);
        }
        renderer.setBackgroundNonSelectionColor(leftTree.getBackground());
    }

    
    /**
     * True when the application's currently open job database has the same location as db, and
     * false when no database is open there.
     */
    private boolean isActive(JobDb db) {
        JobDb actual = business.getJobDb();
        if (actual.isOpened()) {
            return db.getLocation().equals(actual.getLocation());
        }
        return false;
    }

    
    /**
     * For settings, active means the file is preferences.xml in the working directory. With
     * user.dir D and separator /, the path compared is D/preferences.xml. In job mode this
     * overload always returns false.
     */
    private boolean isActive(String location) {
        if (mode == JOB_MODE) {
            return false;
        } else {
            String path = System.getProperty("user.dir")
            + System.getProperty("file.separator")
            + "preferences" + ".xml";
            
            return path.equals(location);
        }
    }

    /**
     * True when getBusinessObjectID finds a same-named object of the item's type on the side that
     * isLeft names.
     */
    private boolean objExists(ModelItem item, boolean isLeft) {
        boolean exsits = false;
        JID id = getBusinessObjectID(item.getName(), item.getType(), isLeft);
        if (id != null) {
            exsits = true;
        }
        
        return exsits;
    }

    
    /**
     * Looks up an object's id by name and type on the side that isLeft names. Agents, queues and
     * calendars are searched among the child nodes of that side's group, so the default queue and
     * the local agent, which openSettings leaves out, are never found. Interfaces are searched in
     * the settings core itself. Returns null when nothing matches, when the type is another one,
     * or when the side's group node is still null.
     */
    private JID getBusinessObjectID(String name, int type, boolean isLeft) {
        JID id = null;
        SettingsCore core = null;
        
        if (isLeft) {
            core = business.getLeftSettings();
        } else {
            core = business.getRightSettings();
        }
        
        DefaultMutableTreeNode set = null;
        switch (type) {
            case ModelItem.TYPE_AGENT: {
                if (isLeft) {
                    set = leftAgentSet; 
                } else {
                    set = rightAgentSet;
                }
                break;
            }
            case ModelItem.TYPE_QUEUE: {
                if (isLeft) {
                    set = leftQueueSet;
                } else {
                    set = rightQueueSet;
                }
                break;
            }
            case ModelItem.TYPE_CALENDAR: {
                if (isLeft) {
                    set = leftCalendarSet;
                } else {
                    set = rightCalendarSet;
                }
                break;
            }
            case ModelItem.TYPE_INTERFACE_ODBC:
            case ModelItem.TYPE_INTERFACE: {
                Iterator it = core.getDbInterfaceIds().iterator();
                DbInterface jInterface = null;
                while (it.hasNext()) {
                    JID iId = (JID)it.next();
                    jInterface = core.getDbInterface(iId);
                    if (jInterface.getName().equals(name)) {
                        return jInterface.getId();
                    }
                }
                    
                break;
            }
        }

        if (set != null) {
        	int count = set.getChildCount();
        	for (int i = 0; i < count; i++) {
        		ModelItem rItem = (ModelItem)((DefaultMutableTreeNode)set.getChildAt(i)).getUserObject();
                if (name.equals(rItem.getName())) {
                    return rItem.getId();
                }
        	}
        }
        return id;
    }

    
    /**
     * Removes the first node whose item id equals targetid, checking the parent's children and
     * their children, which covers interfaces and the profiles under them. Does nothing when no
     * node matches.
     */
    private void deleteDbNode(JID targetid, DefaultMutableTreeNode parent, DefaultTreeModel model) {
        int count = parent.getChildCount();
        
        DefaultMutableTreeNode targetNode = null;
        
        for (int i = 0; i < count; i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)parent.getChildAt(i);
            ModelItem item = (ModelItem)node.getUserObject();
            JID nId = item.getId(); 
            if (nId.equals(targetid)) {
                targetNode = node;
                break;
            }
            
            // The break in the inner loop ends only that loop, so the targetNode check after it
            // also ends the outer loop.
            int nodeCount = node.getChildCount();
            for (int y = 0; y < nodeCount; y++) {
                DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)node.getChildAt(y);
                ModelItem childItem = (ModelItem)childNode.getUserObject();
                JID childId = childItem.getId(); 
                if (childId.equals(targetid)) {
                    targetNode = childNode;
                    break;
                }
            }
            if (targetNode != null) {
                break;
            }
        }
        
        if (targetNode != null) {
            model.removeNodeFromParent(targetNode);
        }
    }    
    
    
    /**
     * Returns the id of the first profile named name under any interface of the chosen side's
     * core, or null. The found flag ends the outer loop once the inner loop has matched.
     */
    private JID findProfile(String name, boolean isLeft) {
        JID result = null;
        
        SettingsCore core = null;
        if (isLeft) {
            core = business.getLeftSettings();
        } else {
            core = business.getRightSettings();
        }
        
        Iterator it = core.getDbInterfaceIds().iterator();
        boolean found = false;
        while (it.hasNext() && !found) {
            JID id = (JID)it.next();
            Iterator profileIt = core.getDbProfileIds(id).iterator();
            while (profileIt.hasNext()) {
                JID profileId = (JID)profileIt.next();
	            DbProfile profile = core.getDbProfile(profileId);
	            if (profile.getName().equals(name)) {
	                result = profileId;
	                found = true;
	                break;
	            }
            }
        }
        
        return result;
    }
    
	/**
	 * Saves each changed database separately. When a database is the application's active one, the
	 * user confirms first, and any answer other than yes skips just that side. A failed save shows
	 * a message, and the other side is still tried.
	 */
	private void saveDb() throws SchedException {
	    JobDb leftDb = business.getLeftDbCore();
	    
        String activeMsg = Resources.get("ObjectManagerDialog.saveActive");
        String failMsg = Resources.get("ObjectManagerDialog.saveFailed");
	    if (leftDb.hasChanged()) {
	        boolean save = true;
	        if (isActive(leftDb)) {
	            int result = CustomOptionPane.showConfirmDialog(getFrame(), activeMsg, getTitle(), JOptionPane.YES_NO_OPTION);
	            if (result != JOptionPane.YES_OPTION) {
	                save = false;
	            }
	        }
	        
	        if (save) {
	            try {
		            leftDb.save();
	            } catch (SchedException e) {
		            CustomOptionPane.showMessageDialog(getFrame(), failMsg, getTitle(), JOptionPane.ERROR_MESSAGE);
		        } 
	        }
	    }
	    
	    JobDb rightDb = business.getRightDbCore();
        if (rightDb.hasChanged()) {
            boolean save = true;
            if (isActive(rightDb)) {
                int result = CustomOptionPane.showConfirmDialog(getFrame(), activeMsg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }
            
            if (save) {
                try {
	                rightDb.save();
                } catch (SchedException e) {
	                CustomOptionPane.showMessageDialog(getFrame(), failMsg, getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
	}

    
    /**
     * Same save sequence for settings. Here a side counts as active when its location is
     * preferences.xml in the working directory, and failures show the settings-specific message.
     */
    private void savePrefs() {
        SettingsCore leftSettings = business.getLeftSettings();
        
        String activeMsg = Resources.get("ObjectManagerDialog.savePrefActive");
        String failMsg = Resources.get("ObjectManagerDialog.savePrefFailed");
        if (leftSettings.hasChanged()) {
            boolean save = true;
            log.debug("left location " + leftLocation);
            if (isActive(leftLocation)) {
                int result = CustomOptionPane.showConfirmDialog(getFrame(), activeMsg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }
            
            if (save) {
                try {
                    leftSettings.save();
                } catch (SchedException e) {
                    CustomOptionPane.showMessageDialog(getFrame(), failMsg, getTitle(), JOptionPane.ERROR_MESSAGE);
                } 
            }
        }
        
        SettingsCore rightSettings = business.getRightSettings();

        if (rightSettings.hasChanged()) {
            boolean save = true;
            if (isActive(rightLocation)) {
                int result = CustomOptionPane.showConfirmDialog(getFrame(), activeMsg, getTitle(), JOptionPane.YES_NO_OPTION);
                if (result != JOptionPane.YES_OPTION) {
                    save = false;
                }
            }
            
            if (save) {
                try {
                    rightSettings.save();
                } catch (SchedException e) {
                    CustomOptionPane.showMessageDialog(getFrame(), failMsg, getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
    

    /**
     * Prepares a job-mode drop when the target tree has no selection. With an empty target tree, a
     * job gets a new 'Imported jobs' folder whose node is returned for copyJob, while a folder is
     * recreated here with all its jobs and null is returned so the caller copies nothing more. In
     * every other case null is returned and the drop copies nothing.
     */
    private DefaultMutableTreeNode insertImportNode(DefaultMutableTreeNode source, boolean isLeft) throws SchedException {
        DefaultMutableTreeNode newNode = null;
        DefaultMutableTreeNode targetTop = null;
        JobDb sourceDb = null;
        JobDb targetDb = null;
        DefaultTreeModel targetModel = null;
        
        if (isLeft) {
            targetTop = rightTop;
            targetDb = business.getRightDbCore();
            sourceDb = business.getLeftDbCore();
            targetModel = rightModel;
        } else {
            targetTop = leftTop;
            targetDb = business.getLeftDbCore();
            sourceDb = business.getRightDbCore();
            targetModel = leftModel;
        }
        
        ModelItem sourceItem = (ModelItem)source.getUserObject();
        if (targetTop.getChildCount() == 0 && sourceItem.getType() == ModelItem.TYPE_JOB) {
            Folder  folder = new Folder();
            folder.setName("Imported jobs");
            folder.setId(new JID((long) Integer.MAX_VALUE));
            
            JID id = targetDb.createFolder(folder);

            ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, id, null, true);
            newNode = new DefaultMutableTreeNode(folderItem);
            
            insertNodeInto(targetModel, newNode, targetTop, -1);
            targetModel.reload(targetTop);
        } else if (targetTop.getChildCount() == 0 && sourceItem.getType() == ModelItem.TYPE_FOLDER) {
            Folder folder = sourceDb.getFolder(sourceItem.getId());
            JID id = targetDb.createFolder(folder);

            ModelItem  folderItem = new ModelItem(folder.getName(), ModelItem.TYPE_FOLDER, id, null, true);
            DefaultMutableTreeNode newFolder = new DefaultMutableTreeNode(folderItem);
            insertNodeInto(targetModel, newFolder, targetTop, -1);
                                        
            int count = source.getChildCount();
            for (int i = 0; i < count; i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)source.getChildAt(i);
                copyJob(child, newFolder, isLeft);
            }
            targetModel.reload(targetTop);
            return null;
        }
        
        return newNode;
    }
    
    /**
     * Drag-and-drop between the two trees. Each drag offers only a copy of the selected node, and
     * a drop is acted on only when it comes from the other tree.
     */
    private class ManagerTransferHandler extends TransferHandler {
        private JTree tree;
        
        public ManagerTransferHandler(JTree tree) {
            this.tree = tree;
        }

        
        /**
         * The transferable records the dragged node, whether it came from the left tree and the
         * current mode. importData uses these to choose between copying jobs and copying settings.
         */
        protected Transferable createTransferable(JComponent c) {
            Transferable trans = null;
            TreePath path = tree.getSelectionPath();
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

                boolean isLeft = false;
                if (leftTree == tree) {
                    isLeft = true;
                }
                
                trans = new JobTransferable(node, isLeft, mode);
            } 
            
            return trans;
        }
        
        public int getSourceActions(JComponent c) {
            return COPY;
        }
        
        /**
         * Accepts every drop here; importData filters by flavour and by source side.
         */
        public boolean canImport(JComponent c, DataFlavor[] flavors) {
            return true;
        }
        
        
        /**
         * Drops within the same tree do nothing. In job mode, the target tree's current selection
         * is the drop target; with no selection, insertImportNode supplies a target or completes
         * the copy itself.
         */
        public boolean importData(JComponent c, Transferable transferable) {
            if (transferable.isDataFlavorSupported(JobTransferable.FLAVOUR)) {
                try {
                    Object data = transferable.getTransferData(JobTransferable.FLAVOUR);
                    if (data instanceof JobTransferable) {
                        JobTransferable nodeTrans = (JobTransferable)data;
                        
                        boolean isTargetLeft = (leftTree == tree) ? true : false;
                        boolean isSourceLeft = nodeTrans.isLeft();
                        int type = nodeTrans.getType();
                        if ((isSourceLeft && !isTargetLeft) || (!isSourceLeft && isTargetLeft)) {
                            DefaultMutableTreeNode source = nodeTrans.getSourceNode();
                            if (type == ObjectManagerDialog.JOB_MODE) {
	                            TreePath currentPath = tree.getSelectionPath();
	                            if (currentPath != null) {
	                                DefaultMutableTreeNode target = (DefaultMutableTreeNode)currentPath.getLastPathComponent();
	                                copyJob(source, target, isSourceLeft);
	                            } else {
	                                DefaultMutableTreeNode importNode = insertImportNode(source, isSourceLeft);
	                                if (importNode != null) {
	                                    copyJob(source, importNode, isSourceLeft);
	                                }
	                            }
                                                       
                            } else if (type == ObjectManagerDialog.PREFS_MODE) {
                                copyPrefs(source, isSourceLeft);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    CustomOptionPane.showMessageDialog(getFrame(), e.getMessage(), getTitle(), JOptionPane.ERROR_MESSAGE);
                }
            }
            // Returns false in every case, even after a successful copy.
            return false;
        }
    }
    
    /**
     * Keeps the copy button of its own side disabled while a database profile is selected there,
     * and enabled for any other node. This applies only once both sides have loaded; before that,
     * loadOccured keeps the button off.
     */
    private class TreeListener implements TreeSelectionListener {

        boolean isLeft;
        
        public TreeListener(boolean isLeft) {
            this.isLeft = isLeft;
        }
        
        public void valueChanged(TreeSelectionEvent e) {
            // A null lead path, as when the selection is cleared, leaves both buttons as they are.
            TreePath path = e.getNewLeadSelectionPath();
            if (path != null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
                ModelItem item = (ModelItem)node.getUserObject();
                // 14 = db profile, which cannot be copied on its own
                if (item.getType() == ModelItem.TYPE_PROFILE && isLeftLoaded && isRightLoaded) {
                    if (isLeft) {
                        copyToRightButton.setEnabled(false);
                    } else {
                        copyToLeftButton.setEnabled(false);
                    }
                } else if (item.getType() != ModelItem.TYPE_PROFILE && isLeftLoaded && isRightLoaded) {
                        if (isLeft) {
                            copyToRightButton.setEnabled(true);
                        } else {
                            copyToLeftButton.setEnabled(true);
                        }
                }
            } 
        }
    }
}
