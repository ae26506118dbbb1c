/*
 * Shows job dependencies as an editable graph in a window: a live tree of jobs and folders on the
 * left, and on the right a DependencyGraph backed by a DependencyGraphModel that is built from the
 * Business layer. Items reach the graph by double-clicking, by the Add action or by dragging from
 * the tree. Every action is created once and shared by the menu bar, the toolbar and both popup
 * menus, so enabling an action in one place changes it in all of them. Model edits feed an undo
 * manager and set a dirty flag; applyChanges writes the model back and clears the flag, and close
 * asks whether to save while the flag is set. perform() must be called before each showing to
 * reload both models and clear the undo history. Layout and printing run on background threads.
 */
package com.allelia.jscheduler.ui.dialogs.dependency;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;
import com.allelia.jscheduler.common.SchedListener;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.IconComboBoxRenderer;
import com.allelia.jscheduler.ui.MasterPanel;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.ActionUtil;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.MenuUtil;
import com.allelia.jscheduler.ui.misc.PopupMenuListener;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;
import com.allelia.jscheduler.ui.uimodels.DependencyGraphModel;
import com.allelia.jscheduler.ui.uimodels.ModelItem;

import jalt.MultiLineToolTipUI;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ProgressMonitor;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.border.EmptyBorder;
import javax.swing.event.UndoableEditEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphUndoManager;
import org.jgraph.layout.CircleGraphLayout;
import org.jgraph.layout.JGraphLayoutAlgorithm;
import org.jgraph.layout.SugiyamaLayoutAlgorithm;
import org.jgraph.util.JGraphUtilities;

/**
 * Editor for showing dependencies among jobs
 */
public class JobDependenciesEditor extends JFrame {
    /**
     * Prefix for every resource key this window looks up, so each key reads
     * "JobDependenciesEditor.<name>".
     */
    private static final String RES_PREFIX = "JobDependenciesEditor.";

    private Logger log = Logger.getLogger(JobDependenciesEditor.class);

    /**
     * Taken from the controller in the constructor; supplies the job database for the view list,
     * the notifier and the graph model.
     */
    private Business business;

    UIController ctrl;

    /**
     * Tree of jobs and folders that is the source for drags and for the Add action.
     */
    private LiveJobTree jobTree;

    private LiveJobTreeModel jobTreeModel;

    private AbstractAction applyChangesAction;

    private AbstractAction arrangeAction;

    private AbstractAction showGridAction;

    private AbstractAction printAction;

    private AbstractAction printSetupAction;

    private AbstractAction closeAction;

    private AbstractAction undoAction;

    private AbstractAction redoAction;

    private AbstractAction deleteAction;

    private AbstractAction changeAction;

    private AbstractAction addAction;

    private AbstractAction groupAction;

    private AbstractAction ungroupAction;

    /**
     * Built once in the constructor and reused by showEdgeDialog for every edge that is edited.
     */
    private EdgeDialog edgeDialog;

    private GraphUndoManager undoManager;

    /**
     * The graph component; its model is the field below.
     */
    private DependencyGraph graph;

    private DependencyGraphModel model;

    private JScrollPane graphScrollPane;

    /**
     * Primary algorithm for arrange(). Its progress is polled by a timer, and it can be stopped
     * through setAllowedToRun.
     */
    private final JGraphLayoutAlgorithm layoutAlg = new SugiyamaLayoutAlgorithm();

    /**
     * Used by arrange() only when the primary algorithm throws.
     */
    private final JGraphLayoutAlgorithm backupAlg = new CircleGraphLayout();

    /**
     * Dirty flag. ChangeListener sets it on any graph model event; applyChanges and perform clear
     * it; close reads it to decide whether to ask about saving.
     */
    private boolean hasChanged = false;

    /** Printer job shared by print setup and print, so the setup choices are used. */
    private PrinterJob printerJob;

    /**
     * Item type used for the "view all" entry in the view combo box; folder entries use
     * TYPE_FOLDER.
     */
    public final int TYPE_VIEW_ALL = 0;

    public final int TYPE_FOLDER = 1;

    /**
     * The order of steps matters. createActions must run before createUI because the menus,
     * toolbar and popups read the action fields, which would still be null otherwise. undoManager
     * must be set before anything calls updateEditHistoryButtons.
     */
    public JobDependenciesEditor(UIController ctrl, JFrame parent) {
        this.ctrl = ctrl;
        edgeDialog = new EdgeDialog(ctrl, this);

        setTitle(Resources.get(RES_PREFIX + "title"));
        setName("JobDependenciesEditor");
        setResizable(true);
        setIconImage(Resources.createImage("com/allelia/jscheduler/ui/res/dependency.gif"));
        business = ctrl.getBusiness();
        model = new DependencyGraphModel(business);
        graph = new DependencyGraph(model, this);

        // Registered before any edit can happen, so the first user change already marks the editor
        // as dirty.
        model.addGraphModelListener(new ChangeListener());
        createActions();
        createUI();
        pack();
        setLocationRelativeTo(parent);

        undoManager = new DependencyUndoManger();

        // The window does not hide by itself. close() decides, and choosing Cancel in its save
        // prompt keeps the window open.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                close();
                return;
            }
        });

        // Refreshes the enabled state of undo and redo whenever the business notifier reports a
        // GRAPH_CHANGED event.
        business.getNotifier().addListener(new SchedListener(new int[] { SchedEvent.GRAPH_CHANGED }) {
            public void eventOccurred(SchedEvent evt) {
                updateEditHistoryButtons();
            }
        });

        // Every undoable model edit goes to DependencyUndoManger, which records the edit and then
        // refreshes the undo and redo buttons.
        model.addUndoableEditListener(undoManager);
    }

    private void createUI() {
        setJMenuBar(new MainMenu());

        Container container = getContentPane();
        container.add(new MainToolBar(), BorderLayout.NORTH);

        graphScrollPane = new JScrollPane(graph);
        JPanel graphPanel = new JPanel();
        // When the panel is resized, a fit-all zoom is recomputed for the new size; any other zoom
        // level is left as it is.
        graphPanel.addComponentListener(new GraphSizeListener(graphPanel));
        graphPanel.setLayout(new BorderLayout());
        graphPanel.add(graphScrollPane, BorderLayout.CENTER);

        JLabel graphLabel = new JLabel();
        graphLabel.setText(Resources.get(RES_PREFIX + "graphLabel"));
        graphLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        graphPanel.add(graphLabel, BorderLayout.NORTH);

        // LiveJobTree
        jobTree = new LiveJobTree();
        ControlUtil.fixJTreeDragAndDropBug(jobTree);
        jobTreeModel = new LiveJobTreeModel(this.ctrl.getBusiness());
        jobTree.setModel(jobTreeModel);
        jobTree.setSelectionModel(new DefaultTreeSelectionModel());
        jobTree.setFocusable(false);
        jobTree.setEditable(false);
        jobTree.setRootVisible(false);
        jobTree.setShowsRootHandles(true);

        // Drag support comes from TreeTransferHandler below. It only exports items, so nothing can
        // be dropped onto the tree.
        jobTree.setDragEnabled(true);

        TreeTransferHandler handler = new TreeTransferHandler(jobTree);
        jobTree.setTransferHandler(handler);
        // A non-null tooltip text registers the tree with Swing's tooltip manager, which is what
        // lets tooltips appear over tree nodes.
        jobTree.setToolTipText("");
        MultiLineToolTipUI.initialize();

        DragSource.getDefaultDragSource().addDragSourceListener(new DragSourceListener() {
            public void dragEnter(DragSourceDragEvent dsde) {
            }

            public void dragOver(DragSourceDragEvent dsde) {
            }

            public void dropActionChanged(DragSourceDragEvent dsde) {
            }

            public void dragDropEnd(DragSourceDropEvent dsde) {
            }

            // Only dragExit does anything: it sets the cursor of the drag source context to the
            // default move-drop cursor.
            public void dragExit(DragSourceEvent dse) {
                dse.getDragSourceContext().setCursor(DragSource.DefaultMoveDrop);
            }
        });

        jobTree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent event) {
                // Presses that do not land on a row are ignored, so a double-click on empty space
                // inserts nothing.
                if (jobTree.getRowForLocation(event.getX(), event.getY()) == -1) return;

                // if user double-clicks
                if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() >= 2) {
                    // Reads the tree's current selection rather than the clicked location. Only
                    // jobs are inserted this way, at the slot found by findEmptySlot; folders are
                    // ignored.
                    ModelItem item = (ModelItem) ((DefaultMutableTreeNode) jobTree.getSelectionPath().getLastPathComponent()).getUserObject();
                    if (item.getType() == ModelItem.TYPE_JOB) {
                        model.insertFromTree(item.getId(), item.getType(), model.findEmptySlot());
                    }
                }
            }

        });

        // Popup menu for the job tree
        JPopupMenu jobTreePopupMenu = new JPopupMenu();
        jobTreePopupMenu.add(applyChangesAction).setName("applyChangesMenuItem");
        jobTreePopupMenu.addSeparator();
        jobTreePopupMenu.add(addAction).setName("addMenuItem");
        addAction.setEnabled(false);
        jobTreePopupMenu.add(deleteAction).setName("deleteMenuItem");
        deleteAction.setEnabled(false);
        jobTreePopupMenu.addSeparator();
        jobTreePopupMenu.add(printAction).setName("PrintMenuItem");
        jobTreePopupMenu.add(printSetupAction).setName("PrintSetupMenuItem");
        jobTreePopupMenu.addSeparator();
        jobTreePopupMenu.add(closeAction).setName("CloseMenuItem");

        JPopupMenu graphPopupMenu = new JPopupMenu();
        graphPopupMenu.add(applyChangesAction).setName("applyChangesMenuItem");
        graphPopupMenu.add(arrangeAction).setName("autoArrangeMenuItem");
        graphPopupMenu.add(showGridAction).setName("showGridMenuItem");
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(deleteAction).setName("deleteMenuItem");
        graphPopupMenu.add(changeAction).setName("changeMenuItem");
        changeAction.setEnabled(false);
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(groupAction).setName("groupMenuItem");
        graphPopupMenu.add(ungroupAction).setName("ungroupMenuItem");
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(printAction).setName("PrintMenuItem");
        graphPopupMenu.add(printSetupAction).setName("PrintSetupMenuItem");
        graphPopupMenu.addSeparator();
        graphPopupMenu.add(closeAction).setName("CloseMenuItem");

        // A right-click first selects the row under the pointer, so Add works on that row. Over
        // empty space the selection is cleared and Add is disabled.
        jobTree.addMouseListener(new PopupMenuListener(jobTreePopupMenu) {
            public void showPopup(MouseEvent event) {
                int row = jobTree.getRowForLocation(event.getX(), event.getY());
                jobTree.setSelectionPath(jobTree.getPathForLocation(event.getX(), event.getY()));
                addAction.setEnabled(row != -1);
                super.showPopup(event);
            }
        });
        // Before the graph popup appears, each action is enabled from the graph selection. Change
        // needs the selection cell to be a dependency edge. Group needs at least two selected
        // cells and Ungroup needs at least one.
        graph.addMouseListener(new PopupMenuListener(graphPopupMenu) {
            public void showPopup(MouseEvent event) {
                Object obj = graph.getSelectionCell();
                deleteAction.setEnabled(obj != null);
                changeAction.setEnabled(obj != null && obj instanceof DependencyGraphModel.DependencyEdge);
                groupAction.setEnabled(graph.getSelectionCount() > 1);
                ungroupAction.setEnabled(graph.getSelectionCount() >= 1);

                super.showPopup(event);
            }
        });

        JScrollPane scrollPane = new JScrollPane(jobTree);

        JPanel treePanel = new JPanel();
        treePanel.setLayout(new BorderLayout());
        treePanel.add(scrollPane, BorderLayout.CENTER);

        JLabel treeLabel = new JLabel();
        treeLabel.setText(Resources.get(RES_PREFIX + "treeLabel"));
        treeLabel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        treePanel.add(treeLabel, BorderLayout.NORTH);

        // The divider starts at 200 pixels, the same as the preferred width of the tree's scroll
        // pane, so the tree shows in full at first.
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treePanel, graphPanel);
        splitPane.setContinuousLayout(true);
        splitPane.setOneTouchExpandable(false);
        splitPane.setDividerLocation(200);
        splitPane.setDividerSize(5);
        splitPane.setBorder(new EmptyBorder(0, 0, 0, 0));

        graphScrollPane.setPreferredSize(new Dimension(500, 400));
        scrollPane.setPreferredSize(new Dimension(200, 400));

        container.add(splitPane, BorderLayout.CENTER);

        // Binds the help key of this window to the dependency-editor help topic.
        Help.getInstance().enableHelpKey(getRootPane(), "JobDependencies.JobDependenciesEditor");
    }

    // creates all the JActions
    private void createActions() {
        // Reached from the window's close button and from Alt+F4, and both go through close().
        closeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                close();
            }
        };
        KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.ALT_MASK);
        // The boolean passed here is true for most actions. Undo and redo pass false, and their
        // state is then set by updateEditHistoryButtons.
        ActionUtil.setupAction(closeAction, accelerator, null, RES_PREFIX + "close", RES_PREFIX + "closeMnemonic",
                true, Resources.createIcon("com/allelia/jscheduler/ui/res/dependency_close.gif"));

        applyChangesAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                applyChanges();
            }
        };
        accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_MASK);
        ActionUtil.setupAction(applyChangesAction, accelerator, null, RES_PREFIX + "applyChanges", RES_PREFIX
                + "applyChangesMnemonic", true, Resources.createIcon("com/allelia/jscheduler/ui/res/dependency_apply.gif"));

        arrangeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                arrange();
            }
        };
        ActionUtil.setupAction(arrangeAction, null, null, RES_PREFIX + "arrange", RES_PREFIX + "arrangeMnemonic",
                true, Resources.createIcon("com/allelia/jscheduler/ui/res/dependency_arrange.gif"));

        // Toggles the grid and swaps the action's label between the "hide" and "show" keys, so the
        // menu text always names the next thing a click will do.
        showGridAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                boolean visible = !graph.isGridVisible();
                graph.setGridVisible(visible);
                graph.setDoubleBuffered(false);
                if (visible) {
                    ActionUtil.updateAction(showGridAction, RES_PREFIX + "hideGrid", RES_PREFIX + "hideGridMnemonic");
                }
                else {
                    ActionUtil.updateAction(showGridAction, RES_PREFIX + "showGrid", RES_PREFIX + "showGridMnemonic");
                }
            }
        };
        ActionUtil.setupAction(showGridAction, null, null, RES_PREFIX + "showGrid", RES_PREFIX + "showGridMnemonic",
                true, null);

        printAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                print();
            }
        };
        accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK);
        ActionUtil.setupAction(printAction, accelerator, null, RES_PREFIX + "print", RES_PREFIX + "printMnemonic",
                true, Resources.createIcon("com/allelia/jscheduler/ui/res/dependency_print.gif"));

        printSetupAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                printSetup();
            }
        };
        ActionUtil.setupAction(printSetupAction, null, null, RES_PREFIX + "printSetup", RES_PREFIX
                + "printSetupMnemonic", true, null);

        undoAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                undo();
            }
        };
        accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK);
        ActionUtil.setupAction(undoAction, accelerator, null, RES_PREFIX + "undo", RES_PREFIX + "undoMnemonic", false,
                Resources.createIcon("com/allelia/jscheduler/ui/res/dependency_undo.gif"));

        redoAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                redo();
            }
        };
        accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK);
        ActionUtil.setupAction(redoAction, accelerator, null, RES_PREFIX + "redo", RES_PREFIX + "redoMnemonic", false,
                Resources.createIcon("com/allelia/jscheduler/ui/res/dependency_redo.gif"));

        // Inserts the selected tree item, job or folder with its type passed through, at an empty
        // slot. With no selection it does nothing.
        addAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                TreePath path = jobTree.getSelectionPath();
                DefaultMutableTreeNode node = path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
                if (node != null) {
                    ModelItem item = (ModelItem) node.getUserObject();
                    model.insertFromTree(item.getId(), item.getType(), model.findEmptySlot());
                }
            }
        };
        ActionUtil.setupAction(addAction, null, null, RES_PREFIX + "add", RES_PREFIX + "addMnemonic", true, null);

        deleteAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                graph.removeSelected();
            }
        };
        ActionUtil.setupAction(deleteAction, null, null, RES_PREFIX + "delete", RES_PREFIX + "deleteMnemonic", true,
                null);

        // Opens the edge dialog only when the single selection cell is a dependency edge. Other
        // cells are ignored.
        changeAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                Object selection = graph.getSelectionCell();
                if (selection != null && selection instanceof DependencyGraphModel.DependencyEdge)
                    showEdgeDialog((DependencyGraphModel.DependencyEdge) selection);
            }
        };
        ActionUtil.setupAction(changeAction, null, null, RES_PREFIX + "change", RES_PREFIX + "changeMnemonic", true,
                null);

        // Group and Ungroup act on all currently selected graph cells.
        groupAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                graph.group(graph.getSelectionCells());
            }
        };
        ActionUtil.setupAction(groupAction, null, null, RES_PREFIX + "group", RES_PREFIX + "groupMnemonic", true,
                null);

        ungroupAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                graph.ungroup(graph.getSelectionCells());
            }
        };
        ActionUtil.setupAction(ungroupAction, null, null, RES_PREFIX + "ungroup", RES_PREFIX + "ungroupMnemonic",
                true, null);
    }

    /**
     * The canRedo check avoids the exception that UndoManager.redo throws when there is nothing to
     * redo. The buttons are refreshed either way.
     */
    private void redo() {
        if (undoManager.canRedo()) undoManager.redo();
        updateEditHistoryButtons();
    }

    /**
     * The same guard as redo, using canUndo before undo.
     */
    private void undo() {
        if (undoManager.canUndo()) undoManager.undo();
        updateEditHistoryButtons();
    }

    /**
     * Uses the GraphUndoManager overloads that take the model as the source, so the button state
     * follows the edits recorded for this graph model.
     */
    protected void updateEditHistoryButtons() {
        undoAction.setEnabled(undoManager.canUndo(model));
        redoAction.setEnabled(undoManager.canRedo(model));
    }

    /**
     * Reloads the tree, then the graph model, and only after that discards the undo history and
     * clears the dirty flag. Whatever init does to the model therefore can neither be undone nor
     * trigger a save prompt.
     */
    public void perform() {
        jobTreeModel.init();
        model.init();
        undoManager.die();
        updateEditHistoryButtons();
        hasChanged = false;
        setVisible(true);
    }

    /**
     * The same dialog instance is loaded with the edge and then shown for each edit.
     */
    public void showEdgeDialog(DependencyGraphModel.DependencyEdge edge) {
        edgeDialog.init(edge);
        edgeDialog.show();
    }

    /**
     * Runs the print dialog on its own thread. The choices made there stay in the shared
     * PrinterJob, so the next print() uses them.
     */
    private void printSetup() {
        new Thread() {
            public void run() {
                PrinterJob pj = sharedPrinterJob();
                pj.printDialog();
            }

        }.start();

    }

    /**
     * Creates the PrinterJob on first use. The method is synchronized because both the print-setup
     * thread and the print thread call it, and they must get the same instance.
     */
    private synchronized PrinterJob sharedPrinterJob() {
        if (printerJob == null) {
            printerJob = PrinterJob.getPrinterJob();
        }
        return printerJob;
    }

    /**
     * Folders are added in name order, and then the padded "view all" entry with id JID(0) is put
     * at index 0. That entry is added last, so it takes no part in the sort. If reading the
     * folders throws SchedException, the list holds only "view all". The selection is set before
     * the listener is attached, so building the box does not change the graph view.
     */
    private class ViewListBox extends JComboBox {
        public ViewListBox() {
            try {
                SchedIterator it = business.getJobDb().getFolders();
                while (it.hasNext()) {
                    addFolder((Folder) it.next());
                }
            } catch (SchedException ex) {
            }

            String all = " " + Resources.get(RES_PREFIX + "viewAll") + " ";
            ModelItem allModel = new ModelItem(all, TYPE_VIEW_ALL, false);
            allModel.setId(new JID(0L));
            insertItemAt(allModel, 0);
            setSelectedIndex(0);
            addActionListener(new ViewListActionListener());
            setRenderer(new ViewComboRenderer());
        }

        /**
         * Insertion sort by name. Example: folders arriving as B, A, C give [B], then A compares
         * below B and goes to index 0, giving [A, B], and C compares below neither and is
         * appended, giving [A, B, C].
         */
        private void addFolder(Folder folder) {
            int count = getItemCount();
            for (int i = 0; i < count; i++) {
                ModelItem mi = (ModelItem) dataModel.getElementAt(i);
                if (folder.getName().compareTo(mi.getName()) < 0) {
                    ModelItem item = new ModelItem(folder.getName(), TYPE_FOLDER, false);
                    item.setId(folder.getId());
                    insertItemAt(item, i);
                    return;
                }
            }

            ModelItem item = new ModelItem(folder.getName(), TYPE_FOLDER, false);
            item.setId(folder.getId());
            addItem(item);
        }

        public class ViewComboRenderer extends IconComboBoxRenderer {
            public ViewComboRenderer() {
                super(MasterPanel.folderIcon);
            }

            protected void selectIcon(ModelItem item) {
                // no icon for the "view all" entry
                if (item.getType() == TYPE_VIEW_ALL) {
                    setIcon(null);
                }
                else {
                    super.selectIcon(item);
                }
            }
        }

        /**
         * "View all" shows every cell and enables every folder in the tree. A folder entry limits
         * both the graph and the tree to that folder's id.
         */
        private class ViewListActionListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                ModelItem mi = (ModelItem) cb.getSelectedItem();
                if (mi.getType() == TYPE_VIEW_ALL) {
                    graph.showAll();
                    jobTree.enableAllFolders();
                }
                else {
                    graph.showFolder(mi.getId());
                    jobTree.enableFolder(mi.getId());
                }
            }
        }

    }

    /**
     * Zoom percentages in descending order, followed by the fit-all entry. Index 3 is the 100
     * percent entry and is selected before the listener is attached, so no zoom happens at
     * construction.
     */
    private class ZoomListBox extends JComboBox {
        public ZoomListBox() {
            addItem(new ZoomObject(200));
            addItem(new ZoomObject(150));
            addItem(new ZoomObject(125));
            addItem(new ZoomObject(100));
            addItem(new ZoomObject(90));
            addItem(new ZoomObject(80));
            addItem(new ZoomObject(60));
            addItem(new ZoomObject(50));
            addItem(new ZoomObject(30));
            // 0 means zoom to fit
            addItem(new ZoomObject(DependencyGraph.ZOOM_FIT_ALL));
            setSelectedIndex(3);
            addActionListener(new ZoomListActionListener());
        }

        /**
         * Index 9 is the fit-all entry because it is the tenth item added. Reordering the entries
         * above would break this. Changing the selection fires the listener, which applies the
         * zoom.
         */
        public void setZoomFitAll() {
            setSelectedIndex(9);
        }

        private class ZoomListActionListener implements ActionListener {
            public void actionPerformed(ActionEvent e) {
                JComboBox cb = (JComboBox) e.getSource();
                ZoomObject zo = (ZoomObject) cb.getSelectedItem();
                zoomTo(zo.getZoomValue());
            }
        }

        private class ZoomObject {
            private int zoomValue;

            public ZoomObject(int val) {
                zoomValue = val;
            }

            public int getZoomValue() {
                return zoomValue;
            }

            /**
             * Shows the fit-all label for the fit entry and otherwise the number plus the
             * localized percent suffix, for example "150" followed by that suffix.
             */
            public String toString() {
                if (zoomValue == DependencyGraph.ZOOM_FIT_ALL)
                    return Resources.get(RES_PREFIX + "zoomToFit");
                else
                    return zoomValue + " " + Resources.get(RES_PREFIX + "zoomPercentChar");
            }
        }

    }

    /**
     * Prints the graph on a background thread through the shared PrinterJob, so print-setup
     * choices apply. A PrinterException is logged, and the cursor goes back to default whether
     * printing succeeded or failed.
     */
    private void print() {
        new Thread() {
            public void run() {
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try {
                    PrinterJob pj = sharedPrinterJob();
                    pj.setPrintable(graph);
                    pj.setJobName("Job Dependencies");
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    pj.print();
                } catch (PrinterException ex) {
                    log.error("Printing error: ", ex);
                }
                setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }.start();
    }

    /**
     * Collects the cells the layout cache marks as visible, skipping nulls. Under a folder view,
     * arrange therefore lays out only that folder's cells.
     */
    private Object[] getVisibleCells() {
        ArrayList selectedCells = new ArrayList();
        Object[] allCells = JGraphUtilities.getAll(graph);
        GraphLayoutCache cache = graph.getGraphLayoutCache();
        for (int i = 0; i < allCells.length; i++) {
            if (allCells[i] != null && cache.isVisible(allCells[i]))
                selectedCells.add(allCells[i]);
        }
        Object[] result = selectedCells.toArray();
        return result;
    }

    /**
     * The progress monitor is scaled to the primary algorithm's maximum. A timer polls it every
     * second and calls setAllowedToRun(false) once the user cancels. The layout runs on a worker
     * thread and falls back to the circle layout if the primary algorithm throws; failures of the
     * fallback are ignored.
     */
    private void arrange() {
        if (layoutAlg == null) return;
        final ProgressMonitor progressMonitor = new ProgressMonitor(this, "Performing Layout...", "", 0, layoutAlg.getMaximumProgress());
        progressMonitor.setProgress(0);
        progressMonitor.setMillisToDecideToPopup(1000);
        final Timer updater = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent actione) {
                progressMonitor.setProgress(layoutAlg.getProgress());
                layoutAlg.setAllowedToRun(!progressMonitor.isCanceled());
            }
        });
        new Thread() {
            public void run() {
                try {
                    Object[] cells = getVisibleCells();
                    if (cells != null && cells.length > 0) {
                        updater.start();
                        try {
                            JGraphLayoutAlgorithm.applyLayout(graph, cells, layoutAlg);
                        } catch (Exception e) {
                            // Fall back to the backup algorithm
                            progressMonitor.setProgress(backupAlg.getProgress());
                            try {
                                JGraphLayoutAlgorithm.applyLayout(graph, cells, backupAlg);
                            } catch (Exception e1) {}
                        }
                    }
                } finally {
                    // Shift vertices so that none has a negative x coordinate
                    double maxShift = 0;
                    Object[] roots = DefaultGraphModel.getRoots(model);
                    int len = roots.length;
                    for (int i = 0; i < len; i++) {
                        if (JGraphUtilities.isVertex(model, roots[i])) {
                            Rectangle2D rb = GraphConstants.getBounds(model.getAttributes(roots[i]));
                            if (rb != null) {
                                double x = rb.getX();
                                if (x < 0 && maxShift < Math.abs(x)) maxShift = Math.abs(x);
                            }
                        }
                    }
                    if (maxShift > 0) {
                        for (int i = 0; i < len; i++) {
                            if (JGraphUtilities.isVertex(model, roots[i])) {
                                Rectangle2D rb = GraphConstants.getBounds(model.getAttributes(roots[i]));
                                rb.setRect(rb.getX() + maxShift, rb.getY(), rb.getWidth(), rb.getHeight());
                            }
                        }
                        // Commit to GraphLayoutCache
                        GraphLayoutCache cache = graph.getGraphLayoutCache();
                        // The bounds were changed in place in the model's attribute maps, so the
                        // layout cache must be refreshed from those attributes before the change
                        // appears.
                        cache.refresh(cache.getMapping(roots), false);
                        graph.repaint();
                    }
                    // Reset progressmeter
                    progressMonitor.close();
                    updater.stop();
                }
                // If the view is in fit-all mode, the zoom is refitted to the new layout.
                invalidateZoom();
            }
        }.start();
    }

    /**
     * Writes the graph model back through the model's applyChanges and then clears the dirty flag.
     */
    private void applyChanges() {
        model.applyChanges();
        hasChanged = false;
    }

    private void zoomTo(int value) {
        graph.setZoom(value);
    }

    /**
     * Scrolls the graph back to its top-left corner.
     */
    public void resetGraphScrollCoord() {
        graphScrollPane.scrollRectToVisible(new Rectangle(0, 0, 10, 10));
    }

    /**
     * Only fit-all needs recomputing, after the panel is resized or the graph is re-laid out.
     * Fixed percentage zooms are left as they are. The scroll position is reset so the fitted
     * graph starts at the origin.
     */
    public void invalidateZoom() {
        // 0 means zoom to fit
        if (graph.getZoom() == DependencyGraph.ZOOM_FIT_ALL) {
            graph.setZoom(DependencyGraph.ZOOM_FIT_ALL);
            resetGraphScrollCoord();
        }
    }

    private class GraphSizeListener implements ComponentListener {
        private JPanel graphPanel;

        public GraphSizeListener(JPanel graphPanel) {
            this.graphPanel = graphPanel;
        }

        public void componentResized(ComponentEvent e) {
            if (e.getComponent() == graphPanel) {
                invalidateZoom();
            }
        }

        public void componentMoved(ComponentEvent e) {
        }

        public void componentShown(ComponentEvent e) {
        }

        public void componentHidden(ComponentEvent e) {
        }

    }

    /**
     * The File and Edit menus reuse the shared actions; the Help menu comes from MenuUtil.
     */
    private class MainMenu extends JMenuBar {
        public MainMenu() {
            JMenu menu = createMenu("menuFile", "menuFileMnemonic");
            menu.setName("FileMenu");
            menu.add(applyChangesAction).setName("applyChangesMenuItem");
            menu.addSeparator();
            menu.add(printAction).setName("PrintMenuItem");
            menu.add(printSetupAction).setName("PrintSetupMenuItem");
            menu.addSeparator();
            menu.add(closeAction).setName("CloseMenuItem");
            add(menu);

            menu = createMenu("menuEdit", "menuEditMnemonic");
            menu.setName("EditMenu");
            menu.add(undoAction).setName("undoMenuItem");
            menu.add(redoAction).setName("redoMenuItem");
            menu.addSeparator();
            menu.add(arrangeAction).setName("autoArrangeMenuItem");
            menu.add(showGridAction).setName("showGridMenuItem");
            menu.addSeparator();
            menu.add(addAction).setName("addMenuItem");
            menu.add(deleteAction).setName("deleteMenuItem");
            menu.add(changeAction).setName("changeMenuItem");
            menu.addSeparator();
            menu.add(groupAction).setName("groupMenuItem");
            menu.add(ungroupAction).setName("ungroupMenuItem");
            add(menu);

            MenuUtil.addHelpMenu(ctrl, this, JobDependenciesEditor.this);
        }

        /**
         * Builds a menu from resource keys. The mnemonic is set only when a key is given.
         */
        private JMenu createMenu(String name, String mnemonicName) {
            JMenu menu = new JMenu(Resources.get(RES_PREFIX + name));
            if (mnemonicName != null) {
                menu.setMnemonic(Resources.getMnemonic(RES_PREFIX + mnemonicName));
            }
            return menu;
        }
    }

    /**
     * Toolbar buttons come first. After them, a GridBag row holds the zoom label, the zoom box,
     * the view label and the view box in columns 0 to 3.
     */
    private class MainToolBar extends JToolBar {
        public MainToolBar() {
            setFloatable(false);
            setRollover(true);
            createButton("ttCloseButton", "blCloseButton", closeAction);
            createButton("ttApplyButton", "blApplyButton", applyChangesAction);
            createButton("ttArrangeButton", "blArrangeButton", arrangeAction);
            createButton("ttPrintButton", "blPrintButton", printAction);
            createButton("ttUndoButton", "blUndoButton", undoAction);
            createButton("ttRedoButton", "blRedoButton", redoAction);

            JPanel lists = new JPanel(new GridBagLayout());
            lists.add(new JLabel(Resources.get(RES_PREFIX + "zoomLabel")), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 20, 0, 5), 0, 0));
            lists.add(new ZoomListBox(), new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            lists.add(new JLabel("    " + Resources.get(RES_PREFIX + "viewLabel")),
                      new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            lists.add(new ViewListBox(), new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 5), 0, 0));
            add(lists);
            addSeparator();
        }

        private JButton createButton(String tt, String bl, AbstractAction action) {
            JButton button = ToolbarUtil.createToolBarButton(action, RES_PREFIX + tt, RES_PREFIX + bl);
            add(button);
            return button;
        }
    }

    /**
     * Returns the option chosen in the save prompt, or -1 when there were no changes. Yes applies
     * the changes and hides the window. No hides it and leaves the flag set until the next
     * perform. Cancel, or closing the prompt, keeps the window open.
     */
    public int close() {
        if (hasChanged) {
            int opt = CustomOptionPane.showConfirmDialog(this, Resources.get(RES_PREFIX + "saveChanges"), getTitle(), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            if (opt == JOptionPane.YES_OPTION) {
                applyChanges();
                setVisible(false);
            }
            else if (opt == JOptionPane.NO_OPTION) {
                setVisible(false);
            }
            return opt;
        }
        else {
            setVisible(false);
            return -1;
        }

    }

    /**
     * Any graph model event marks the editor as changed; it does not look at what the event
     * contains.
     */
    public class ChangeListener implements GraphModelListener {
        public void graphChanged(GraphModelEvent evt) {
            hasChanged = true;
        }
    }

    /**
     * Export-only transfer handler. The drag carries the selected item's id and type in a
     * DiagramTransferable, and returning null cancels the drag.
     */
    private class TreeTransferHandler extends TransferHandler {
        private JTree tree;

        public TreeTransferHandler(JTree tree) {
            this.tree = tree;
        }

        protected Transferable createTransferable(JComponent c) {
            TreePath treePath = tree.getSelectionPath();
            if (treePath != null) {
                ModelItem item = (ModelItem) ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject();
                // items of type 9 can only be dragged when modifiable
                if (item.getType() == ModelItem.TYPE_FOLDER && !item.isModifiable()) return null;
                return new DiagramTransferable(item.getId(), item.getType());
            }
            return null;
        }

        public int getSourceActions(JComponent c) {
            // Both copy and move are offered to the drop target.
            return COPY_OR_MOVE;
        }

        /**
         * Always false, so nothing can be dropped onto the tree.
         */
        public boolean canImport(JComponent comp, DataFlavor transferFlavors[]) {
            return false;
        }

    }

    /**
     * Records each edit as GraphUndoManager normally does and then refreshes the undo and redo
     * buttons, so they reflect the new edit at once.
     */
    public class DependencyUndoManger extends GraphUndoManager {
        public void undoableEditHappened(UndoableEditEvent e) {
            super.undoableEditHappened(e);
            updateEditHistoryButtons();
        }
    }

}
