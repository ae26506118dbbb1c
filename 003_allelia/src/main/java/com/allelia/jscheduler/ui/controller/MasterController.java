/*
 * Builds and wires the menu, toolbar and keyboard commands of the scheduler's main window, and
 * keeps their enabled state in step with the open job database and the selected tree node. init
 * registers each command as a SchedAction through registerAction, keeps in fields the ones whose
 * state is changed later, then calls createMediators and the superclass init. Most commands read
 * the selected ModelItem from the "node" value of the treeSelectionChanged action, and a listener
 * on that value switches the other actions on and off per node type. Dialogs are built on first
 * use and kept; the job wizard alone is built on a background thread started by createMainFrame,
 * and callers block in waitForJobWizard until it exists.
 */
package com.allelia.jscheduler.ui.controller;

import com.allelia.jal2js.JAL2JS;
import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.agent.AgentSet;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.business.calendar.JobCalendarSet;
import com.allelia.jscheduler.business.importers.wintask.WinTaskJobImporter;
import com.allelia.jscheduler.business.jobtemplates.JobTemplate;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateGroup;
import com.allelia.jscheduler.business.jobtemplates.JobTemplateSet;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.queue.QueueSet;
import com.allelia.jscheduler.business.report.CustomReport;
import com.allelia.jscheduler.business.report.ReportSet;
import com.allelia.jscheduler.business.runner.JobExecutor;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptRunner;
import com.allelia.jscheduler.common.FileFilterImp;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.LegacyCodeConvertionUtils;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.dialogs.AgentPropertiesDialog;
import com.allelia.jscheduler.ui.dialogs.FindDialog;
import com.allelia.jscheduler.ui.dialogs.FolderDialog;
import com.allelia.jscheduler.ui.dialogs.LogViewerDialog;
import com.allelia.jscheduler.ui.dialogs.PasswordDialog;
import com.allelia.jscheduler.ui.dialogs.ProtectJobDialog;
import com.allelia.jscheduler.ui.dialogs.QueueDialog;
import com.allelia.jscheduler.ui.dialogs.calendar.CalendarDialog;
import com.allelia.jscheduler.ui.dialogs.dependency.JobDependenciesEditor;
import com.allelia.jscheduler.ui.dialogs.editor.SimpleEditorDialog;
import com.allelia.jscheduler.ui.dialogs.importers.CronImporterDialog;
import com.allelia.jscheduler.ui.dialogs.importers.CrossImportDialog;
import com.allelia.jscheduler.ui.dialogs.importers.JobDbExportDialog;
import com.allelia.jscheduler.ui.dialogs.importers.ObjectManagerDialog;
import com.allelia.jscheduler.ui.dialogs.jobwizard.JobWizard;
import com.allelia.jscheduler.ui.dialogs.monitor.QueueMonitorDialog;
import com.allelia.jscheduler.ui.dialogs.report.CustomReportsDialog;
import com.allelia.jscheduler.ui.dialogs.report.GraphReportDialog;
import com.allelia.jscheduler.ui.dialogs.report.ReportDialog;
import com.allelia.jscheduler.ui.dialogs.report.ReportParametersDialog;
import com.allelia.jscheduler.ui.dialogs.report.ReportPropertiesDialog;
import com.allelia.jscheduler.ui.dialogs.sql.DbInterfacePropertiesDialog;
import com.allelia.jscheduler.ui.dialogs.sql.DbProfilePropertiesDialog;
import com.allelia.jscheduler.ui.dialogs.sql.DbProfilesDialog;
import com.allelia.jscheduler.ui.dialogs.template.FillInJobTemplateDialog;
import com.allelia.jscheduler.ui.dialogs.template.SelectTemplateDialog;
import com.allelia.jscheduler.ui.misc.BrowserControl;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomFileChooser.CustomFileChooserOpen;
import com.allelia.jscheduler.ui.misc.CustomFileChooser.CustomFileChooserSave;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.tree.JobDatabaseTreeView;
import com.allelia.jscheduler.ui.uimodels.JobDbTreeModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;
import com.allelia.oblalio.report.beans.Report;

import net.sf.jasperreports.engine.JRException;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * Members such as registerAction, updateAction, mainFrame, business, settings, monitorDlg,
 * logViewerDlg, jobMonitor, queueMonitor, exit and jobExecutor are used here without being
 * declared in this class, so they come from UIController.
 */
public class MasterController extends UIController {

	private static Logger							log								= Logger.getLogger(MasterController.class);
	/**
	 * Joined to a key for Resources.get lookups, so RES_PREFIX + "queue_param" reads the key
	 * "MasterController.queue_param".
	 */
	private static final String						RES_PREFIX						= "MasterController.";									//$NON-NLS-1$
	/**
	 * Assigned by the thread started in createMainFrame, not by the event thread. Actions that
	 * need it call waitForJobWizard while it is still null.
	 */
	private JobWizard								wizardDlg;
	/**
	 * The dialog fields start null, are built by the action that first needs them, and are then
	 * kept and reused by later invocations of that action.
	 */
	private FolderDialog							folderDlg;
	private AgentPropertiesDialog					agentDlg;
	private ReportPropertiesDialog					reportPropDlg;
	private CalendarDialog							calendarDlg;
	private DbProfilesDialog						dbProfilesDialog;
	private CronImporterDialog						cronImporterDialog;
	private QueueMonitorDialog						queueMonitorDlg;
	private ReportDialog							reportDlg;
	private CustomReportsDialog						customReportDlg;
	private GraphReportDialog						graphReportDlg;
	private QueueDialog								queueDlg;
	private SimpleEditorDialog						editorDialog;
	private SimpleEditorDialog						editorDialogForWizard;
	private ProtectJobDialog						protectDlg;
	private PasswordDialog							pswdDlg;
	private FindDialog								findDlg;
	private ObjectManagerDialog 					objManagerDlg;
	private CrossImportDialog						crossImportDlg;
	private JobDbExportDialog						jobDbExportDialog;
	private MasterPanel								mainPanel;
	private JobDependenciesEditor					dependenciesDlg;
	private DbInterfacePropertiesDialog				dbInterfacePropertiesDialog;
	private DbProfilePropertiesDialog				dbProfilePropertiesDialog;
	private SelectTemplateDialog					selectTemplateDialog;
	private FillInJobTemplateDialog 				fillInJobTemplateDialog;
	/**
	 * Actions held in fields are the ones whose enabled state or values are changed after
	 * registration, by the selection and database listeners in createMediators or by other
	 * actions.
	 */
	private AbstractAction			 				newJob;
	private AbstractAction			 				newJobFromTemplate;
	private AbstractAction			 				props;
	private AbstractAction			 				delete;
	private AbstractAction			 				disable;
	private AbstractAction			 				protect;
	private AbstractAction			 				duplicate;
	private AbstractAction 			 				newFolder;
	private AbstractAction			 				newTemplate;
	/**
	 * Its action body does nothing; it works as a holder whose "node" value carries the selected
	 * ModelItem. Most commands read that value, and createMediators listens for changes to it.
	 */
	private AbstractAction			 				treeSelectionChanged;
	private AbstractAction			 				tableSelectionChanged;
	private AbstractAction			 				save;
	private AbstractAction			 				saveAs;
	private AbstractAction			 				rename;
	private AbstractAction			 				qmHoldReleaseJob;
	private AbstractAction 			 				runNow;
	private AbstractAction 			 				debugScript;
	private AbstractAction 							forecastReport;
	private AbstractAction 							jobDataBaseSummaryReport;
	private AbstractAction 							customReport;
	private AbstractAction 							serverLoadBalancingReport;
	private AbstractAction 							jobQueueReport;
	private AbstractAction 							editScript;
	private AbstractAction 							editScriptFromWizard;
	private AbstractAction 							printProps;
	private AbstractAction 							statusReport;
	private AbstractAction 							jobDependency;
	private AbstractAction 							crossImport;
	private AbstractAction 							cronImport;
	private AbstractAction 							winTasksImport;
	private AbstractAction 							jobDbExport;
	private AbstractAction 							jalLibrary;
	private AbstractAction 							jal2js;
	private AbstractAction 							jalLibraryExport;
	private AbstractAction 							newDbInterface;
	private AbstractAction 							newDbProfile;
	private AbstractAction 							viewDetails;
	private AbstractAction 							viewProperties;
	private AbstractAction 							viewJobLog;
	private AbstractAction 							viewAgents;
	private AbstractAction 							viewQueues;
	private AbstractAction 							viewCalendars;
	private AbstractAction 							viewDatabases;
	private AbstractAction 							viewTemplates;
	private AbstractAction 							viewJobs;
	private AbstractAction 							expandAll;
	private AbstractAction 							collapseAll;
	/**
	 * Script runners created on the first debug request for their script type and reused
	 * afterwards.
	 */
	JavaScriptRunner								jsDebugger						= null;
	VBScriptRunner									vbDebugger						= null;
   
	/**
	 * Taken from Business once in the constructor, so the actions work on these references; a few
	 * paths still call business getters directly.
	 */
	private JobDb									jobDb;
	private QueueSet								queueSet;
	private AgentSet								agentSet;
	private JobCalendarSet							calendarSet;
	private JobTemplateSet							templateSet;
	private ReportSet 							reportSet;
   
	/**
	 * Monitor shared by the wizard-building thread and waitForJobWizard; both touch wizardDlg's
	 * readiness only while holding it.
	 */
	private Object lock = new Object();
	/**
	 * Gives inner action classes a reference to this controller; inside an anonymous SchedAction,
	 * this would mean the action, so reportSet.run is passed ctrl.
	 */
	private UIController ctrl = this;

	/**
	 * Set true by the wizard thread when it signals and reset to false at the start of
	 * waitForJobWizard; the wait loop itself tests wizardDlg, not this flag.
	 */
	private boolean inUse = false;

	/**
	 * True when the last convertJob call stored the translated job.
	 */
	private boolean lastJobConverted = false;

	/**
	 * Printer job shared by print setup and the print actions.
	 */
	private PrinterJob printerJob;

	/**
	 * Caches the business collections; no action exists until init runs, so commands cannot fire
	 * before then.
	 */
	public MasterController(Business business) {
		super(business);

		this.jobDb = business.getJobDb();
		this.queueSet = business.getQueueSet();
		this.agentSet = business.getAgentSet();
		this.calendarSet = business.getJobCalendarSet();
		this.templateSet = business.getJobTemplateSet();
		this.reportSet = business.getReportSet();
   }

	/**
	 * Registers the commands one after another. The anonymous action bodies run only when invoked,
	 * but the listeners added by createMediators dereference the action fields, so createMediators
	 * runs after they are assigned and before super.init.
	 */
	@Override public void init() throws SchedException {
        // After the action come the accelerator key, the command name, the resource keys for menu
        // text and mnemonic, a boolean flag and the icon.
        newJob = registerAction(
                new SchedAction() {
                    public void actionPerformedImpl(ActionEvent ae) throws SchedException {
                        // If the user triggers this before the background thread has built the
                        // wizard, the call blocks until wizardDlg is set.
                        if (wizardDlg == null) {
                            waitForJobWizard();                 
                        }
                        ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
                        // A selected folder receives the job; for any other node the node's parent
                        // id is used, so with a job selected the new job lands beside it.
                        JID parents = menuItemNode.getType() == ModelItem.TYPE_FOLDER ? menuItemNode.getId() : menuItemNode.getParentId();
                        JobProperties jobProperties = wizardDlg.create(parents);
                        // wizardDlg.create returns null when the wizard is cancelled, and then
                        // nothing is stored.
                        if (jobProperties != null) {
                            jobDb.createJob(jobProperties);
                            // The job monitor is refreshed only while it exists and is visible.
                            if(monitorDlg != null && monitorDlg.isVisible()){
                                monitorDlg.refresh();
                            }
                        }
                    }
                },
                KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_MASK),
                "new_job_cmd",
                "menuFileNewJob",
                "menuFileNewJobMnemonic",
                false,
                MasterPanel.jobIcon
        );

        newJobFromTemplate = registerAction(
            new SchedAction() {
                public void actionPerformedImpl(ActionEvent ae) throws SchedException {
                    ModelItem menuItemNode = (ModelItem) treeSelectionChanged.getValue("node");

                    JID nodeId;

                    // Picks the target folder: the selected folder, a selected job's parent
                    // folder, otherwise the first folder in the tree model. With no folder at all,
                    // a folder named "Job Folder" is created in the job database and its new id is
                    // used.
                    if ((menuItemNode.getType() == ModelItem.TYPE_FOLDER) || (menuItemNode.getType() == ModelItem.TYPE_JOB)){
                        nodeId = (menuItemNode.getType() == ModelItem.TYPE_FOLDER) ? menuItemNode.getId() : menuItemNode.getParentId();
                    }
                    else{
                        JobDbTreeModel  treeModel = (JobDbTreeModel)getJobDataBaseTree().getTree().getModel();
                        ModelItem firstFolder = treeModel.getFirstFolder();
                        if (firstFolder!= null){
                            nodeId = firstFolder.getId();
                        }
                        else{
                            Folder folder = new Folder("Job Folder", "Job Folder");
                            nodeId = business.getJobDb().createFolder(folder);
                        }
                    }

                    // For a non-template node the user chooses a template in SelectTemplateDialog,
                    // which receives the folder id. A selected template node skips the chooser and
                    // goes straight to the fill-in dialog.
                    if(menuItemNode.getType() != ModelItem.TYPE_TEMPLATE) {
                        if (selectTemplateDialog == null) {
                            selectTemplateDialog = new SelectTemplateDialog(MasterController.this, mainFrame);                
                        }
                        JobProperties jobProperties = selectTemplateDialog.create(nodeId);
                        if (jobProperties != null) {
                            jobDb.createJob(jobProperties);
                        }
                    }
                    else {
                        if (fillInJobTemplateDialog == null) {
                            fillInJobTemplateDialog = new FillInJobTemplateDialog(MasterController.this, mainFrame);                    
                        }
                        
                        // The template is looked up by the selected node's id; the fill-in dialog
                        // is not given the folder, so the folder id is set on the result before
                        // the job is created.
                        JobTemplate template = getBusiness().getJobTemplateSet().getJobTemplate(menuItemNode.getId());
                        JobProperties jobProperties = fillInJobTemplateDialog.createNewJobFromTemplate(template); 
                        if (jobProperties != null) {
                            jobProperties.setFolderId(nodeId);
                            jobDb.createJob(jobProperties);
                        }
                    }
                    
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK),
            "new_job_from_template_cmd",
            "menuFileNewJobFromTemplate",
            "menuFileNewJobFromTemplateMnemonic",
            false,
            MasterPanel.templateIcon
        );

        newTemplate = registerAction(
                new SchedAction() {
                    public void actionPerformedImpl(ActionEvent ae) throws SchedException {
                        // Writes a new .ini template file holding the newTemplateStub resource
                        // text, then registers it in a template group; the chooser starts in the
                        // working directory.
                        String fileDefaultPath = System.getProperty("user.dir");
                        CustomFileChooserSave myDialog = new CustomFileChooserSave(fileDefaultPath);
                        // Set the dialog box
                        myDialog.setDialogTitle(Resources.get(RES_PREFIX + "selectTemplateFile")); //$NON-NLS-1$
                        FileFilterImp filter = new FileFilterImp();
                        filter.addExtension("ini"); //$NON-NLS-1$
                        filter.setDescription(Resources.get(RES_PREFIX + "iniFiles")); //$NON-NLS-1$
                        myDialog.setFileFilter(filter);
                        // Handle the dialog
                        int rc = myDialog.showSaveDialog(mainFrame);
                        if (rc == JFileChooser.APPROVE_OPTION) {
                            File selectedFile = myDialog.getSelectedFile();
                            // When the chosen file exists the user must confirm; any answer other
                            // than YES_OPTION returns without touching the file.
                            if(selectedFile.exists()) {
                                int decision = CustomOptionPane.showConfirmDialog(mainFrame
                                        ,Resources.get("CustomOptionPane.fileExists",selectedFile.getName())
                                        ,Resources.get("Global.popup_title")
                                        ,JOptionPane.OK_CANCEL_OPTION);
                                if(decision != JOptionPane.YES_OPTION)return;
                            }
                            // After a confirmed overwrite the old file is deleted before the stub
                            // is written by JavaScriptCommand.execFileSave.
                            if (selectedFile.exists()) {
                                selectedFile.delete();
                            }
                            new JavaScriptCommand().execFileSave(selectedFile.getAbsolutePath(), Resources.get(RES_PREFIX + "newTemplateStub")); //$NON-NLS-1$
                            
                            ArrayList templateGroups = templateSet.getTemplateGroups();
                            
                            JobTemplateGroup templateGroup;
                            
                            // With no template groups yet, a group with the default name is
                            // created and used.
                            if(templateGroups.isEmpty()) {
                                templateGroup = new JobTemplateGroup();
                                templateGroup.setName(Resources.get(RES_PREFIX + "defaultTemplateGroup")); //$NON-NLS-1$
                                templateSet.add(templateGroup);
                            }
                            else {
                                // Otherwise the group comes from the selection: a selected group,
                                // the parent group of a selected template, or else the first group
                                // in the list.
                                ModelItem menuItemNode = (ModelItem) treeSelectionChanged.getValue("node");
                                
                                if(menuItemNode.getType() == ModelItem.TYPE_TEMPLATE_GROUP) {
                                    templateGroup = templateSet.getJobTemplateGroup(menuItemNode.getId());    
                                    
                                }
                                else if(menuItemNode.getType() == ModelItem.TYPE_TEMPLATE) {
                                    templateGroup = templateSet.getJobTemplateGroup(menuItemNode.getParentId());
                                }
                                else { 
                                    templateGroup = (JobTemplateGroup)templateGroups.get(0);                                
                                }
                            }   
                            templateSet.addTemplate(templateGroup, new JobTemplate(selectedFile));
                        }
                    }
                },
                null,
                "new_template_cmd",
                "menuFileNewTemplate",
                "menuFileNewTemplateMnemonic",
                true,
                MasterPanel.templateIcon
        );

        // Assigns newTemplate again, so from here on the field refers to this template-group
        // action, while the template-file action above stays registered under new_template_cmd.
        newTemplate = registerAction(
                new SchedAction() {
                    public void actionPerformedImpl(ActionEvent ae) throws SchedException {
                        // Adds a group with the default name and then opens in-place editing on
                        // its tree node, so the user can type the group's real name straight away.
                        final JobTemplateGroup templateGroup = new JobTemplateGroup();
                        templateGroup.setName(Resources.get(RES_PREFIX + "defaultTemplateGroup")); //$NON-NLS-1$
                        templateSet.add(templateGroup);
                        final JTree tree = getJobDataBaseTree().getTree();
                        final JobDbTreeModel treeModel = (JobDbTreeModel) tree.getModel();

                        // Deferred with invokeLater so the node lookup and the edit start after
                        // the current event has been handled.
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        // The node is found by the new group's id and the group
                                        // node type, and its path is what startEditingAtPath
                                        // needs.
                                        DefaultMutableTreeNode node = treeModel.findNodeByTypeAndId(templateGroup.getId(), ModelItem.TYPE_TEMPLATE_GROUP);
                                        TreePath parentPath = new TreePath(node.getPath());
                                        tree.startEditingAtPath(parentPath);
                                    }
                                }
                        );

                    }
                },
                null,
                "new_template_group_cmd",
                "menuFileNewTemplateGroup",
                "menuFileNewTemplateGroupMnemonic",
                true,
                MasterPanel.templateGroupIcon
        );

		newDbInterface = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) throws SchedException {
						// createNewInterface returns null on cancel; only a returned interface is
						// passed to the profile manager.
						if(dbInterfacePropertiesDialog == null) {
							dbInterfacePropertiesDialog = new DbInterfacePropertiesDialog(MasterController.this, mainFrame);		        
						}
						DbInterface dbInterface = dbInterfacePropertiesDialog.createNewInterface(); 
						if(dbInterface != null) {						
							business.getDbProfileManager().addInterface(dbInterface);
						}
					}
				},
				null,
				"new_db_interface",
				"menuFileNewDbInterface",
				"menuFileNewDbInterfaceMnemonic",
				false,
				MasterPanel.dbInterfaceIcon
		);
		
		newDbProfile = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) throws SchedException {
						if(dbProfilePropertiesDialog == null) {
							dbProfilePropertiesDialog = new DbProfilePropertiesDialog(MasterController.this, mainFrame);
						}
						// When an interface or ODBC interface node is selected, the new profile
						// goes under it; for any other node the id is treated as a profile id and
						// the interface owning that profile is looked up.
						ModelItem rootNode = (ModelItem)treeSelectionChanged.getValue("node");
						DbInterface dbInterface;
						if((rootNode.getType() == ModelItem.TYPE_INTERFACE_ODBC) || (rootNode.getType() == ModelItem.TYPE_INTERFACE)) { 
							dbInterface = business.getDbProfileManager().getInterface(rootNode.getId());
						}
						else {
							dbInterface = business.getDbProfileManager().getProfilesInterface(rootNode.getId());
						}
						// A null result from the dialog means cancel, and nothing is added;
						// otherwise the profile is registered under the interface's id.
						DbProfile dbProfile = dbProfilePropertiesDialog.createNewProfile(dbInterface); 
						if(dbProfile != null) {
							business.getDbProfileManager().addProfile(dbInterface.getId(), dbProfile);
						}
					}
				},
				null,
				"new_db_profile",
				"menuToolsDbProfile",
				"menuToolsDbProfileMnemonic",
				false,
				MasterPanel.dbProfileIcon
		);

        newFolder = registerAction(
                new SchedAction() {
                    public void actionPerformedImpl(ActionEvent ae) throws SchedException {
                        // The folder dialog is shared with the properties command; create returns
                        // null on cancel.
                        if (folderDlg == null) {
                            folderDlg = new FolderDialog(MasterController.this, mainFrame, true);
                        }
                        Folder folder = folderDlg.create();
                        if (folder != null) {
                            jobDb.createFolder(folder);
                        }
                    }
                },
                null,
                "new_folder_cmd",
                "menuFileNewFolder",
                "menuFileNewFolderMnemonic",
                false,
                MasterPanel.folderIcon
        );

        registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					log.info("actionPerformed(...) : " + "cmd_calendar_new"); //$NON-NLS-1$
					// The dialog edits a clone of a fresh JobCalendar, and the same object is kept
					// across retries so the user's input survives a failed add.
					if(calendarDlg == null) {
						calendarDlg =  new CalendarDialog(MasterController.this, mainFrame);
					}
					JobCalendar calendar = (JobCalendar)(new JobCalendar()).clone();
					calendarDlg.setCalendar(calendar);
					boolean done = false;
					// The loop reopens the dialog each time addJobCalendar throws, after a
					// duplicate-name warning, and ends once the dialog reports no change or the
					// add succeeds.
					while(!done) {
						done = true;
						calendarDlg.create();
						if(calendarDlg.isModified()) {
							try {
								calendarSet.addJobCalendar(calendar);		
							}
							catch(SchedException e) {
								CustomOptionPane.showMessageDialog(mainFrame
									,Resources.get("Global.calendars_duplicate") //$NON-NLS-1$
									,Resources.get("Global.popup_title") //$NON-NLS-1$
									,JOptionPane.WARNING_MESSAGE
								);
								done = false;
							}
						}
					}
				}
			},
			null,
			"cmd_calendar_new",
			"menuFileNewCalendar",
			"menuFileNewCalendarMnemonic",
			true,
			MasterPanel.calendarIcon
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					log.info("actionPerformed(...) : " + "cmd_report_new"); //$NON-NLS-1$
					
					try {
						// isConfigReady gates the whole command; an exception thrown by it or by
						// the dialog is shown as an error dialog with its message.
						if (CustomReport.isConfigReady(MasterController.this)) {
							if (reportPropDlg == null) {
								reportPropDlg = new ReportPropertiesDialog(MasterController.this, mainFrame);
							}
							
							Report report = new Report();
							reportPropDlg.setReport(report);
							
							// Same retry pattern as for calendars: a SchedException from
							// reportSet.add shows its message and reopens the dialog with the same
							// Report object.
							boolean done = false;
							while (!done) {
								done = true;
								reportPropDlg.create();
								
								if (reportPropDlg.isModified()) {
									try {
										// Each add attempt stamps the current time and the
										// operating-system user name taken from the user.name
										// property.
										report.setModifiedTime(new Date());
										report.setModifiedBy(System.getProperty("user.name"));
										reportSet.add(report);
									} 
									catch (SchedException e) {
										CustomOptionPane.showMessageDialog(mainFrame
			                                    ,e.getMessage()
			                                    ,Resources.get("Global.popup_title") //$NON-NLS-1$
			                                    ,JOptionPane.WARNING_MESSAGE
									    );
										done = false;
									}
								}
							}
						}
					} 
					catch (Exception e) {
						CustomOptionPane.showMessageDialog(mainFrame
								,e.getMessage()
	                            ,Resources.get("Global.popup_title") //$NON-NLS-1$
	                            ,JOptionPane.ERROR_MESSAGE
						);
					}
				}
			},
			null,
			"cmd_report_new",
			"menuFileNewReport",
			"menuFileNewReportMnemonic",
			true,
			MasterPanel.reportIcon
		);
		registerAction(
				new SchedAction(){
					public void actionPerformedImpl(ActionEvent ae) throws SchedException {
						// An open dependency editor is asked to close first; if the user cancels
						// there, the command stops.
						if 	(jobDb.isOpened() && !checkDependencyDialog())		return;
						// With false the chooser does not preselect the current file; a null URI
						// means the user backed out.
						URI newLocation = MasterController.this.chooseNewJobDbFile(false);
						if (newLocation != null) {
							try {
								// The save prompt appears only when there are unsaved changes and
								// the chosen file differs from the open one; answering NO goes on
								// without saving.
								if (jobDb.isOpened() && jobDb.hasChanged() && !jobDb.getLocation().equals(newLocation)) {
									int decision = CustomOptionPane.showConfirmDialog(mainFrame
										,Resources.get("MasterController.dbopenmsg") 
										,Resources.get("MasterController.savedbtitle")
										,JOptionPane.YES_NO_OPTION
									);
										if (decision == JOptionPane.YES_OPTION) {
											jobDb.save();
									}
								}

								// The new database is created only while checkRunningQueuedJobs
								// reports no running queued jobs; that check shows its own warning
								// when it fails.
								if (checkRunningQueuedJobs()) {
									jobDb.create(newLocation);
								}
								// The first tree row is selected whether or not a database was
								// created.
								getJobDataBaseTree().getTree().setSelectionRow(0);
							}
							catch (SchedException e) {
							    // Only INPUT_OUTPUT_ERROR is turned into the generic I/O message
							    // here; other codes propagate out of the action.
							    if (e.getCode() != SchedException.INPUT_OUTPUT_ERROR) {
							        throw e;
							    }
								showJobDbIoError();
							}
						}
					}
				},
				null,
				"new_job_db.cmd",
				"menuFileNewJobDb",
				"menuFileNewFolderMnemonic",
				true,
				MasterPanel.rootIcon
			);
		registerAction(
				new SchedAction(){
					public void actionPerformedImpl(ActionEvent ae) throws SchedException {
						// Same guard as for a new database: a cancelled dependency editor stops
						// the open.
						if (jobDb.isOpened() && !checkDependencyDialog())
							return;
						// A null location skips the whole body, but the finally block still resets
						// the cursor.
						URI location = MasterController.this.chooseExistingJobDbFile();
						try {
							if (location != null) {
								// The save prompt covers unsaved changes of the open database,
								// whatever file was chosen.
								if (jobDb.isOpened() && jobDb.hasChanged()) {
									int decision = CustomOptionPane.showConfirmDialog(	mainFrame
											,Resources.get("MasterController.dbopenmsg") 
											,Resources.get("MasterController.savedbtitle")
											,JOptionPane.YES_NO_OPTION
									);
									if (decision == JOptionPane.YES_OPTION) {
										jobDb.save();
									}
								}
								if (checkRunningQueuedJobs()) {
									// Auto-select on the tree is switched off during the load; the
									// catch block switches it back on after a failure.
									getJobDataBaseTree().setAutoSelect(false);
									// Offer to convert a legacy 3.x job database
									String version = jobDb.getVersion(location);
									// A version starting with "3." goes through the legacy
									// converter: it is enabled for the chosen file, run against
									// the business cast to Master, and disabled again. Answering
									// NO loads nothing. Any other version is loaded directly.
									if(version.startsWith("3.")) {
										int decision = CustomOptionPane.showConfirmDialog(	
												 mainFrame
												,Resources.get("UIController.legacy_confirm_import2") 
												,Resources.get("Global.popup_title")
												,JOptionPane.YES_NO_OPTION );
										if(decision == JOptionPane.YES_OPTION) {
											mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
											// The URI is turned into a File to get the absolute
											// path the legacy converter expects.
											LegacyCodeConvertionUtils.enableLegacyVersion(new File(location).getAbsolutePath());
											LegacyCodeConvertionUtils.convertLegacyVersion((Master)business);
											LegacyCodeConvertionUtils.disableLegacyVersion();
										}									
									}
									else {
										// The wait cursor stays up during the load and is reset in
										// the finally block.
										mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
										jobDb.load(location, false);
										getJobDataBaseTree().getTree().setSelectionRow(0);
									}
								}
							}
						}
						catch (SchedException e) {
							// Auto-select and cursor are restored before the error is reported or
							// rethrown.
							getJobDataBaseTree().setAutoSelect(true);
							mainFrame.setCursor(Cursor.getDefaultCursor());
							if (e.getCode() == SchedException.INPUT_OUTPUT_ERROR) {
								showJobDbIoError();
							}
							else if(e.getCode() == SchedException.JOB_DB_FORMAT_INVALID) {
								// For invalid and unconvertible formats the exception text is
								// appended on a new line when there is one; a null message adds
								// nothing.
								showErrorMessageBox(Resources.get("MasterController.invalid_db_format") + (e.getMessage() == null ? "" : "\n" + e.getMessage()));
							}
							else if (e.getCode() == SchedException.CANNOT_CONVERT_FILE_FORMAT) {
								showErrorMessageBox(Resources.get("MasterController.cannot_convert_db_format") + (e.getMessage() == null ? "" : "\n" + e.getMessage()));
							}
							else {
								throw e;
							}
						}
						finally {
							// Runs on success, on a handled error and on the rethrow path alike.
							mainFrame.setCursor(Cursor.getDefaultCursor());
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_MASK),
				"open_job_db_cmd",
				"menuFileOpen",
				"menuFileOpenMnemonic",
				true,
				null
			);
		delete = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					// The first pass over the node type picks the localized type word for the
					// confirmation message and, for folders and jobs, asks the job database
					// whether deletion is allowed.
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					boolean canDelete = true;
					boolean canDeleteFolder = true;
					String param = null;
					if(menuItemNode != null) {
						JID id = menuItemNode.getId();
						// Node types not listed leave param null, which is then passed to the
						// message as is.
						switch(menuItemNode.getType()) {
							case ModelItem.TYPE_QUEUE : {
								param = Resources.get (RES_PREFIX + "queue_param");
								break;
							}
							case ModelItem.TYPE_AGENT : {
								param = Resources.get (RES_PREFIX + "agent_param");
								break;
							}
							case ModelItem.TYPE_CALENDAR : {
								param = Resources.get (RES_PREFIX + "calendar_param");
								break;
							}
							case ModelItem.TYPE_FOLDER : {
								param = Resources.get (RES_PREFIX + "folder_param");
								// The folder case also resets several actions' enabled state
								// before any confirmation is shown.
								canDeleteFolder = jobDb.canDeleteFolder(id);
								boolean isEmpty = jobDb.isFolderEmpty(id);
								duplicate.setEnabled(true);
								rename.setEnabled(true);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								// disable's "disabled" value becomes TRUE only when the folder is
								// empty, deletable and canEnableFolder holds; otherwise FALSE.
								disable.putValue("disabled", ((isEmpty && canDeleteFolder && jobDb.canEnableFolder(id)) ? Boolean.TRUE : Boolean.FALSE));
								break;
							}
							case ModelItem.TYPE_JOB : {
								param = Resources.get (RES_PREFIX + "job_param");
								// A job that cannot be deleted gets disable's "disabled" value set
								// to FALSE.
								canDelete = jobDb.canDeleteJob(id);
								if(canDelete == false) {
									disable.putValue("disabled", Boolean.FALSE);
								}
								break;
							}
							case ModelItem.TYPE_INTERFACE : {
								param = Resources.get (RES_PREFIX + "interface_param");
								break;
							}
							case ModelItem.TYPE_PROFILE : {
								param = Resources.get (RES_PREFIX + "profile_param");
								break;
							}
							case ModelItem.TYPE_TEMPLATE_GROUP : {
								param = Resources.get (RES_PREFIX + "template_group_param");
								break;
							}
							case ModelItem.TYPE_TEMPLATE : {
								param = Resources.get (RES_PREFIX + "template_param");
								break;
							}
							case 20 : {
								param = Resources.get (RES_PREFIX + "report_param");
								break;
							}
						}
						// canDelete is changed only for jobs and canDeleteFolder only for folders,
						// so at most one of the two can be false, and exactly one of the message
						// branches below runs when deletion is refused.
						if(canDelete && canDeleteFolder) {
							String name = menuItemNode.getName();
							// The message is built from the type word and node name, wrapped by
							// ControlUtil.breakMessage at width 300, and followed by the confirm2
							// line.
							String message = ControlUtil.breakMessage(Resources.get(RES_PREFIX + "confirmdel", new String[] {param, name}), 300, new JOptionPane());
							String message2 = message + System.getProperty("line.separator") + Resources.get(RES_PREFIX + "confirm2");
							int decision = CustomOptionPane.showConfirmDialog(mainFrame
									,message2
									,Resources.get (RES_PREFIX + "confirm_title")
									,JOptionPane.YES_NO_OPTION
							);
							if(decision == JOptionPane.YES_OPTION) {
	                           // The second pass over the type performs the deletion in the
	                           // matching collection.
	                           switch(menuItemNode.getType()) {
									case ModelItem.TYPE_QUEUE : {
		                               // Deleting a queue that still holds jobs raises
		                               // QUEUE_NOT_EMPTY, shown as a warning naming the queue;
		                               // other codes propagate.
		                               try {
										queueSet.del(menuItemNode.getId());
		                               }
		                               catch(SchedException e) {
		                                   if(e.getCode() == SchedException.QUEUE_NOT_EMPTY) {
		                                       CustomOptionPane.showMessageDialog(mainFrame
		                                           ,Resources.get(RES_PREFIX + "queueNotEmptyDeleteError", menuItemNode.getName())
		                                           ,Resources.get("Global.popup_title") //$NON-NLS-1$
		                                           ,JOptionPane.WARNING_MESSAGE
		                                       );
		                                   }
		                                   else {
		                                       throw e; 
		                                   }
		                               }
		                           		break;
									}
									case ModelItem.TYPE_AGENT : {
											// An agent referenced by queued jobs raises
											// AGENT_USED_IN_QUEUED_JOBS, shown as a warning; other
											// codes propagate.
											try {
				 			                    agentSet.del(menuItemNode.getId());
											}
											catch(SchedException e) {
											    if(e.getCode() == SchedException.AGENT_USED_IN_QUEUED_JOBS) {
	                                                CustomOptionPane.showMessageDialog(mainFrame
	                                                    ,Resources.get(RES_PREFIX + "agentUsedInJobsDeleteError", menuItemNode.getName())
	                                                    ,Resources.get("Global.popup_title") //$NON-NLS-1$
	                                                    ,JOptionPane.WARNING_MESSAGE
	                                                );
											    }
											    else {
											        throw e; 
											    }
											}
											break;
									}
									case ModelItem.TYPE_CALENDAR : {
										// Calendars, templates and template groups are removed by
										// id with no error handling of their own.
										calendarSet.remove(menuItemNode.getId()); 
		                           		break;
									}
									case ModelItem.TYPE_FOLDER : {
										jobDb.deleteFolder(id);
										if(monitorDlg != null && monitorDlg.isVisible()){
											monitorDlg.refresh();
										}  
										break;
									}
									case ModelItem.TYPE_JOB : {
										jobDb.deleteJob(id);
										if(monitorDlg != null && monitorDlg.isVisible()){
											monitorDlg.refresh();
										}
										break;
									}
									case ModelItem.TYPE_INTERFACE : {
								        // Interfaces and profiles are fetched by id and passed as
								        // objects to the profile manager's delete methods.
								        DbInterface dbInterface = business.getDbProfileManager().getInterface(menuItemNode.getId());
		                                business.getDbProfileManager().deleteInterface(dbInterface);
	                               	break;
									}
									case ModelItem.TYPE_PROFILE : {
		                               DbProfile profile = business.getDbProfileManager().getProfile(menuItemNode.getId());
		                               business.getDbProfileManager().deleteProfile(profile);
		                               break;
				                    }
				                    case ModelItem.TYPE_TEMPLATE_GROUP : {
	                                    templateSet.deleteTemplateGroup(menuItemNode.getId());
	                                    break;
	                                }
				                    case ModelItem.TYPE_TEMPLATE : {
	                                    templateSet.deleteTemplate(menuItemNode.getId());
	                                    break;
	                                }
				                    case 20 : {
				                        reportSet.del(menuItemNode.getId()); 
	                                    break;
	                                }
								}
							}
						}
						else if(!canDelete) {
	                       // Shown when canDeleteJob refused; the node name is the dialog title.
	                       CustomOptionPane.showMessageDialog(mainFrame
	                           ,Resources.get(RES_PREFIX + "deleteError")
	                           ,menuItemNode.getName()
	                           ,JOptionPane.WARNING_MESSAGE
	                       );
						}
						else if(!canDeleteFolder) {
		                       // Shown when canDeleteFolder refused; the node name is the dialog
		                       // title.
		                       CustomOptionPane.showMessageDialog(mainFrame
		                           ,Resources.get(RES_PREFIX + "deleteFolderError")
		                           ,menuItemNode.getName()
		                           ,JOptionPane.WARNING_MESSAGE
		                       );
						}
					}
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
			"delete_job_cmd",
			"menuFileDelete",
			"menuFileDeleteMnemonic",
			false,
			Resources.createIcon("com/allelia/jscheduler/ui/res/delete.gif") //$NON-NLS-1$
		);
		disable = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					// For a job, the enabled flag is toggled and stored; the "disabled" value
					// mirrors the new state for the menu.
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					if((menuItemNode != null) && (menuItemNode.getType() == ModelItem.TYPE_JOB)) {
						JobProperties props;
						JID id = menuItemNode.getId();
						props = jobDb.getJob(id);
						// Only jobs at SECURE_NONE can be toggled; a protected job gets a warning
						// instead.
						if(props.getProtectionLevel() == JobProperties.SECURE_NONE) {
							props.setEnabled(!props.isEnabled());
							jobDb.updateJob(props);
							putValue("disabled", (props.isEnabled() ? Boolean.FALSE : Boolean.TRUE));
							if(monitorDlg != null && monitorDlg.isVisible()){
								monitorDlg.refresh();
							}
						}
						else {
	                        CustomOptionPane.showMessageDialog(mainFrame
  	                            ,Resources.get(RES_PREFIX + "disableError")
	                            ,menuItemNode.getName()
  	                            ,JOptionPane.WARNING_MESSAGE
	                        );
							// Setting TRUE and then FALSE makes a property change fire even when
							// the value was already FALSE, since AbstractAction notifies listeners
							// only on a change, and leaves it at FALSE.
							putValue("disabled", Boolean.TRUE);
	                        putValue("disabled", Boolean.FALSE);
						}
					}
					else if((menuItemNode != null) && (menuItemNode.getType() == ModelItem.TYPE_FOLDER)) {
						JobProperties job;
						JID id = menuItemNode.getId();
						// canDisableFolder decides one direction for the whole folder: when it is
						// true the jobs are disabled, otherwise enabled.
						boolean enable = jobDb.canDisableFolder(id);
						SchedIterator iter = jobDb.getJobsByFolder(id);
						while(iter .hasNext()) {
							job = (JobProperties)iter .next();
							if(job.getProtectionLevel() == JobProperties.SECURE_NONE) {
								// Each unprotected job in the folder gets the new state and the
								// monitor is refreshed per job; each protected job is skipped with
								// a warning naming it.
								job.setEnabled(!enable);
								jobDb.updateJob(job);
								if(monitorDlg != null && monitorDlg.isVisible()){
									monitorDlg.refresh();
								}  
							}
							else {
                                CustomOptionPane.showMessageDialog( mainFrame
                                    ,Resources.get(RES_PREFIX + "disableError")
                                    ,job.getName()
                                    ,JOptionPane.WARNING_MESSAGE
				                );
							}
						}
                        // Reselecting the folder makes the selection listener recompute the
                        // actions; "disabled" is then set to the direction just applied.
                        getJobDataBaseTree().selectNodeByTypeAndId(id, ModelItem.TYPE_FOLDER);
						putValue("disabled", enable);
					}
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_F8, 0),
			"disable_job_cmd",
			"menuFileDisableJob",
			"menuFileDisableJobMnemonic",
			false,
			MasterPanel.jobIconDisabled
		);
		protect = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					// getJobProperties returns null for non-job nodes, so on any other node the
					// command does nothing.
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					JobProperties props = getJobProperties(menuItemNode);
					if(props != null) {
						boolean permission = true;
						// For a job already above SECURE_NONE, a password is asked for before the
						// protection dialog opens.
						if(props.getProtectionLevel() > JobProperties.SECURE_NONE) {
							String pswd = props.getProtectionPassword();
							if(pswdDlg == null) {
								pswdDlg = new PasswordDialog(MasterController.this, mainFrame);
							}
							pswdDlg.show();
							String enteredPswd = pswdDlg.getEnteredPassword();					
							// The protection dialog is skipped and an invalid-password error shown
							// when a stored password exists and differs from the entered one.
							if(pswd != null && !pswd.equals(enteredPswd)){
								permission = false;
							}
						}
						if(permission){
							if(protectDlg == null) {
								protectDlg = new ProtectJobDialog(MasterController.this, mainFrame);
							}
							protectDlg.show(props);
							// protectDlg.show may change the level on props; above
							// SECURE_READ_ONLY the property table is made non-editable, otherwise
							// editable, and setDisable is called only when the state has to
							// change.
							if (props.getProtectionLevel() > JobProperties.SECURE_READ_ONLY) {
								if(!mainPanel.getPropsInfo().getPropTable().isDisable()) {
									mainPanel.getPropsInfo().getPropTable().setDisable(true);
								} 
							}
							else {
								if(mainPanel.getPropsInfo().getPropTable().isDisable()) {
									mainPanel.getPropsInfo().getPropTable().setDisable(false);
								} 
							}
						}
						else {
							JOptionPane.showMessageDialog(mainFrame
								,Resources.get(RES_PREFIX + "invalidPassword") 
								,Resources.get(RES_PREFIX + "jobProtection")
								,JOptionPane.ERROR_MESSAGE
							);
						}
						// Whether or not the dialog was shown, the action's "protected" value and
						// the tree node's protected status follow the job's resulting level.
						if(props.getProtectionLevel() > JobProperties.SECURE_NONE){
							protect.putValue("protected", Boolean.TRUE);
							menuItemNode.setStatus(ModelItem.STATUS_PROTECTED);
						}
						else {
							protect.putValue("protected", Boolean.FALSE);
							menuItemNode.removeStatus(ModelItem.STATUS_PROTECTED);
						}
					}
				}
			},
			null,
			"protect_job_cmd",
			"menuFileProtectJob",
			"menuFileProtectJobMnemonic",
			false,
			null
		);
		duplicate = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					// Duplicate picks a type word, asks for confirmation with the same message
					// layout as delete, then clones the object.
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					if(menuItemNode != null) {
						String param = null;
						JID id = menuItemNode.getId();
						switch(menuItemNode.getType()) {
							case ModelItem.TYPE_QUEUE : {
								param = Resources.get (RES_PREFIX + "queue_param");
								break;
							}
							case ModelItem.TYPE_AGENT : {
								param = Resources.get (RES_PREFIX + "agent_param");
								break;
							}
							case ModelItem.TYPE_CALENDAR : {
								param = Resources.get (RES_PREFIX + "calendar_param");
								break;
							}
							case ModelItem.TYPE_FOLDER : {
								param = Resources.get (RES_PREFIX + "folder_param");
								break;
							}
							case ModelItem.TYPE_JOB : {
								param = Resources.get (RES_PREFIX + "job_param");
								break;
							}
							case ModelItem.TYPE_INTERFACE : {
								param = Resources.get (RES_PREFIX + "interface_param");
								break;
							}
							case ModelItem.TYPE_PROFILE : {
								param = Resources.get (RES_PREFIX + "profile_param");
								break;
							}
							case ModelItem.TYPE_TEMPLATE : {
								param = Resources.get (RES_PREFIX + "template_param");
								break;
							}
						}
						String name = menuItemNode.getName();
						// The message is wrapped at width 300 and followed by the confirm2 line,
						// as in delete.
						String message = ControlUtil.breakMessage(Resources.get(RES_PREFIX + "confirmdup", new String[] {param, name}), 300, new JOptionPane());
						String message2 = message + System.getProperty("line.separator") + Resources.get(RES_PREFIX + "confirm2");
						int decision = CustomOptionPane.showConfirmDialog(	mainFrame
										,message2
										,Resources.get(RES_PREFIX + "confirm_title")
										,JOptionPane.YES_NO_OPTION
						);
						if(decision == JOptionPane.YES_OPTION) {
								// The copy is named from the duplicatePrefix resource, a space and
								// the original name; with a prefix of "Copy of" and a queue named
								// "Nightly", the copy is "Copy of Nightly".
								switch(menuItemNode.getType()) {
									case ModelItem.TYPE_QUEUE : {
											JobQueue q = queueSet.get(id);                            
											if(q != null) {
												// A null lookup result skips the copy for queues,
												// agents, calendars, folders, interfaces, profiles
												// and reports.
												JobQueue c = (JobQueue)q.clone();
												c.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												queueSet.add(c);
											}
											break;
									}
									case ModelItem.TYPE_AGENT : {
											JobAgent agent = agentSet.get(id);                            
											if(agent != null) {
												JobAgent c = (JobAgent)agent.clone();
												c.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												agentSet.add(c);
											}
											break;
									}
									case ModelItem.TYPE_CALENDAR : {
											JobCalendar calendar = calendarSet.get(id);                            
											if(calendar != null) {
												JobCalendar c = (JobCalendar)calendar.clone();
												c.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												calendarSet.addJobCalendar(c);
											}												
											break;
									}
									case ModelItem.TYPE_FOLDER : {
											Folder folder = jobDb.getFolder(id);                           
											if(folder != null) {
												Folder f = (Folder)folder.clone();
												f.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												jobDb.createFolder(f);
											}
											break;
									}
									case ModelItem.TYPE_JOB : {
											// Only jobs at SECURE_NONE are cloned; a protected job
											// gets a warning naming it.
											JobProperties job = jobDb.getJob(id);
											if(job.getProtectionLevel() == JobProperties.SECURE_NONE) {
												JobProperties j = (JobProperties)job.clone();
												j.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												jobDb.createJob(j);
												if(monitorDlg != null && monitorDlg.isVisible()){
													monitorDlg.refresh();
												}
											}
											else {
                                               CustomOptionPane.showMessageDialog( mainFrame
                                                   ,Resources.get(RES_PREFIX + "duplicateError")
                                                   ,menuItemNode.getName()
                                                   ,JOptionPane.WARNING_MESSAGE
					                           );
											}
											break;
									}
									case ModelItem.TYPE_INTERFACE : {
											DbInterface dbInterface = business.getDbProfileManager().getInterface(id);                                         
											if(dbInterface != null) {
												DbInterface c = (DbInterface)dbInterface.clone();
												c.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												business.getDbProfileManager().addInterface(c);
											}
											break;
									}
									case ModelItem.TYPE_PROFILE : {
											DbProfile profile = business.getDbProfileManager().getProfile(id);                                         
											if(profile != null) {
												DbProfile c = (DbProfile)profile.clone();
												c.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
												// The copy is added under the selected profile's
												// parent id, which is the interface holding the
												// original.
												business.getDbProfileManager().addProfile(menuItemNode.getParentId(), c);
											}
											break;
						            }
									case 20 : {
										Report report = reportSet.get(id);                            
										if(report != null) {
											// Reports are copied through reportSet.clone rather
											// than the object's own clone.
											Report c = reportSet.clone(report);
											c.setName(Resources.get(RES_PREFIX + "duplicatePrefix") + " " + name);
											reportSet.add(c);
										}
										break;
									}
								}
							
						}
					}
				}
			},
			null,
			"duplicate_cmd",
			"menuFileDuplicate",
			"menuFileDuplicateMnemonic",
			false,
			null
		);
		save = registerAction(
            new SchedAction(){
                public void actionPerformedImpl(ActionEvent ae) throws SchedException {
                    try {
                        // Save errors other than I/O show the exception's message; I/O errors show
                        // the generic I/O text.
                        jobDb.save();
                    } 
                    catch (SchedException e) {
                        if (e.getCode() != SchedException.INPUT_OUTPUT_ERROR) {
                            showCannotSaveDbError(e);
                        }
                        else {
                            showJobDbIoError();
                        }
                    }
                }
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_MASK),
            "file_save_cmd",
            "menuFileSave",
            "menuFileSaveMnemonic",
            false,
            Resources.createIcon("com/allelia/jscheduler/ui/res/save.gif") //$NON-NLS-1$
        );
		saveAs = registerAction(
			new SchedAction(){
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					URI newLocation = MasterController.this.chooseNewJobDbFile(true);
					if (newLocation != null) {
                        try {
                        	// Choosing the open file just saves in place; comparison is on the
                        	// URIs.
                        	if (jobDb.getLocation().equals(newLocation)) {
                        		log.debug("the same file selected for job database"); //$NON-NLS-1$
    	                        jobDb.save();
                        	}
                        	else {
                        		// For another file the database is written there and the tree root
                        		// is renamed to the new absolute path, with nodeChanged so the
                        		// tree redraws it.
                        		jobDb.saveTo(newLocation);
	                            JobDbTreeModel treeModel = (JobDbTreeModel)getJobDataBaseTree().getTree().getModel();
	                            DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)treeModel.getRoot();
	                            ModelItem rootNodeData = (ModelItem)rootNode.getUserObject();
	                            rootNodeData.setName(new File(newLocation).getAbsolutePath());
	                            treeModel.nodeChanged(rootNode);
                        	}
                        } 
                        catch (SchedException e) {
                            if (e.getCode() != SchedException.INPUT_OUTPUT_ERROR) {
                                showCannotSaveDbError(e);
                            }
                            else {
                                showJobDbIoError();
                            }
                        }
					}				
				}
			},
			null,
			"file_saveas_cmd",
			"menuFileSaveAs",
			"menuFileSaveAsMnemonic",
			false,
			null
		);
		props = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) throws SchedException {
						ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
						// Properties dispatches on the node type; each branch opens the editor for
						// its own kind of object.
						JID id = menuItemNode.getId();
						if(menuItemNode.getType() == ModelItem.TYPE_FOLDER) {
							if (folderDlg == null) {
								folderDlg = new FolderDialog(MasterController.this, mainFrame, true);
							}
							// FolderDialog.edit returns null on cancel, and then nothing is
							// updated.
							Folder folder = folderDlg.edit(jobDb.getFolder(id));
							if (folder != null) {
								jobDb.updateFolder(folder);
							}
						}
						else if(menuItemNode.getType() == ModelItem.TYPE_JOB) {
							if(wizardDlg == null) {
								waitForJobWizard();	        	
							}
							JobProperties jobProperties;
							String jobName = "";
							boolean isProtected = false;
							jobProperties = getJobProperties(menuItemNode);
							if(jobProperties != null) {
								// Jobs above SECURE_READ_ONLY cannot be edited and get an
								// information message instead.
								isProtected = ((jobProperties.getProtectionLevel() > JobProperties.SECURE_READ_ONLY) ? true : false);
								jobName = jobProperties.getName();
							}
							if (!isProtected) {
	                           // The wizard edits a fresh copy from jobDb.getJob and returns null
	                           // on cancel.
	                           jobProperties = wizardDlg.edit(jobDb.getJob(id));
								if (jobProperties != null) {
									jobDb.updateJob(jobProperties);
								}
							}
							else {
		                         CustomOptionPane.showMessageDialog(	mainFrame
                                                 ,Resources.get (RES_PREFIX + "protectionError")
                                                 ,jobName
                                                 ,JOptionPane.INFORMATION_MESSAGE
		                         );
							}
						}
						else if(menuItemNode.getType() == ModelItem.TYPE_AGENT) {
							if(agentDlg == null) {
								agentDlg = new AgentPropertiesDialog(MasterController.this, mainFrame);
							}
							// The dialog edits a clone, so the stored agent stays as it was until
							// update succeeds.
							JobAgent agent = (JobAgent)agentSet.get(menuItemNode.getId()).clone();
							agentDlg.setData(agent);
							boolean done = false;
							// A SchedException from update, reported as a duplicate agent, reopens
							// the dialog; the user's input is kept in the same clone.
							while(!done) {
								done = true;
								boolean result = agentDlg.perform();
								if(result) {
									try {
										agentDlg.getData(agent);
										agentSet.update(agent);
									} 
									catch (SchedException e) {
										CustomOptionPane.showMessageDialog(mainFrame
											,Resources.get("Global.agents_duplicate") 
										    ,Resources.get("Global.popup_title")
										    ,JOptionPane.WARNING_MESSAGE
								        );
										done = false;
									}
								}
							}
						}
						else if(menuItemNode.getType() == ModelItem.TYPE_CALENDAR) {
							if(calendarDlg == null) {
								calendarDlg = new CalendarDialog(MasterController.this, mainFrame);
							}
							// Same clone-and-retry pattern as for agents, with updateCalendar and
							// a duplicate-calendar warning.
							JobCalendar calendar = (JobCalendar)calendarSet.get(menuItemNode.getId()).clone();
							calendarDlg.setCalendar(calendar);
							boolean done = false;
							while(!done) {
								done = true;
								calendarDlg.edit();
								if(calendarDlg.isModified()) {
									try {
										calendarSet.updateCalendar(calendar);		
									}
									catch(SchedException e) {
										CustomOptionPane.showMessageDialog(mainFrame
                                             ,Resources.get("Global.calendars_duplicate") 
                                             ,Resources.get("Global.popup_title")
                                             ,JOptionPane.WARNING_MESSAGE
								        );
										done = false;
									}
								}
							}
						}
						else if(menuItemNode.getType() == 20) {
							if (reportPropDlg == null) {
								reportPropDlg = new ReportPropertiesDialog(MasterController.this, mainFrame);
							}
							
							// The report is cloned through reportSet and the clone gets the new
							// modification stamp before update.
							Report report = reportSet.get(menuItemNode.getId());							
							Report reportClone = reportSet.clone(report);
							
							reportPropDlg.setReport(reportClone);
							
							boolean done = false;
							while (!done) {
								done = true;
								reportPropDlg.edit();
								
								if (reportPropDlg.isModified()) {
									try {
										reportClone.setModifiedTime(new Date());
										reportClone.setModifiedBy(System.getProperty("user.name"));
										reportSet.update(reportClone);
									} 
									catch (SchedException e) {
										CustomOptionPane.showMessageDialog(mainFrame
			                                    ,e.getMessage()
			                                    ,Resources.get("Global.popup_title") //$NON-NLS-1$
			                                    ,JOptionPane.WARNING_MESSAGE
									    );
										done = false;
									}
								}
							}
						}
						else if(menuItemNode.getType() == ModelItem.TYPE_INTERFACE 
								|| menuItemNode.getType() == ModelItem.TYPE_INTERFACE_ODBC) {
							if(dbInterfacePropertiesDialog == null) {
								dbInterfacePropertiesDialog = new DbInterfacePropertiesDialog(MasterController.this, mainFrame);		        
							}
							// The interface object is edited in place by the dialog and then
							// passed to updateInterface.
							DbInterface dbInterface = business.getDbProfileManager().getInterface(menuItemNode.getId());						
							dbInterfacePropertiesDialog.editInterface(dbInterface);
							business.getDbProfileManager().updateInterface(dbInterface);
						}
						else if(menuItemNode.getType() == ModelItem.TYPE_PROFILE) {
							if(dbProfilePropertiesDialog == null) {
								dbProfilePropertiesDialog = new DbProfilePropertiesDialog(MasterController.this, mainFrame);				        
							}
							// For a profile node the owning interface is found through
							// getProfilesInterface.
							DbProfile dbProfile = business.getDbProfileManager().getProfile(menuItemNode.getId());
							DbInterface dbInterface;
							if((menuItemNode.getType() == ModelItem.TYPE_INTERFACE_ODBC) || (menuItemNode.getType() == ModelItem.TYPE_INTERFACE)) { 
								dbInterface = business.getDbProfileManager().getInterface(menuItemNode.getId());
							}
							else {
								dbInterface = business.getDbProfileManager().getProfilesInterface(menuItemNode.getId());
							}
							dbProfilePropertiesDialog.editProfile(dbInterface, dbProfile);
							business.getDbProfileManager().updateProfile(dbProfile);
						}
						else if(menuItemNode.getType() == ModelItem.TYPE_QUEUE) {
		                    if(queueDlg == null) {
		                        queueDlg = new QueueDialog(MasterController.this, mainFrame);
		                    }
		                    boolean done = false;
		                    // The dialog is opened with the queue's current values; on a
		                    // SchedException its message is shown and the dialog reopens.
		                    JobQueue q = queueSet.get(menuItemNode.getId());
		                    while(!done) {
		                        done = true;
								if(queueDlg.edit(
	                                    false
	                                    ,q.getName()
	                                    ,q.getSize()
	                                    ,q.getMaxDiskSize()
	                                    ,q.getCapacityAlert()
	                                    ,q.getEmailSender()
	                                    ,q.getPasswordWithEncryption()
	                                    ,q.getAlertRecipient()
	                            ))									
	                            {
		                            try {
		                                // The queue is renamed first, so it already carries the
		                                // dialog's name when modify receives that name together
		                                // with the other settings.
		                                if(!q.getName().equals(queueDlg.getQueueName())) {
		                                    q.modifyName(queueDlg.getQueueName());
		                                }
		                                queueSet.modify(
		                                    queueDlg.getQueueName()
		                                    ,queueDlg.getQueueMaxJobs()
		                                    ,queueDlg.getQueueMaxSize()
		                                    ,queueDlg.getQueueNearCapacityAlert()
		                                    ,queueDlg.getAlertEmailSender()
		                                    ,queueDlg.getAlertEmailPassword()
		                                    ,queueDlg.getAlertEmailRecipients()
		                                );
		                            }
		                            catch(SchedException e) {
		                                CustomOptionPane.showMessageDialog(mainFrame
		                                    ,e.getMessage()
		                                    ,Resources.get("Global.popup_title") //$NON-NLS-1$
		                                    ,JOptionPane.WARNING_MESSAGE
		                                );
		                                done = false;
		                            }
		                        }
		                    }
						}
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0),
				"view_props_cmd",
				"menuFileProperties",
				"menuFilePropertiesMnemonic",
				true,
				Resources.createIcon("com/allelia/jscheduler/ui/res/property.gif") //$NON-NLS-1$
			);
		rename = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// Starts in-place editing on the selected tree node; the tree view handles the
					// rest of the rename.
					mainPanel.getTreeView().startNodeEdit();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0),
			"rename_cmd",
			"menuFileRename",
			"menuFileRenameMnemonic",
			false,
			null
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// Find has no selection needs, so it only shows the shared dialog.
					if(findDlg == null) {
						findDlg = new FindDialog(MasterController.this, mainFrame);					
					}
					findDlg.show();
				}
			},
			KeyStroke.getKeyStroke (KeyEvent.VK_F, KeyEvent.CTRL_MASK),
			"find_cmd",
			"menuFileFind",
			"menuFileFindMnemonic",
			true,
			Resources.createIcon("com/allelia/jscheduler/ui/res/find.gif") //$NON-NLS-1$
		);
		runNow = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					// For jobs, run now is offered only below SECURE_FULL_PROTECTED; more
					// protected jobs get an information message.
					if(menuItemNode.getType() == ModelItem.TYPE_JOB) {
						JobProperties props;
						JID id = menuItemNode.getId();
						props = jobDb.getJob(id);
						if(props.getProtectionLevel() < JobProperties.SECURE_FULL_PROTECTED) {
							String[] options = new String[] 
							{
									Resources.get (RES_PREFIX + "testMode"),
									Resources.get (RES_PREFIX + "normal"),
									Resources.get ("Global.cancel")
							};
							// Options are test mode, normal and cancel, with normal preselected.
							int option = JOptionPane.showOptionDialog(mainFrame
								,Resources.get (RES_PREFIX + "runNowDialog")
								,Resources.get (RES_PREFIX + "runNowTitle")
								,JOptionPane.YES_NO_CANCEL_OPTION
								,JOptionPane.QUESTION_MESSAGE
								,null
								,options
								,options[1]
							);
		                    // The result is an index into options: 0 runs the job at once through
		                    // jobExecutor in RUN_NOW_MODE, 1 puts it on its own queue, and cancel
		                    // (2) or closing the dialog (-1) does nothing.
		                    switch(option) {
			                    case 0 : {
			                        jobExecutor.execute(null, null, null, props, JobExecutor.RUN_NOW_MODE, null);
			                        break;
			                    }
			                    case 1 : {
			                        // The job is queued as a one-element list on the queue named
			                        // by its queue id.
			                        queueSet.get(props.getQueueId()).put(Collections.singletonList(props), null);
			                        break;
			                    }
		                    }
						}
						else {
	                        CustomOptionPane.showMessageDialog(mainFrame
                                ,Resources.get(RES_PREFIX + "executionError")
                                ,props.getName()
                                ,JOptionPane.INFORMATION_MESSAGE
				            );
						}
						mainFrame.repaint();
					} else if (menuItemNode.getType() == 20) {
					    JID id = menuItemNode.getId();
					    
					    try {
				        	reportSet.run(id, ctrl);
				        } 
				        catch (Exception e) {
				            String message = e.getMessage(); 
				            CustomOptionPane.showMessageDialog(mainFrame
		                            ,message
		                            ,Resources.get("Global.popup_title") //$NON-NLS-1$
		                            ,JOptionPane.ERROR_MESSAGE
		                );
					    }
				    }
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK),
			"run_now_cmd",
			"menuFileRunNow",
			"menuFileRunNowMnemonic",
			false,
			Resources.createIcon ("com/allelia/jscheduler/ui/res/runnow.gif") //$NON-NLS-1$
		);
		editScript = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					if(menuItemNode != null) {
						// Edit is offered for SQL and script jobs not above SECURE_READ_ONLY, and
						// for templates.
						if(menuItemNode.getType() == ModelItem.TYPE_JOB) {
							JobProperties props = getJobProperties(menuItemNode);
							if (props != null) {
								// Jobs above SECURE_READ_ONLY get a protection message; other job
								// types are silently ignored.
								boolean isProtected = ((props.getProtectionLevel() > JobProperties.SECURE_READ_ONLY) ? true : false);
								if (!isProtected) {
									if (props.getType() == JobProperties.TYPE_SQL || props.getType() == JobProperties.TYPE_SCRIPT) {
										if(editorDialog == null) {
											editorDialog = new SimpleEditorDialog(MasterController.this, mainFrame);            	
										}
										// An editor that is already visible keeps whatever job or
										// template it holds; setEditingJob runs only on a hidden
										// editor.
										if(!editorDialog.isVisible()) {
											editorDialog.setEditingJob((BusinessInternal) business, props);
										}
										editorDialog.perform();
										// The job object is written back to the job database after
										// perform returns.
										jobDb.updateJob(props);
									}
								}
	                            else {
	                                CustomOptionPane.showMessageDialog(mainFrame
	                                    ,Resources.get(RES_PREFIX + "protectionError")
                                        ,props.getName() 
	                                    ,JOptionPane.INFORMATION_MESSAGE
		                            );
	                            }
							}
						} 
						else if(menuItemNode.getType() == ModelItem.TYPE_TEMPLATE) {
						    // Templates open in the same editor; nothing is written to the job
						    // database for them.
						    JobTemplate template = getBusiness().getJobTemplateSet().getJobTemplate(menuItemNode.getId());
						    
						    if(template != null) {
	                            if(editorDialog == null) {
	                                editorDialog = new SimpleEditorDialog(MasterController.this, mainFrame);                
	                            }
	                            if(!editorDialog.isVisible()) {
	                                editorDialog.setEditingTemplate((BusinessInternal) business, template);
	                            }
	                            editorDialog.perform();
						    }
						}
					}
				}
            },
            KeyStroke.getKeyStroke(KeyEvent.VK_E,KeyEvent.CTRL_MASK),
            "edit_cmd",
            "menuFileEditScript",
            "menuFileEditScriptMnemonic",
            false,
            Resources.createIcon("com/allelia/jscheduler/ui/res/edit.gif") //$NON-NLS-1$
		);
		editScriptFromWizard = registerAction(
			new SchedAction(){
				public void actionPerformedImpl(ActionEvent ae) {
					// Edits the job the wizard is working on, in a separate editor whose parent is
					// the wizard dialog; no jobDb update happens here.
					JobProperties props = wizardDlg.getEditingJob();
					if(editorDialogForWizard == null) {
						editorDialogForWizard = new SimpleEditorDialog(MasterController.this, wizardDlg);            	
					}
					if(!editorDialogForWizard.isVisible()) {
						editorDialogForWizard.setEditingJob((BusinessInternal) business, props);
					}
					editorDialogForWizard.perform();
				}
			},
			null,
			"edit_from_wizard_cmd",
			null,
			null,
			true,
			null
		);
		debugScript = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
					if(menuItemNode != null) {
						JobProperties props = getJobProperties(menuItemNode);
						if (props != null) {
							// Debugging needs a script job below SECURE_FULL_PROTECTED; other job
							// types are ignored and fully protected jobs get an error.
							if(props.getProtectionLevel() < JobProperties.SECURE_FULL_PROTECTED) {
								if(props.getType() == JobProperties.TYPE_SCRIPT) {
									if(props.getScriptType() == JobProperties.STYPE_JALSCRIPT) {
										// For JAL scripts the macro parameters are substituted
										// with a JID of 0, the result is passed through
										// StringUtil.encryptTextString and written to a work file,
										// and jal.exe is started with /DECRYPT to read it.
										String jalFolder = System.getProperty("user.dir") + File.separator + "JAL";
										String script = ((BusinessInternal) business).getMacroParamParser().substituteParams(props.getText(), props, new JID(0L));
										// The work file sits under Queue in the working directory
										// and is named after the job id; a job with id 42 gives
										// Queue/42.debug.tmp.
										String workFile = System.getProperty("user.dir") + File.separator + "Queue" + File.separator + props.getId() + ".debug.tmp";
										log.debug("Saving work file " + workFile);
										try {
											DataOutputStream tmpScriptStream;
											tmpScriptStream = new DataOutputStream(new FileOutputStream(workFile));
											try {
												// The stream is closed in finally, so a failed write
												// still releases the file.
												tmpScriptStream.write(StringUtil.encryptTextString(script).getBytes());
											} 
											finally {
												tmpScriptStream.close();
											}
											log.debug("Work file saved");
										} 
										catch (IOException ex) {
											CustomOptionPane.showMessageDialog(mainFrame
												,ex.getMessage() 
												,Resources.get("Global.popup_title")
												,JOptionPane.WARNING_MESSAGE
									        );
											return;
										}										
										// A failed write is reported and jal.exe is not started.
										// Argument order: flags, job id, job name, "N" when the
										// job is not logged (else "Y"), "Y" when execution errors
										// are ignored (else "N"), then the work file.
										String[] CMDHEADER_STR = new String[] {
												jalFolder + File.separator + "jal.exe", "/NOBANNER", "/DECRYPT",
												"/JALDEBUGGER", 
												props.getId().toString(), 
												props.getName(),
												props.isDoNotLog() ? "N" : "Y",
												props.isIgnoreExecutionErrors() ? "Y" : "N",
												workFile
										};
										try {
											RunnerUtils.runProcess(CMDHEADER_STR, null, new File(jalFolder));
										} 
										catch (IOException e) {
											CustomOptionPane.showMessageDialog(mainFrame
												,e.getMessage() 
												,Resources.get("Global.popup_title")
												,JOptionPane.WARNING_MESSAGE
									        );
										}
									}
									else if(props.getScriptType() == JobProperties.STYPE_VBSCRIPT) {
										// VBScript and JavaScript jobs go to the matching runner's
										// debugScript; their failures are only logged at debug
										// level, with no dialog.
										if(vbDebugger == null) {
											vbDebugger = new VBScriptRunner(business);
										}
										try {
											String script = ((BusinessInternal) business).getMacroParamParser().substituteParams(props.getText(), props, new JID(0L));
											vbDebugger.debugScript(MasterController.this, mainFrame, props.getId(), props.getName(), script);
										} 
										catch(Exception e){
											log.debug(e);
										}										
									}
									else if(props.getScriptType() == JobProperties.STYPE_JAVASCRIPT) {
										if(jsDebugger == null) {
											jsDebugger = new JavaScriptRunner(business);
										}
										try {
											String script = ((BusinessInternal) business).getMacroParamParser().substituteParams(props.getText(), props, new JID(0L));
											jsDebugger.debugScript(MasterController.this, mainFrame, props.getId(), props.getName(), script);
										} 
										catch(Exception e){
											log.debug(e);
										}										
									}
									else {
		                                CustomOptionPane.showMessageDialog(mainFrame
		                                    ,Resources.get("Debugger.OtherScriptWarning")
		                                    ,Resources.get("Global.popup_title")
		                                    ,JOptionPane.WARNING_MESSAGE
				                        );
									}
								}
							}
                            else {
                                CustomOptionPane.showMessageDialog(mainFrame
                                    ,Resources.get(RES_PREFIX + "debuggerError")
  	                                ,props.getName() 
                                    ,JOptionPane.ERROR_MESSAGE
		                        );
                            }
						}
					}
				}
            },
            KeyStroke.getKeyStroke (KeyEvent.VK_D, KeyEvent.CTRL_MASK),
            "debug_cmd",
            "menuFileDebugScript",
            "menuFileDebugScriptMnemonic",
            false,
            Resources.createIcon("com/allelia/jscheduler/ui/res/debug.gif") //$NON-NLS-1$
		);
		registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						// One ObjectManagerDialog serves both this command in JOB_MODE and the
						// next one in PREFS_MODE.
						if(objManagerDlg == null) {
							objManagerDlg = new ObjectManagerDialog(MasterController.this, mainFrame);					
						}
						objManagerDlg.perform(ObjectManagerDialog.JOB_MODE);
					}
				},
				null,
				"tools_db_manager",
				"menuToolsDbManager",
				"menuToolsDbManagerMnemonic",
				true,
				null
			);
		registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						if(objManagerDlg == null) {
							objManagerDlg = new ObjectManagerDialog(MasterController.this, mainFrame);					
						}
						objManagerDlg.perform(ObjectManagerDialog.PREFS_MODE);
					}
				},
				null,
				"tools_prefs_manager",
				"menuToolsPrefsManager",
				"menuToolsPrefsManagerMnemonic",
				true,
				null
			);
		crossImport = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						if(crossImportDlg == null) {
							crossImportDlg = new CrossImportDialog(MasterController.this, mainFrame);					
						}
						crossImportDlg.show();
					}
				},
				null,
				"tools_cross_import",
				"menuToolsCrossImport",
				"menuToolsCrossImportMnemonic",
				false,
				null
			);
		jalLibraryExport = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						// libraryFileName starts as library.jal; if choosing the file throws, the
						// exception is swallowed and that relative name is passed to jal.exe,
						// whose working directory is the JAL folder.
						String jalFolder = System.getProperty("user.dir") + File.separator + "JAL";
						String libraryFileName = "library.jal";
						try {
							// If the chooser is cancelled or the overwrite prompt rejects the
							// file, chooseExportFile returns null and nothing is exported.
							URI newLocation = MasterController.this.chooseExportFile();
							if (newLocation == null) {
								return;
							}
							libraryFileName = (new File(newLocation)).getAbsolutePath();
			                // .jal is appended when missing, compared case-insensitively: out/lib
			                // becomes out/lib.jal, while out/LIB.JAL stays as is.
			                if(!libraryFileName.toLowerCase().endsWith(".jal")) {
			                    libraryFileName += ".jal"; //$NON-NLS-1$
			                }
						} 
						catch (Exception e) {
						}
						// jal.exe is asked to export its library to the chosen file; a launch
						// failure is shown as a warning.
						String[] CMDHEADER_STR = new String[] {
								jalFolder + File.separator + "jal.exe", "/LIBRARY", "/EXPORT", 
								libraryFileName
						};
						try {
							RunnerUtils.runProcess(CMDHEADER_STR, null, new File(jalFolder));
						} 
						catch (IOException e) {
							CustomOptionPane.showMessageDialog(mainFrame
								,e.getMessage() 
								,Resources.get("Global.popup_title")
								,JOptionPane.WARNING_MESSAGE
					        );
						}
					}
				},
				null,
				"tools_jal_library_export",
				"menuToolsExportJALLibrary",
				"menuToolsExportJALLibraryMnemonic",
				false,
				null
			);
		
		jal2js = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						try {
							// All the work runs in a later event-queue task; the outer catch only
							// sees failures of scheduling it.
							SwingUtilities.invokeLater(new Runnable() {
								public void run() {
									// On Windows the JAL library is exported to library.jal first,
									// and a failure to start jal.exe stops the conversion.
									if(BrowserControl.isWindowsPlatform()) {
										String jalFolder = System.getProperty("user.dir") + File.separator + "JAL";
										String[] CMDHEADER_STR = new String[] {
												jalFolder + File.separator + "jal.exe", "/LIBRARY", "/EXPORT", 
												"library.jal"
										};
										try {
											RunnerUtils.runProcess(CMDHEADER_STR, null, new File(jalFolder));
										} 
										catch (IOException e) {
											CustomOptionPane.showMessageDialog(mainFrame
												,e.getMessage() 
												,Resources.get("Global.popup_title")
												,JOptionPane.WARNING_MESSAGE
									        );
											return;
										}									
									}
									try {
										// The selection is read when the task runs, not when the
										// command was triggered.
										ModelItem menuItemNode = (ModelItem)treeSelectionChanged.getValue("node");
										if(menuItemNode != null) {
											boolean success = true;
											JID id = menuItemNode.getId();
											switch(menuItemNode.getType()) {											
												case ModelItem.TYPE_FOLDER : {
													// Folder conversion asks once, then converts each
													// unprotected JAL-script job without per-job
													// prompts, counting conversions in replaced.
													int replaced = 0;
													Folder folder = jobDb.getFolder(id);
				                                    int decision = CustomOptionPane.showConfirmDialog(	mainFrame
				                                        ,Resources.get(RES_PREFIX + "jal2js_confirm_folder_convert"
				                                            ,folder.getName()
				                                         ) 
				                                        ,Resources.get("Global.popup_title")
				                                        ,JOptionPane.YES_NO_OPTION
				                                    );
				                                    if(decision == JOptionPane.YES_OPTION) {
				    									SchedIterator iter = jobDb.getJobsByFolder(id);
				    									// The loop stops as soon as convertJob returns
				    									// false, which happens when the user answers NO
				    									// after a failed job.
				    									while(success && iter.hasNext()) {
				    										JobProperties job = (JobProperties)iter.next();
				    										if(job.getProtectionLevel() == JobProperties.SECURE_NONE) {
				    											if(job.getScriptType() == JobProperties.STYPE_JALSCRIPT) {
				        											success = convertJob(job.getId(), false);
				        											if(success && lastJobConverted) {
				        												replaced++;
				        											}
				    											}
				    										}
				    									}
				                                        // replaced counts the jobs that convertJob actually
				                                        // converted. Any count other than one shows the plural
				                                        // message with the count, e.g. 3 gives
				                                        // jal2js_converted_many with 3. Exactly 1 shows the
				                                        // single-job message.
				                                        if(replaced != 1){ 
				                                            CustomOptionPane.showMessageDialog(mainFrame
				                                                ,Resources.get(RES_PREFIX + "jal2js_converted_many", Integer.valueOf(replaced))
				                                                ,Resources.get("Global.popup_title")
				                                                ,JOptionPane.INFORMATION_MESSAGE
				                                            );
				                                        }
				                                        else {
				                                            CustomOptionPane.showMessageDialog(mainFrame
				                                                ,Resources.get(RES_PREFIX + "jal2js_converted1")
				                                                ,Resources.get("Global.popup_title")
				                                                ,JOptionPane.INFORMATION_MESSAGE
				                                            );
				                                        }
				                                    }
													break;
												}
												case ModelItem.TYPE_JOB : {
													// A single job is converted only when it is
													// unprotected and a JAL script; with true,
													// convertJob shows its own success message.
													JobProperties job = jobDb.getJob(id);
													if(job.getProtectionLevel() == JobProperties.SECURE_NONE && job.getScriptType() == JobProperties.STYPE_JALSCRIPT) {
	                                                    int decision = CustomOptionPane.showConfirmDialog(	mainFrame
	                                                        ,Resources.get(RES_PREFIX + "jal2js_confirm_convert"
	                                                            ,job.getName()
	                                                         ) 
	                                                        ,Resources.get("Global.popup_title")
	                                                        ,JOptionPane.YES_NO_OPTION
	                                                    );
	                                                    if(decision == JOptionPane.YES_OPTION) {
	                                                        convertJob(id, true);
	                                                    }
													}
													else {
				                                        CustomOptionPane.showMessageDialog(	mainFrame
				                                            ,Resources.get(RES_PREFIX + "jal2js_convert_wrongtype"
				                                                ,job.getName()
				                                             ) 
				                                            ,Resources.get("Global.popup_title")
				                                            ,JOptionPane.WARNING_MESSAGE
				                                        );
													}
													break;
												}
												// Other node types get the wrong-type warning
												// without a job name.
												default : {
			                                        CustomOptionPane.showMessageDialog(	mainFrame
			                                            ,Resources.get(RES_PREFIX + "jal2js_convert_wrongtype")
			                                            ,Resources.get("Global.popup_title")
			                                            ,JOptionPane.WARNING_MESSAGE
			                                        );
			                                    }
				                            }											
										}
									} 
									catch (Exception e) {
				                        CustomOptionPane.showMessageDialog(mainFrame
				                            ,Resources.get(RES_PREFIX + "jal2js_conversion_error", e.getMessage())
				                            ,Resources.get("Global.popup_title") //$NON-NLS-1$
				                            ,JOptionPane.WARNING_MESSAGE
				                        );
									}
								}
							});
						} 
						catch (Exception e) {
	                        // Only reached if scheduling the task itself throws; errors inside the
	                        // task are handled there.
	                        CustomOptionPane.showMessageDialog(mainFrame
	                            ,e.getMessage()
	                            ,Resources.get("Global.popup_title") //$NON-NLS-1$
	                            ,JOptionPane.WARNING_MESSAGE
	                        );
						}
					}
				},
				null,
				"tools_jal_2_js",
				"menuToolsJAL2JS",
				"menuToolsJAL2JSMnemonic",
				false,
				null
			);
		
		jalLibrary = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						// Starts jal.exe with /LIBRARY from the JAL folder under the working
						// directory; a launch failure is shown as a warning.
						String jalFolder = System.getProperty("user.dir") + File.separator + "JAL";
						String[] CMDHEADER_STR = new String[] {
								jalFolder + File.separator + "jal.exe", "/LIBRARY"
						};
						try {
							RunnerUtils.runProcess(CMDHEADER_STR, null, new File(jalFolder));
						} 
						catch (IOException e) {
							CustomOptionPane.showMessageDialog(mainFrame
								,e.getMessage() 
								,Resources.get("Global.popup_title")
								,JOptionPane.WARNING_MESSAGE
					        );
						}
					}
				},
				null,
				"tools_jal_library",
				"menuToolsEditJALLibrary",
				"menuToolsEditJALLibraryMnemonic",
				false,
				null
			);
		registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						// Runs on the calling thread and prints the job tree on the shared printer
						// job's default page, with the wait cursor up meanwhile.
						final String PREFIX = "PrintJobListAction(...) : ";
						mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));									
						PrinterJob pj = sharedPrinterJob();
						pj.setJobName("Job List"); //$NON-NLS-1$
						PageFormat format = pj.defaultPage();
						// The tree component itself is the Printable.
						pj.setPrintable(mainPanel.getTreeView().getTree(), format);
						try {
							pj.print();
						} 
						catch (PrinterException e) {
							log.error(PREFIX , e);
						}
						mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));									
					}
				},
				null,
				"print_job_list",
				"PrintJobListMenuItem",
				"PrintJobListMenuItemMnemonic",
				true,
				null
			);
		printProps = registerAction(
				new SchedAction(){
					public void actionPerformedImpl(ActionEvent ae) {
						// Printing runs on a new thread so the event thread stays free; the cursor
						// is set from that thread before and after.
						Thread thread = new Thread() {
							public void run() {
								final String PREFIX = "PrintPropertiesAction(...) : ";
								mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));									
								PrinterJob pj = sharedPrinterJob();
								pj.setJobName("Job Properties " + mainPanel.getPropsInfo().getName());
								PageFormat format = pj.defaultPage();
								pj.setPrintable(mainPanel.getPropsInfo().getPropTable(), format);
								try {
									pj.print();
								} 
								catch (PrinterException e) {
									log.error(PREFIX, e);
								}
								mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));									
							}
						};
						thread.start();
					}
				},
				KeyStroke.getKeyStroke(KeyEvent.VK_P, KeyEvent.CTRL_MASK),
				"print_job_properties",
				"menuFilePrintJobProperties",
				"menuFilePrintJobPropertiesMnemonic",
				false,
				Resources.createIcon("com/allelia/jscheduler/ui/res/print.gif") //$NON-NLS-1$
			);
		registerAction(
				new SchedAction(){
					public void actionPerformedImpl(ActionEvent ae) {
						// The log viewer is created here on the event thread if it has not been
						// opened yet, and its table is what gets printed.
						if(logViewerDlg == null) {
							logViewerDlg = new LogViewerDialog(MasterController.this, mainFrame);
						}
						// The dialog is made on the event thread first, so the printing thread can
						// read its table.
						Thread thread = new Thread() {
							public void run() {
								final String PREFIX = "PrintLogAction(...) : ";
								mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));									
								// The log viewer's table is what gets printed.
								PrinterJob pj = sharedPrinterJob();
								pj.setJobName("Job Log"); //$NON-NLS-1$
								PageFormat format = pj.defaultPage();
								// The log table is printed in landscape on the shared job's
								// default page.
								format.setOrientation(PageFormat.LANDSCAPE);
								pj.setPrintable(logViewerDlg.getLogTable(), format);
								try {
									pj.print();
								} 
								catch (PrinterException e) {
									log.error(PREFIX, e);
								}
								mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));									
							}
						};
						thread.start();
					}
				},
				null,
				"print_job_log",
				"PrintLogMenuItem",
				"PrintLogMenuItemMnemonic",
				true,
				null
			);
		registerAction(
				new SchedAction(){
					public void actionPerformedImpl(ActionEvent ae) {
						// printDialog on the shared printer job lets later print commands use the
						// printer chosen here.
						Thread thread = new Thread() {
							public void run() {
								PrinterJob pj = sharedPrinterJob();
								pj.printDialog();
							}
						};
						thread.start();
					}
				},
				null,
				"print_setup",
				"PrintSetupMenuItem",
				"PrintSetupMenuItemMnemonic",
				true,
				null
			);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// A new queue starts with an empty name, the default size and disk limit, no
					// alert and no e-mail settings.
					if(queueDlg == null) {
						queueDlg = new QueueDialog(MasterController.this, mainFrame);
					}
					// The dialog reopens with the SchedException's message after each failed add,
					// and closes the loop on cancel or success.
					boolean done = false;
					String name = null;
					while(!done) {
						done = true;
						if(queueDlg.edit(true, name, JobQueue.DEFAULT_QUEUE_SIZE, JobQueue.MAX_DISK_SIZE, false, null, null, null)) {
							try {
							    queueSet.add(
                                        queueDlg.getQueueName()
                                        ,queueDlg.getQueueMaxJobs()
                                        ,queueDlg.getQueueMaxSize()
                                        ,queueDlg.getQueueNearCapacityAlert()
                                        ,queueDlg.getAlertEmailSender()
                                        ,queueDlg.getAlertEmailPassword()
                                        ,queueDlg.getAlertEmailRecipients()
                                );
							}
							catch(SchedException e) {
	                            CustomOptionPane.showMessageDialog(mainFrame
		                            ,e.getMessage()
		                            ,Resources.get("Global.popup_title") //$NON-NLS-1$
		                            ,JOptionPane.WARNING_MESSAGE
		                        );
								done = false;
							}
						}
					}
				}
			},
			null,
			"job_queues_cmd",
			"menuToolsJobQueue",
			"menuToolsJobQueueMnemonic",
			true,
			MasterPanel.queueIcon
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// Same retry pattern as for editing agents, but with a new JobAgent and
					// agentSet.add.
					if(agentDlg == null) {
						agentDlg = new AgentPropertiesDialog(MasterController.this, mainFrame);
					}
					boolean done = false;
					// The same JobAgent is kept across retries, so input survives a duplicate-name
					// failure.
					JobAgent agent = new JobAgent();
					agentDlg.setData(agent);
					while(!done) {
						done = true;
						boolean result = agentDlg.perform();
						if(result) {
							try {
								agentDlg.getData(agent);
								agentSet.add(agent);
							} 
							catch (SchedException e) {
								CustomOptionPane.showMessageDialog(mainFrame
									,Resources.get("Global.agents_duplicate") 
								    ,Resources.get("Global.popup_title")
								    ,JOptionPane.WARNING_MESSAGE
						        );
								done = false;
							}
						}
					}
				}
			},
			null,
			"job_agent_cmd",
			"menuToolsRemoteAgent",
			"menuToolsRemoteAgentsMnemonic",
			true,
			MasterPanel.agentIcon
		);
		registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						// Registers db_profiles_cmd; the next registration uses the same command
						// name with other menu keys and an icon.
						if(dbProfilesDialog == null) {
							dbProfilesDialog = new DbProfilesDialog(MasterController.this, mainFrame);					
						}
						dbProfilesDialog.show();
					}
				},
				null,
				"db_profiles_cmd",
				"menuToolsDbProfiles",
				"menuToolsDbProfilesMnemonic",
				true,
				null
			);
		// Second registration of db_profiles_cmd, opening the same shared DbProfilesDialog.
		registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						if(dbProfilesDialog == null) {
							dbProfilesDialog = new DbProfilesDialog(MasterController.this, mainFrame);					
						}
						dbProfilesDialog.show();
					}
				},
				null,
				"db_profiles_cmd",
				"menuToolsDbProfile",
				"menuToolsDbProfileMnemonic",
				true,
				MasterPanel.dbInterfacesRootIcon
			);
		cronImport = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// The cron importer is shown through the shared dialog; import work happens
					// inside it.
					if(cronImporterDialog == null) {
						cronImporterDialog = new CronImporterDialog(MasterController.this, mainFrame);
					}				
					cronImporterDialog.show();
				}
			},
			null,
			"import_cron_action_cmd",
			"menuToolsImportCron",
			"menuToolsImportCronMnemonic",
			false,
			null
		);
		winTasksImport = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
				    // The import runs in a later event-queue task on the UI thread.
				    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            // Off Windows only a cannot-import warning is shown.
                            if(BrowserControl.isWindowsPlatform()) {
                                int decision = CustomOptionPane.showConfirmDialog(mainFrame
                                        ,Resources.get(RES_PREFIX + "wintasks_confirm_import")
                                        ,Resources.get("Global.popup_title")
                                        ,JOptionPane.YES_NO_OPTION
                                 );
                                 if(decision == JOptionPane.YES_OPTION) {
                                     mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                                     try {
                                         new WinTaskJobImporter(business).importJobs(mainFrame);
                                     }
                                     catch(SchedException e) {
                                         String message = e.getMessage();
                                         // When the exception has no message, the
                                         // wintasks_import_error text is filled with the numeric
                                         // error code.
                                         if(message == null) {
                                             message = Resources.get(RES_PREFIX + "wintasks_import_error", Integer.valueOf(e.getCode()));
                                         }
                                         CustomOptionPane.showMessageDialog(mainFrame
                                             ,message
                                             ,Resources.get("Global.popup_title")
                                             ,JOptionPane.WARNING_MESSAGE
                                         );
                                     }
                                     // The cursor is reset after a SchedException as well as after
                                     // a successful import.
                                     mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                                 }
                            }
                            else {
                                CustomOptionPane.showMessageDialog(mainFrame
                                        ,Resources.get(RES_PREFIX + "wintasks_cannot_import")
                                        ,Resources.get("Global.popup_title") //$NON-NLS-1$
                                        ,JOptionPane.WARNING_MESSAGE
                                );
                            }
                        }
				    });
				}
			},
			null,
			"import_wintasks_action_cmd",
			"menuToolsImportWinTasks",
			"menuToolsImportWinTasksMnemonic",
			false,
			null
		);
		jobDbExport = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// The export dialog does the work; this action only shows it.
					if(jobDbExportDialog == null) {
						jobDbExportDialog = new JobDbExportDialog(MasterController.this, mainFrame);
					}				
					jobDbExportDialog.show();
				}
			},
			null,
			"export_db_cmd",
			"menuToolsImportExportJobDb",
			"menuToolsImportExportJobDbMnemonic",
			false,
			null
		);
        // Exit leaves at once when no database is open. Otherwise an open dependency editor must
        // close, then unsaved changes are saved automatically when the option is set, or the user
        // picks Yes (save and exit), No (exit) or Cancel (stay).
        exit = new SchedAction() {
	        public void actionPerformedImpl(ActionEvent ae) throws SchedException {
				try {
		            if (!jobDb.isOpened()) {
						exit();
						return;
					}
					if (!jobDb.isOpened() || checkDependencyDialog()) {
						if (jobDb.hasChanged()) {
							// With automatic saving on, no prompt appears and the database is
							// saved before exiting.
							if(settings.getOptions().isAutomaticallySaveChangesOnExit()) {
								jobDb.save();
								exit();
								return;								
							}
							// YES_NO_CANCEL: YES saves then exits, NO exits without saving, and
							// CANCEL or closing the dialog returns without exiting.
							int option = CustomOptionPane.showConfirmDialog(mainFrame
								,Resources.get("MasterController.dbopenmsg")
								,Resources.get("MasterController.savedbtitle")
								,JOptionPane.YES_NO_CANCEL_OPTION
							);
							if (option == JOptionPane.YES_OPTION) {
								jobDb.save();
								exit();
							}
							else if (option == JOptionPane.NO_OPTION) {
								exit();
							}
							return;
						}
						exit();
					}
				}
				catch (SchedException e) {
				    // An I/O error while saving shows the generic message and the program stays
				    // open; other codes propagate.
				    if (e.getCode() != SchedException.INPUT_OUTPUT_ERROR) {
				        throw e;
				    }
					showJobDbIoError();
				}
			}
		};
		// Holder action with an empty body; its "node" value is the selected tree item read
		// throughout this class.
		treeSelectionChanged = registerAction(
            new SchedAction() {
                public void actionPerformedImpl(ActionEvent ae) {
                }
            },
            null,
            "tree_node_selection_changed",
            null,
            null,
            false,
            null
        );
		// Holder action with an empty body, like treeSelectionChanged, for the table selection.
		tableSelectionChanged = registerAction(
            new SchedAction() {
                public void actionPerformedImpl(ActionEvent ae) {
                }
            },
            null,
            "table_node_selection_changed",
            null,
            null,
            false,
            null
        );
		// The queue monitor dialog is kept in queueMonitorDlg, which the qm_ commands below use
		// for their selected queue and job.
		queueMonitor = registerAction(
			new SchedAction(){
				public void actionPerformedImpl(ActionEvent ae) {
					if(queueMonitorDlg == null) {
						queueMonitorDlg =  new QueueMonitorDialog(MasterController.this, mainFrame);
					}
					queueMonitorDlg.perform();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_MASK),
			"queue_monitor_cmd",
			"menuToolsQueueMonitor",
			"menuToolsQueueMonitorMnemonic",
			true,
			MasterPanel.queueMonitorIcon
		);
		statusReport = registerAction(
			new SchedAction(){
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
	                // Opens index.htm from the report directory, or from the working directory
	                // when that option is null or empty; a directory out/reports gives
	                // out/reports/index.htm. Failures are only printed as stack traces.
	                String reportDir = business.getSettings().getOptions().getReportDirectory();
                	if(reportDir == null || "".equals(reportDir)) { //$NON-NLS-1$
                    	reportDir = System.getProperty("user.dir"); //$NON-NLS-1$
                	}
            		String indexFile = reportDir + File.separator + "index.htm";
	                File f = new File(indexFile);
	                try
	                {
	                    // The file is turned into a URL string for BrowserControl.displayURL.
	                    URL url = f.toURL();
	                    String address = url.toString();
	                    BrowserControl.displayURL(address); //$NON-NLS-1$	
	                } catch (MalformedURLException e) {
	                    e.printStackTrace();
	                } catch (IOException e) {
	                	e.printStackTrace();
	                }
				}
			},
			null,
			"status_report_cmd",
			"menuReportStatus",
			"menuReportStatusMnemonic",
			false,
			null
		);
		forecastReport = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) throws SchedException, JRException {
						// The forecast and summary reports share reportDlg; the type is set and
						// the report generated before perform shows it.
						if(reportDlg == null) {
							reportDlg = new ReportDialog(MasterController.this, mainFrame);
						}
						reportDlg.setReportType(ReportDialog.FORECAST_REPORT);
						reportDlg.generateReport(ReportDialog.FORECAST_REPORT);
						reportDlg.perform(0);
					}
				},
				null,
				"forecast_report_cmd",
				"menuReportForecast",
				"menuReportForecastMnemonic",
				false,
				null
			);
		jobDataBaseSummaryReport = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) throws SchedException, JRException {
						if(reportDlg == null) {
							reportDlg = new ReportDialog(MasterController.this, mainFrame);
						}
						reportDlg.setReportType(ReportDialog.JOB_SUMMARY_REPORT);
						reportDlg.generateReport(ReportDialog.JOB_SUMMARY_REPORT);
						reportDlg.perform(1);
					}
				},
				null,
				"job_summary_report_cmd",
				"menuReportJobDatabaseSummary",
				"menuReportJobDatabaseSummaryMnemonic",
				false,
				null
			);
		customReport = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) throws SchedException, JRException {
						try 
						{
							// Custom reports need CustomReport.isConfigReady; any exception from
							// it or the dialog is shown as an error.
							if (CustomReport.isConfigReady(MasterController.this)) {
								if (customReportDlg == null) {
									customReportDlg = new CustomReportsDialog(MasterController.this, mainFrame);
								}
								
								customReportDlg.show();
							
							}
						} 
						catch (Exception e) 
						{
							CustomOptionPane.showMessageDialog(mainFrame
									,e.getMessage()
		                            ,Resources.get("Global.popup_title") //$NON-NLS-1$
		                            ,JOptionPane.ERROR_MESSAGE
							);
						}
					}
				},
				null,
				"custom_report_cmd",
				"menuReportCustomReport",
				"menuReportCustomReportMnemonic",
				false,
				Resources.createIcon("com/allelia/jscheduler/ui/res/report.gif") //$NON-NLS-1$
			);
		jobQueueReport = registerAction(
			new SchedAction(){
				public void actionPerformedImpl(ActionEvent ae) {
					// A new parameters dialog and a new GraphReportDialog are made for each run.
					ReportParametersDialog dlg = new ReportParametersDialog(MasterController.this, mainFrame);
					dlg.show();
					// No graph is shown when the parameters dialog returns no date.
					if(dlg.getEnteredDate() != null) {
						graphReportDlg = new GraphReportDialog(MasterController.this, mainFrame, GraphReportDialog.JOB_QUEUE_UTILIZATION_REPORT, dlg.getEnteredDate());
						graphReportDlg .perform();
					}
				}
			},
			null,
			"job_queue_utilization_cmd",
			"menuReportJobQueueUtilization",
			"menuReportJobQueueUtilizationMnemonic",
			false,
			null
		);			
		serverLoadBalancingReport = registerAction(
			new SchedAction(){
				public void actionPerformedImpl(ActionEvent ae) {
					ReportParametersDialog dlg = new ReportParametersDialog(MasterController.this, mainFrame);
					dlg.show();
					if(dlg.getEnteredDate() != null) {
						graphReportDlg = new GraphReportDialog(MasterController.this, mainFrame, GraphReportDialog.SERVER_LOAD_BALANCING_REPORT, dlg.getEnteredDate());
						graphReportDlg.perform();
					}
				}
			},
			null,
			"server_load_balancing_cmd",
			"menuReportServerLoadBalancing",
			"menuReportServerLoadBalancingMnemonic",
			false,
			null
		);			
		jobDependency = registerAction(
				new SchedAction() {
					public void actionPerformedImpl(ActionEvent ae) {
						// The dependency editor stays in dependenciesDlg, which
						// checkDependencyDialog asks to close before the database is switched or
						// the program exits.
						if(dependenciesDlg == null) {
							dependenciesDlg = new JobDependenciesEditor(MasterController.this, mainFrame);
						}
						dependenciesDlg.perform();
					}
				},
				null,
				"tools_job_dependency",
				"menuToolsJobDepEditor",
				"menuToolsJobDepEditorMnemonic",
				false,
				Resources.createIcon("com/allelia/jscheduler/ui/res/dependency.gif") //$NON-NLS-1$
			);
		viewDetails = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// selectTab ignores the request when the tab is disabled or the panel does not
					// exist yet.
					selectTab(0);
				}
			},
			null,
			"view_details_cmd",
			"menuViewDetails",
			"menuViewDetailsMnemonic",
			false,
			null
		);
		viewProperties = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					selectTab(1);
				}
			},
			null,
			"view_properties_cmd",
			"menuViewProperties",
			"menuViewPropertysMnemonic",
			false,
			null
		);
		viewJobLog = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					selectTab(2);
				}
			},
			null,
			"view_job_log_cmd",
			"menuViewLog",
			"menuViewLogMnemonic",
			false,
			null
		);
		viewAgents = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// Expands the tree root of the given item type; the following view actions do
					// the same for their types.
					getJobDataBaseTree().expandRootItem(ModelItem.TYPE_AGENT);
				}
			},
			null,
			"view_agents_cmd",
			"menuViewAgents",
			"menuViewAgentsMnemonic",
			false,
			null
		);
		viewCalendars = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().expandRootItem(ModelItem.TYPE_CALENDAR);
				}
			},
			null,
			"view_calendars_cmd",
			"menuViewCalendars",
			"menuViewCalendarsMnemonic",
			false,
			null
		);
		viewDatabases = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().expandRootItem(ModelItem.TYPE_PROFILE);
				}
			},
			null,
			"view_databases_cmd",
			"menuViewDatabases",
			"menuViewDatabasesMnemonic",
			false,
			null
		);
		viewTemplates = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().expandRootItem(ModelItem.TYPE_TEMPLATE);
				}
			},
			null,
			"view_templates_cmd",
			"menuViewTemplates",
			"menuViewTemplatesMnemonic",
			false,
			null
		);
		viewQueues = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().expandRootItem(ModelItem.TYPE_QUEUE);
				}
			},
			null,
			"view_queues_cmd",
			"menuViewJobQueues",
			"menuViewJobQueuesMnemonic",
			false,
			null
		);
		viewJobs = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().expandRootItem(ModelItem.TYPE_JOB);
				}
			},
			null,
			"view_jobs_cmd",
			"menuViewJobs",
			"menuViewJobsMnemonic",
			false,
			null
		);
		expandAll = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().expandAll();
				}
			},
			null,
			"view_expand_all_cmd",
			"menuViewExpandAll",
			"menuViewExpandAllMnemonic",
			false,
			null
		);
		collapseAll = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					getJobDataBaseTree().collapseAll();
				}
			},
			null,
			"view_collapse_all_cmd",
			"menuViewCollapseAll",
			"menuViewCollapseAllMnemonic",
			false,
			null
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// Disposes the queue monitor dialog built by queue_monitor_cmd.
					queueMonitorDlg.dispose();
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_F4, KeyEvent.ALT_MASK),
			"qm_exit_cmd",
			"qmMenuFileExit",
			"qmMenuFileExitMnemonic",
			true,
			null
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// The confirmation is parented to the queue monitor, not the main frame.
					int decision = CustomOptionPane.showConfirmDialog(queueMonitorDlg
						,Resources.get(RES_PREFIX + "qm_confirm_del_all_jobs")
						,Resources.get(RES_PREFIX + "qm_popup_title")
						,JOptionPane.YES_NO_OPTION
					);
					if(decision == JOptionPane.YES_OPTION) {
						// A null selected queue id means the background queue is cleaned instead
						// of a named queue.
						JID queueId = queueMonitorDlg.getSelectedQueueId();
						if(queueId != null) {
							queueSet.get(queueId).clean();
						}
						else {
							queueSet.cleanBackgroundQueue();
						}
					}
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, KeyEvent.ALT_MASK),
			"queue_monitor_delete_all_cmd",
			"qmMenuFileDeleteAll",
			"qmMenuFileDeleteAllMnemonic",
			false,
			Resources.createIcon("com/allelia/jscheduler/ui/res/qm_delete_all.gif") //$NON-NLS-1$
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) {
					// The confirmation names the job and its id, read from the monitor's
					// selection.
					JID jobId = queueMonitorDlg.getSelectedJobId();
					String jobName = queueMonitorDlg.getSelectedJobName();
					int decision = CustomOptionPane.showConfirmDialog(queueMonitorDlg
						,Resources.get(RES_PREFIX + "jm_confirm_del_job", jobName, jobId)
						,Resources.get(RES_PREFIX + "jm_popup_title")
						,JOptionPane.YES_NO_OPTION
					);
					if(decision == JOptionPane.YES_OPTION) {
						JID queueId = queueMonitorDlg.getSelectedQueueId();
						// As with delete all, a null queue id sends the removal to the background
						// queue.
						if(queueId != null) {
							queueSet.get(queueId).removeJob(jobId);
						}
						else {
							queueSet.removeJobFromBackgroundQueue(jobId);
						}
					}
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0),
			"queue_monitor_delete_cmd",
			"qmMenuFileDelete",
			"qmMenuFileDeleteMnemonic",
			false,
			Resources.createIcon("com/allelia/jscheduler/ui/res/qm_delete.gif") //$NON-NLS-1$
		);
		qmHoldReleaseJob = registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					// The action's own qm_hold_action_attr value is passed as the Boolean to
					// holdRelease on the selected queue and job.
					queueSet.get(queueMonitorDlg.getSelectedQueueId()).holdRelease(
						queueMonitorDlg.getSelectedJobId(),
						(Boolean) getValue("qm_hold_action_attr")
					);
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0),
			"queue_monitor_hold_release_cmd",
			"qmMenuFileHold",
			null,
			false,
			Resources.createIcon("com/allelia/jscheduler/ui/res/qm_hold_release.gif") //$NON-NLS-1$
		);
		// Switch the menu text between hold and release
		qmHoldReleaseJob.addPropertyChangeListener(
			new SchedPropertyChangeAction() {
				public void propertyChangeImpl(PropertyChangeEvent evt) {
					if("qm_hold_action_attr".equals(evt.getPropertyName())) {
						// A TRUE value shows the qmMenuFileHold text, FALSE the qmMenuFileRelease
						// text, through updateAction on the same command.
						if(((Boolean) evt.getNewValue()).booleanValue()) {
							updateAction("queue_monitor_hold_release_cmd", "qmMenuFileHold", null);
						}
						else {
							updateAction("queue_monitor_hold_release_cmd", "qmMenuFileRelease", null);
						}
					}
				}
			}
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					// The three priority commands differ only in the JobProperties priority
					// constant handed to qmChangePriority.
					qmChangePriority(JobProperties.PRIORITY_HIGH);
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.ALT_MASK),
			"qm_set_high_priority_cmd",
			"qmMenuFileJobPriorityHigh",
			"qmMenuFileJobPriorityHighMnemonic",
			false,
			null
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					qmChangePriority(JobProperties.PRIORITY_NORMAL);
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.ALT_MASK),
			"qm_set_normal_priority_cmd",
			"qmMenuFileJobPriorityNormal",
			"qmMenuFileJobPriorityNormalMnemonic",
			false,
			null
		);
		registerAction(
			new SchedAction() {
				public void actionPerformedImpl(ActionEvent ae) throws SchedException {
					qmChangePriority(JobProperties.PRIORITY_LOW);
				}
			},
			KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.ALT_MASK),
			"qm_set_low_priority_cmd",
			"qmMenuFileJobPriorityLow",
			"qmMenuFileJobPriorityLowMnemonic",
			false,
			null
		);
		// Wires the listeners that enable and disable the actions registered above.
		createMediators();
		// super.init runs after all registrations and listeners are in place.
		super.init();
	}

	/**
	 * Builds the panel and frame, starts the wizard thread, then loads data on the calling thread
	 * while the wizard may still be under construction.
	 */
	@Override public void createMainFrame() throws SchedException {
    		mainPanel = new MasterPanel(this);
    		createMainFrame(mainPanel);

    		// Create the wizard dialog in another thread because it will take some time to
    		// handle it.		
    		new Thread() {
    			public void run() {
     				
    				// The wizard is constructed on this background thread; waitForJobWizard is how
    				// other code waits for it.
    				wizardDlg = new JobWizard(MasterController.this, mainFrame, true);
    				
        			// wizardDlg is assigned before this block, so a caller that wakes in
        			// waitForJobWizard and leaves the same lock sees the finished dialog. notifyAll
        			// wakes every waiter.
        			synchronized(lock) {
        				inUse = true;
        				lock.notifyAll();
        			}
    			}
    		}.start();

    		// loadData needs mainPanel, since it calls getJobDataBaseTree, so it runs after the
    		// frame exists.
    		loadData();
	}

	/**
	 * Returns null until createMainFrame has built mainPanel.
	 */
	public JobDatabaseTreeView getJobDataBaseTree() {
		return mainPanel == null ? null : mainPanel.getTreeView();
	}

	/**
	 * Returns false without a panel or when the tab is disabled, true once the tab is selected.
	 */
	public boolean selectTab(int tabIndex) {
		if(mainPanel == null) {
			return false;
		}
		JTabbedPane tabControl = mainPanel.getTabControl();
		
		// isEnabledAt throws for an index outside the tab count, so callers pass 0, 1 or 2.
		if(!tabControl.isEnabledAt(tabIndex)) {
			return false;
		}
		
		tabControl.setSelectedIndex(tabIndex);
		
		return true;
	}

	/**
	 * Loads startup data through StartUpDataLoader and maps its error codes to messages, then
	 * prepares the tree unless the GUI is disabled.
	 */
	@Override public void loadData() {
		try {
			// A failure here is reported but does not stop the method; the tree set-up below still
			// runs.
			new StartUpDataLoader(this).loadData();
		}
		catch (SchedException e) {
		    if (e.getCode() == SchedException.INPUT_OUTPUT_ERROR) {
                showJobDbIoError();
		    }
            else if(e.getCode() == SchedException.JOB_DB_FORMAT_INVALID) {
                showErrorMessageBox(Resources.get("MasterController.invalid_db_format"));
            }
            else if (e.getCode() == SchedException.CANNOT_CONVERT_FILE_FORMAT) {
                showErrorMessageBox(Resources.get("MasterController.cannot_convert_db_format"));
            }
		    else {
		        // Any other code shows a generic initialization error with the cause text built by
		        // Resources.toCauseString.
		        showErrorMessageBox(Resources.get("MasterController.data_initialization_error", Resources.toCauseString(e.getMessage())));
		    }
		}
		// With the GUI disabled there is no tree to prepare, and showErrorMessageBox logs instead
		// of showing dialogs.
		if (!business.isGUIDisabled()) {
			try {
				getJobDataBaseTree().setAutoSelect(true);
				SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
					        // Deferred so the Jobs root is expanded after the events already
					        // queued have been handled.
					        getJobDataBaseTree().expandRootItem(ModelItem.TYPE_JOB);
						}
					}
				);
			}
			catch (Exception e) {
			    showErrorMessageBox(Resources.get("MasterController.data_initialization_error", Resources.toCauseString(e.getMessage())));
			}
		}
	}

    /**
     * Synchronized because print commands call it from their own threads as well as from the event
     * thread; the first call creates the job and later calls return the same one.
     */
    private synchronized PrinterJob sharedPrinterJob() {
        if(printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }
        return printerJob;
    }

    /**
     * Changes the priority of the job selected in the queue monitor, within the queue selected
     * there.
     */
    private void qmChangePriority(int newPriority) throws SchedException {
        queueSet.get(queueMonitorDlg.getSelectedQueueId()).changePriority(queueMonitorDlg.getSelectedJobId(), newPriority);
    }

    /**
     * Registers three business listeners and one property listener on treeSelectionChanged;
     * together they drive which commands are enabled.
     */
    private void createMediators() {
		// Opening a database enables the database commands; closing disables them again.
		business.getNotifier().addListener(
				new SchedListener(new int[] {
						SchedEvent.JOB_DB_OPENED
						,SchedEvent.JOB_DB_CLOSED
				}
				) {
					public void eventOccurred(SchedEvent ev) {
						if (ev.hasReason(SchedEvent.JOB_DB_OPENED)) {
							newFolder.setEnabled(true);
							save.setEnabled(true);
							saveAs.setEnabled(true);
							forecastReport.setEnabled(true);
							jobDataBaseSummaryReport.setEnabled(true);
							customReport.setEnabled(true);
							jobDependency.setEnabled(true);
							jobMonitor.setEnabled(true);
							queueMonitor.setEnabled(true);
							cronImport.setEnabled(true);
							crossImport.setEnabled(true);
							// WinTask import, JAL library export and JAL library edit are enabled
							// only on Windows; jal2js is enabled everywhere.
							winTasksImport.setEnabled(BrowserControl.isWindowsPlatform());
							jobDbExport.setEnabled(true);
							jalLibraryExport.setEnabled(BrowserControl.isWindowsPlatform());
							jalLibrary.setEnabled(BrowserControl.isWindowsPlatform());
							jal2js.setEnabled(true);
							viewAgents.setEnabled(true);
							viewQueues.setEnabled(true);
							viewTemplates.setEnabled(true);
							viewDatabases.setEnabled(true);
							viewCalendars.setEnabled(true);
							viewJobs.setEnabled(true);
							viewDetails.setEnabled(true);
							// The job log view stays off until a job is selected; the selection
							// listener turns it on for jobs.
							viewJobLog.setEnabled(false);
							viewProperties.setEnabled(true);
							expandAll.setEnabled(true);
							collapseAll.setEnabled(true);
						} 
						else if (ev.hasReason(SchedEvent.JOB_DB_CLOSED)) {
							// Closing disables the same set of commands that opening enabled.
							newFolder.setEnabled(false);
							save.setEnabled(false);
							saveAs.setEnabled(false);
							forecastReport.setEnabled(false);
							jobDataBaseSummaryReport.setEnabled(false);
							customReport.setEnabled(false);
							jobDependency.setEnabled(false);
							jobMonitor.setEnabled(false);
							queueMonitor.setEnabled(false);
							cronImport.setEnabled(false);
							crossImport.setEnabled(false);
							winTasksImport.setEnabled(false);
							jobDbExport.setEnabled(false);
							jalLibraryExport.setEnabled(false);
							jalLibrary.setEnabled(false);
							jal2js.setEnabled(false);
							viewAgents.setEnabled(false);
                            viewQueues.setEnabled(false);
							viewTemplates.setEnabled(false);
							viewDatabases.setEnabled(false);
                            viewCalendars.setEnabled(false);
							viewJobs.setEnabled(false);
							viewProperties.setEnabled(false);
							viewDetails.setEnabled(false);
							viewJobLog.setEnabled(false);
							expandAll.setEnabled(false);
							collapseAll.setEnabled(false);
						}
					}
				}
		);
        
        // Options changes switch the status report command with isGenerateStatusReport and refresh
        // the window title.
        business.getNotifier().addListener(
            new SchedListener(new int[] {
                    SchedEvent.OPTIONS_DATA_CHANGED
                }
            ) {
                public void eventOccurred(SchedEvent ev) throws SchedException {
                    Options options = (Options)ev .getSource();
                    if(options.isGenerateStatusReport()) {
                        statusReport.setEnabled(true);
                    }
                    else {
                        statusReport.setEnabled(false);
                    }
                    // setTitle is called after each options change.
                    setTitle();
                }
            }
       );
        
        // At business initialization the status report command follows the current options,
        // without touching the title.
        business.getNotifier().addListener(
            new SchedListener(new int[] {
                    SchedEvent.BUSINESS_INITIALIZED
                }
            ) {
                public void eventOccurred(SchedEvent ev) throws SchedException {
                    Options options = business.getSettings().getOptions();
                    if(options.isGenerateStatusReport()) {
                        statusReport.setEnabled(true);
                    }
                    else {
                        statusReport.setEnabled(false);
                    }
                }
            }
       );
       // Each selected node type gets its own pattern of enabled commands; for many types delete,
       // duplicate and rename also depend on isModifiable.
       treeSelectionChanged.addPropertyChangeListener(
            new SchedPropertyChangeAction(){
                public void propertyChangeImpl(PropertyChangeEvent evt) throws SchedException {
                    if ("node".equals(evt.getPropertyName())) {
                        Object value = evt.getNewValue();
                        // A null node disables only new job, new job from template and the log
                        // view, leaving the other commands as they were.
                        if (value!= null) {
                            ModelItem node = (ModelItem) value;
                            int type = node.getType();
                            // Database, agent-set, calendar-set and type 19 nodes turn off the
                            // per-item commands and leave newDbInterface on.
                            if(type == ModelItem.TYPE_DB){
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(false);
								delete.setEnabled(false);
								disable.setEnabled(false);
								duplicate.setEnabled(false);
								rename.setEnabled(false);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
							else if(type == ModelItem.TYPE_AGENT){
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(true);
								// Agents allow properties, and delete, duplicate and rename only
								// when the node is modifiable.
								delete.setEnabled(node.isModifiable());
								disable.setEnabled(false);
								duplicate.setEnabled(node.isModifiable());
								rename.setEnabled(node.isModifiable());
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_AGENT_SET){
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(false);
								delete.setEnabled(false);
								disable.setEnabled(false);
								duplicate.setEnabled(false);
								rename.setEnabled(false);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
							else if(type == ModelItem.TYPE_CALENDAR){
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(true);
								delete.setEnabled(node.isModifiable());
								disable.setEnabled(false);
								// Calendars can be duplicated even when not modifiable; delete and
								// rename still need isModifiable.
								duplicate.setEnabled(true);
								rename.setEnabled(node.isModifiable());
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_CALENDAR_SET){
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(false);
								delete.setEnabled(false);
								disable.setEnabled(false);
								duplicate.setEnabled(false);
								rename.setEnabled(false);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == 20){
                                newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
                                props.setEnabled(node.isModifiable());
                                delete.setEnabled(node.isModifiable());
	                            disable.setEnabled(false);
                                duplicate.setEnabled(node.isModifiable());
                                rename.setEnabled(node.isModifiable());
								runNow.setEnabled(true);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
                                disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == 19){
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(false);
								delete.setEnabled(false);
								disable.setEnabled(false);
								duplicate.setEnabled(false);
								rename.setEnabled(false);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_FOLDER){
								// For folders, new job, properties, delete, duplicate and rename
								// are on.
								JID folderId = node.getId();
								newJob.setEnabled(true);
								newJobFromTemplate.setEnabled(true);
								props.setEnabled(true);
								delete.setEnabled(true);
								// disable is enabled for a folder that is not empty and can be
								// deleted.
								disable.setEnabled(!jobDb.isFolderEmpty(folderId) && jobDb.canDeleteFolder(folderId));
								duplicate.setEnabled(true);
								rename.setEnabled(true);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
								// "disabled" is TRUE only when disable was just enabled and
								// canEnableFolder holds.
								disable.putValue("disabled", disable.isEnabled() && jobDb.canEnableFolder(folderId) ? Boolean.TRUE : Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_FOLDER_SET){
                                newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
                                props.setEnabled(false);
                                delete.setEnabled(false);
	                            disable.setEnabled(false);
                                duplicate.setEnabled(false);
								rename.setEnabled(false);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								protect.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
                                disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_JOB){
                                newJob.setEnabled(true);
								newJobFromTemplate.setEnabled(true);
                                props.setEnabled(true);
                                delete.setEnabled(true);
                                rename.setEnabled(true);
	                            disable.setEnabled(true);
                                duplicate.setEnabled(true);
								protect.setEnabled(true);
								printProps.setEnabled(true);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(true);
	                            // "disabled" follows the node's STATUS_DISABLED flag, so the menu
	                            // shows the matching disable or enable text.
	                            disable.putValue("disabled", (node .getStatus(ModelItem.STATUS_DISABLED) ? Boolean.TRUE : Boolean.FALSE));
								runNow.setEnabled(true);
								// A job missing from the database leaves edit and debug off.
								JobProperties job = getJobProperties(node);
								if(job != null) {
									int protectionLevel = job.getProtectionLevel();
									if(protectionLevel > JobProperties.SECURE_NONE) {
										protect.putValue("protected", Boolean.TRUE);
									}
									else {
										protect.putValue("protected", Boolean.FALSE);
									}
									// Above SECURE_READ_ONLY the property table becomes read-only;
									// at or below it, editable again.
									if(protectionLevel > JobProperties.SECURE_READ_ONLY) {
										if(!mainPanel.getPropsInfo().getPropTable().isDisable()) {
											mainPanel.getPropsInfo().getPropTable().setDisable(true);
										} 
									}
									else {
										if(mainPanel.getPropsInfo().getPropTable().isDisable()) {
											mainPanel.getPropsInfo().getPropTable().setDisable(false);
										} 
									}
		                            // Edit is offered for SQL and script jobs.
		                            if(job.getType() == JobProperties.TYPE_SQL || job.getType() == JobProperties.TYPE_SCRIPT) {
							            editScript.setEnabled(true);
		                            }
		                            else {
							            editScript.setEnabled(false);
		                            }
		                            // Debug is offered for script jobs written in JavaScript, JAL
		                            // or VBScript, matching the types debugScript handles.
		                            debugScript.setEnabled(job.getType() == JobProperties.TYPE_SCRIPT && (
		                            		job.getScriptType() == JobProperties.STYPE_JAVASCRIPT 
		                            		|| job.getScriptType() == JobProperties.STYPE_JALSCRIPT
		                            		|| job.getScriptType() == JobProperties.STYPE_VBSCRIPT));
								}
								else {
									debugScript.setEnabled(false);
						            editScript.setEnabled(false);
								}
                            }
                            else if(type == ModelItem.TYPE_QUEUE){
                                newJob.setEnabled(false);
                                props.setEnabled(true);
                                delete.setEnabled(node.isModifiable());
	                            disable.setEnabled(false);
                                duplicate.setEnabled(true);
                                rename.setEnabled(node.isModifiable());
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
                                disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_QUEUESET){
                                newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
                                props.setEnabled(false);
                                delete.setEnabled(false);
	                            disable.setEnabled(false);
                                duplicate.setEnabled(false);
                                rename.setEnabled(false);
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
                                disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type == ModelItem.TYPE_INTERFACE_ROOT){
                                newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
                                props.setEnabled(false);
                                delete.setEnabled(node.isModifiable());
	                            disable.setEnabled(false);
                                duplicate.setEnabled(false);
                                rename.setEnabled(node.isModifiable());
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(false);
								viewJobLog.setEnabled(false);
                                disable.putValue("disabled", Boolean.FALSE);
                            }
                            else if(type != ModelItem.TYPE_INTERFACE && type != ModelItem.TYPE_INTERFACE_ODBC){
                                if(type == ModelItem.TYPE_PROFILE){
                                    newJob.setEnabled(false);
                                    newJobFromTemplate.setEnabled(false);
                                    props.setEnabled(true);
                                    delete.setEnabled(node.isModifiable());
                                    disable.setEnabled(false);
                                    duplicate.setEnabled(node.isModifiable());
                                    rename.setEnabled(node.isModifiable());
                                    runNow.setEnabled(false);
                                    debugScript.setEnabled(false);
                                    editScript.setEnabled(false);
                                    printProps.setEnabled(false);
                                    newDbInterface.setEnabled(true);
                                    newDbProfile.setEnabled(true);
                                    viewJobLog.setEnabled(false);
                                    disable.putValue("disabled", Boolean.FALSE);
                                }
                                else if(type == ModelItem.TYPE_TEMPLATE_GROUP_SET){
                                    newJob.setEnabled(false);
                                    newJobFromTemplate.setEnabled(false);
                                    props.setEnabled(false);
                                    delete.setEnabled(node.isModifiable());
                                    disable.setEnabled(false);
                                    duplicate.setEnabled(false);
                                    rename.setEnabled(node.isModifiable());
                                    runNow.setEnabled(false);
                                    debugScript.setEnabled(false);
                                    editScript.setEnabled(false);
                                    printProps.setEnabled(false);
                                    newDbInterface.setEnabled(true);
                                    newDbProfile.setEnabled(true);
                                    viewJobLog.setEnabled(false);
                                    disable.putValue("disabled", Boolean.FALSE);
                                }
                                else if(type == ModelItem.TYPE_TEMPLATE_GROUP){
                                    newJob.setEnabled(false);
                                    newJobFromTemplate.setEnabled(false);
                                    props.setEnabled(false);
                                    delete.setEnabled(node.isModifiable());
                                    disable.setEnabled(false);
                                    duplicate.setEnabled(false);
                                    rename.setEnabled(node.isModifiable());
                                    runNow.setEnabled(false);
                                    debugScript.setEnabled(false);
                                    editScript.setEnabled(false);
                                    printProps.setEnabled(false);
                                    newDbInterface.setEnabled(true);
                                    newDbProfile.setEnabled(true);
                                    viewJobLog.setEnabled(false);
                                    disable.putValue("disabled", Boolean.FALSE);
                                }
                                else if(type == ModelItem.TYPE_TEMPLATE){
                                    newJob.setEnabled(false);
                                    newJobFromTemplate.setEnabled(true);
                                    props.setEnabled(false);
                                    delete.setEnabled(node.isModifiable());
                                    disable.setEnabled(false);
                                    duplicate.setEnabled(false);
                                    rename.setEnabled(node.isModifiable());
                                    runNow.setEnabled(false);
                                    debugScript.setEnabled(false);
                                    editScript.setEnabled(true);
                                    printProps.setEnabled(false);
                                    newDbInterface.setEnabled(true);
                                    newDbProfile.setEnabled(true);
                                    viewJobLog.setEnabled(false);
                                    disable.putValue("disabled", Boolean.FALSE);
                                }
                            }
                            else {
								newJob.setEnabled(false);
								newJobFromTemplate.setEnabled(false);
								props.setEnabled(true);
								delete.setEnabled(node.isModifiable());
								disable.setEnabled(false);
								// In that branch only a plain interface can be duplicated; an ODBC
								// interface cannot.
								duplicate.setEnabled(type == ModelItem.TYPE_INTERFACE);
								rename.setEnabled(node.isModifiable());
								runNow.setEnabled(false);
								debugScript.setEnabled(false);
								editScript.setEnabled(false);
								printProps.setEnabled(false);
								newDbInterface.setEnabled(true);
								newDbProfile.setEnabled(true);
								viewJobLog.setEnabled(false);
								disable.putValue("disabled", Boolean.FALSE);
                            }
                        }
		                else {
                            // Without a selected node, only these three commands are switched off.
                            newJob.setEnabled(false);
                            newJobFromTemplate.setEnabled(false);
                          	viewJobLog.setEnabled(false);
						}
					}
				}
            }
        );
	}

	/**
	 * Shows a save chooser for a .dat job database file and returns its URI, or null when the user
	 * backs out.
	 */
	private URI chooseNewJobDbFile(boolean useCurrent) {
		String defaultPath = System.getProperty("user.dir");
		// The chooser starts in the open database's folder, otherwise in the working directory.
		if (jobDb.isOpened()) {
			defaultPath = new File(jobDb.getLocation()).getParent();
		}
		CustomFileChooserSave myDialog = new CustomFileChooserSave(defaultPath);
		// useCurrent preselects the current file, as save-as does.
		if (useCurrent && jobDb.isOpened()) {
		    myDialog.setSelectedFile(new File(jobDb.getLocation()));
		}
		URI rVal = null;
		// Set the dialog box
		myDialog.setDialogTitle(Resources.get("MasterController.newdbtitle")); //$NON-NLS-1$
		FileFilterImp filter = new FileFilterImp();
		filter.addExtension("dat"); //$NON-NLS-1$
		filter.setDescription(Resources.get("MasterController.jobdbfile")); //$NON-NLS-1$
		myDialog.setFileFilter(filter);
		// Handle the dialog
		int rc = myDialog.showSaveDialog(mainFrame);
		if (rc == JFileChooser.APPROVE_OPTION) {
			File f = myDialog.getSelectedFile();
			// ".dat" is appended when missing, so a chosen name jobs becomes jobs.dat.
			if (!f.getName().endsWith(".dat")) { //$NON-NLS-1$
				f = new File(f.getAbsolutePath() + ".dat"); //$NON-NLS-1$
			}
			// The URI is returned only when showConfirmSaveDialog answers something other than
			// YES_OPTION; otherwise null is returned.
			if(CustomOptionPane.showConfirmSaveDialog(mainFrame
				,f
				,Resources.get("MasterController.saveConfirmCaption")
				,false
			) != JOptionPane.YES_OPTION){
				rVal = f.toURI();
			}
		}
		return rVal;
	}

    /**
     * Shows an open chooser filtered to .dat files, starting in the open database's folder or the
     * working directory; the selection is returned as chosen, with no extension added.
     */
    private URI chooseExistingJobDbFile() {
        String defaultPath = System.getProperty("user.dir");
        if (jobDb.isOpened()) {
            defaultPath = new File(jobDb.getLocation()).getParent();
        }
        CustomFileChooserOpen myDialog = new CustomFileChooserOpen(defaultPath);
        URI rVal = null;
        // Set the dialog box
        myDialog.setDialogTitle(Resources.get("MasterController.opendbtitle")); //$NON-NLS-1$
        FileFilterImp filter = new FileFilterImp();
        filter.addExtension("dat"); //$NON-NLS-1$
        filter.setDescription(Resources.get("MasterController.jobdbfile")); //$NON-NLS-1$
        myDialog.setFileFilter(filter);
        // Handle the dialog
        int rc = myDialog.showOpenDialog(mainFrame);
        // A cancelled chooser leaves rVal null.
        if (rc == JFileChooser.APPROVE_OPTION) {
            rVal = myDialog.getSelectedFile().toURI();
        }
        return rVal;
    }

    /**
     * Same flow as chooseNewJobDbFile, but for a .jal library export file and with no preselected
     * file.
     */
    private URI chooseExportFile() {
        String defaultPath = System.getProperty("user.dir");
        if (jobDb.isOpened()) {
            defaultPath = new File(jobDb.getLocation()).getParent();
        }
        CustomFileChooserSave myDialog = new CustomFileChooserSave(defaultPath);
        URI rVal = null;
        // Set the dialog box
        myDialog.setDialogTitle(Resources.get("MasterController.exportLibraryTitle")); //$NON-NLS-1$
        FileFilterImp filter = new FileFilterImp();
        filter.addExtension("jal"); //$NON-NLS-1$
        filter.setDescription(Resources.get("MasterController.libraryExportFile")); //$NON-NLS-1$
        myDialog.setFileFilter(filter);
        // Handle the dialog
        int rc = myDialog.showSaveDialog(mainFrame);
        if (rc == JFileChooser.APPROVE_OPTION) {
            File f = myDialog.getSelectedFile();
            // ".jal" is appended when the name does not end with it; this check is case-sensitive,
            // unlike the one in the export action.
            if (!f.getName().endsWith(".jal")) { //$NON-NLS-1$
                f = new File(f.getAbsolutePath() + ".jal"); //$NON-NLS-1$
            }
            if (CustomOptionPane.showConfirmSaveDialog(mainFrame
                , f
                , Resources.get("MasterController.saveConfirmCaption")
                , false) != JOptionPane.YES_OPTION) {
                rVal = f.toURI();
            }
        }
        return rVal;
    }

	/**
	 * Returns true when no queued jobs are running; otherwise warns and returns false, so the
	 * caller skips creating or loading a database.
	 */
	private boolean checkRunningQueuedJobs() {
		if(business.hasRunningQueuedJobs()) {
			CustomOptionPane.showMessageDialog(mainFrame
				,Resources.get("MasterController.running_jobs")
				,Resources.get("Global.popup_title") //$NON-NLS-1$
				,JOptionPane.WARNING_MESSAGE
	        );
			return false;
		}
		return true;
	}
	/**
	 * With the GUI disabled the message goes to the log; otherwise it is wrapped at width 300 and
	 * shown as an error dialog.
	 */
	private void showErrorMessageBox(String message) {
		if (business.isGUIDisabled()) {
	        log.error(message);
		}
		else {
	        // breakMessage is given a fresh JOptionPane for its width measurement.
	        message = ControlUtil.breakMessage(message, 300, new JOptionPane());
	        CustomOptionPane.showMessageDialog(mainFrame
	            ,message
	            ,Resources.get("Global.popup_title") //$NON-NLS-1$
	            ,JOptionPane.ERROR_MESSAGE
	        );
		}
	}
	/**
	 * Returns the stored job for a job node and null for any other node type, which callers use to
	 * skip non-job nodes.
	 */
	private JobProperties getJobProperties(ModelItem menuItemNode) throws SchedException {
		if(menuItemNode.getType() == ModelItem.TYPE_JOB) {
            JID id = menuItemNode.getId();
			return jobDb.getJob(id);					
		}
		return null;
	}
	/**
	 * Blocks the caller until the thread started in createMainFrame has built wizardDlg. Callers
	 * run it only while wizardDlg is still null. inUse is reset to false here, but the wait ends
	 * once wizardDlg is set, even if the signal came before this call.
	 */
	private void waitForJobWizard() {
		synchronized(lock) {
			inUse = false;
			while(wizardDlg == null) {
				try {
					// An interrupt does not end the wait. The loop checks wizardDlg again and keeps
					// waiting, so the only way out is the wizard thread setting wizardDlg.
					lock.wait();
				} 
				catch (InterruptedException e1) {
				}
			}
		}
	}
	/**
	 * Returns false only when a visible dependency editor answers CANCEL_OPTION to close; with no
	 * editor or a hidden one it returns true.
	 */
	private boolean checkDependencyDialog() {
		if(dependenciesDlg != null && dependenciesDlg.isVisible()) {
			if(dependenciesDlg.close() == JOptionPane.CANCEL_OPTION) {
				return false;
			}
		}
		return true;
	}
	/**
	 * Logs the generic I/O error text when the GUI is disabled, otherwise shows it in an error
	 * dialog.
	 */
	private void showJobDbIoError() {
 		if (business.isGUIDisabled()) {
			log.error(Resources.get("Global.io_error"));
		}
		else {
			CustomOptionPane.showMessageDialog(mainFrame
				,Resources.get("Global.io_error")
				,Resources.get("Global.popup_title") //$NON-NLS-1$
				,JOptionPane.ERROR_MESSAGE
			);
		}
	}
	/**
	 * Same split as showJobDbIoError, but shows the exception's own message.
	 */
	private void showCannotSaveDbError(Exception e) {
		if (business.isGUIDisabled()) {
			log.error(e.getMessage());
		}
		else {
	        CustomOptionPane.showMessageDialog(mainFrame
	            ,e.getMessage()
	            ,Resources.get("Global.popup_title") //$NON-NLS-1$
	            ,JOptionPane.ERROR_MESSAGE
	        );
		}
	}
    /**
     * Translates the job's JAL text to JavaScript, switches the job's script type and stores it,
     * and records the outcome in lastJobConverted for the folder loop.
     */
    private boolean convertJob(JID id, boolean askFlag) throws SchedException {
        JobProperties job = jobDb.getJob(id);    
        mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The job is changed only after translate returns, so a translation failure leaves its
            // text and script type as they were.
            JAL2JS.JSTranslatedResult result = JAL2JS.translate(job.getText());
            result.getWarnings();
            String jsScript = result.getCode();
            // Script type and text are changed together before a single updateJob call.
            job.setScriptType(JobProperties.STYPE_JAVASCRIPT);
            job.setText(jsScript);
            jobDb.updateJob(job);
            // Set only after updateJob succeeds; the folder loop counts a job as replaced by this
            // flag.
            lastJobConverted = true;
            
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            // askFlag is true for a single-job conversion, which shows a success message; a folder
            // conversion shows one summary message instead.
            if(askFlag) {
                CustomOptionPane.showMessageDialog(mainFrame
                    ,Resources.get(RES_PREFIX + "jal2js_converted1")
                    ,Resources.get("Global.popup_title")
                    ,JOptionPane.INFORMATION_MESSAGE
                );
            }
            return true;
        }
        catch (Exception ex) {
            // A failure clears the flag, resets the cursor and asks the user; YES makes the method
            // return true so a folder conversion continues.
            lastJobConverted = false;
            mainFrame.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            int decision = CustomOptionPane.showConfirmDialog(	mainFrame
                ,Resources.get(RES_PREFIX + "jal2js_conversion_error"
                    ,ex.getMessage()
                 ) 
                ,Resources.get("Global.popup_title")
                ,JOptionPane.YES_NO_OPTION
            );
            // Returning true lets a folder conversion go on after a failure; lastJobConverted stays
            // false, so the caller does not count this job in replaced. Returning false stops the
            // folder loop.
            return (decision == JOptionPane.YES_OPTION);
        }
    }
}
