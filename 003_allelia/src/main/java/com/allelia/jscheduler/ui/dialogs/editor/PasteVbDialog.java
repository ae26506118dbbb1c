/*
 * A modal dialog that lets the user pick a VBScript method from a tree built from an XML syntax
 * document and insert its call syntax at the caret of a JEditTextArea. The constructor builds the
 * UI first, then fills the tree from the document, then wires the buttons. Selecting or
 * double-clicking a tree node fills the table with the parameters of that node's method and
 * enables OK. accept then reads the tree selection, rewrites the syntax and writes it into the
 * editor. The tree has three levels below its root: groups, then methods, then parameters.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import org.syntax.jedit.JEditTextArea;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PasteVbDialog extends BaseDialog {

    private static final String RES_PREFIX = "PasteVbDialog.";
    /**
     * Static, so each new dialog replaces the tree and table held here, and the listeners read
     * them through these fields.
     */
    private static JTree tree;
    private DefaultMutableTreeNode root;
    private static JTable itemDescPane;
    private JEditTextArea editor;
    private SButton okBtn;
    private SButton cancelBtn;

    PasteVbDialog(UIController controller, JDialog parent, JEditTextArea editor, Document vbSyntaxDoc) {
        super(controller, parent, true, "Tools.VBScriptEditor", "PasteVbDialog");
        super.initUI();
        setTitle(Resources.get(RES_PREFIX + "title"));
        createUI();
        loadXml(vbSyntaxDoc);
        createActions();
        setLocationRelativeTo(parent);
        // The editor is only read in accept, which runs after a button click, so setting it after
        // the UI is built is enough.
        this.editor = editor;
    }

    private void createUI(){
        /* Tree */
        root = new DefaultMutableTreeNode(Resources.get(RES_PREFIX + "rootLabel"));
        tree = new JTree(root);
        // Single selection keeps getLastSelectedPathComponent the one node that displayDesc and
        // accept act on.
        tree.getSelectionModel().setSelectionMode (TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.putClientProperty ("JTree.lineStyle", "Angled");
        tree.setShowsRootHandles(true);
        // Registering the tree with the ToolTipManager is what makes the per-node tool tips set by
        // MyRenderer appear.
        ToolTipManager.sharedInstance().registerComponent(tree);
        tree.setCellRenderer(new MyRenderer());
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent tse) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
                if (node != null)
                    displayDesc(node);
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                // A press outside any row gives -1 and is ignored.
                if (selRow == -1)
                    return;

                if (e.getClickCount() == 2) {
                    TreePath selPath = tree.getPathForRow(selRow);
                    // A double-click first selects the clicked row, so accept and the table see
                    // the same node.
                    tree.setSelectionPath(selPath);
                    DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
                    if (node != null)
                        displayDesc(node);
                    return;
                }
            }
        });
        JScrollPane treePane = new JScrollPane(tree);

        /* Table */
        class viewOnlyTableModel extends DefaultTableModel {
            /**
             * No cell can be edited, so the table only shows the parameter descriptions.
             */
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        }
        final viewOnlyTableModel tableModel = new viewOnlyTableModel();
        itemDescPane = new JTable(tableModel);
        itemDescPane.setCellSelectionEnabled(false);
        tableModel.addColumn(Resources.get(RES_PREFIX + "col1"));
        itemDescPane.getColumnModel().getColumn(0).setPreferredWidth(100);
        tableModel.addColumn(Resources.get(RES_PREFIX + "col2"));
        itemDescPane.getColumnModel().getColumn(1).setPreferredWidth(50);
        tableModel.addColumn(Resources.get(RES_PREFIX + "col3"));
        itemDescPane.getColumnModel().getColumn(2).setPreferredWidth(400);
        itemDescPane.getColumnModel().getColumn(0).setCellRenderer(new VerticalAlignedTableCell());
        itemDescPane.getColumnModel().getColumn(1).setCellRenderer(new VerticalAlignedTableCell());
        itemDescPane.getColumnModel().getColumn(2).setCellRenderer(new MultiLineTableCell());
        // With auto-resize off, the 100/50/400 preferred widths hold and the table scrolls
        // sideways instead of squeezing the help column.
        itemDescPane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        itemDescPane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane tablePane = new JScrollPane(itemDescPane);

        /* Split pane */
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitPane.setLeftComponent(treePane);
        splitPane.setRightComponent(tablePane);
        Dimension minimumSize = new Dimension(100, 100);
        tablePane.setMinimumSize(minimumSize);
        treePane.setMinimumSize(minimumSize);
        splitPane.setDividerLocation(200);
        splitPane.setPreferredSize(new Dimension(800, 500));

        /* Buttons */
        cancelBtn = new SButton(Resources.get(RES_PREFIX + "buttonCancel"));
        okBtn = new SButton(Resources.get(RES_PREFIX + "buttonOk"));
        // OK stays disabled until displayDesc shows a method or one of its parameters.
        okBtn.setEnabled(false);

        /* Main layout */
        Container cont = getContentPane();
        cont.setLayout(new GridBagLayout());
        cont.add(splitPane, new GridBagConstraints(0, 0, 4, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

        cont.add(new JPanel (new BorderLayout()), new GridBagConstraints(0, 1, 4, 1, 0, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 8), 0, 0));
        //Left-bottom
        cont.add (helpButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));
        //Bottom
        cont.add (new JPanel(new BorderLayout()), new GridBagConstraints(1, 2, 2, 1, 1, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets (0, 0, 0, 0), 0, 0));
        Box btns = new Box(BoxLayout.X_AXIS);
        btns.add (okBtn);
        btns.add (Box.createHorizontalStrut(4));
        btns.add (cancelBtn);
        cont.add (btns, new GridBagConstraints(3, 2, 1, 1, 0, 0, GridBagConstraints.EAST,
                GridBagConstraints.HORIZONTAL, new Insets (4, 4, 4, 4), 0, 0));

        createHotKeys();

        pack();
        setResizable(false);
    }

    /** Creates key mnemonics. */
    private void createHotKeys() {
        // The mnemonic for Cancel is read from the "buttonCloseMnemonic" resource key.
        cancelBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonCloseMnemonic"));
        okBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonOkMnemonic"));
        helpButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonHelpMnemonic"));
    }

    private void createActions(){
        //OK
        okBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                accept();
            }
        });
        //Cancel
        cancelBtn.addActionListener(escAction);
    }

    public void accept() {
        DefaultMutableTreeNode tn = 
                (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if (tn != null) {
            // A selected parameter (level 3) stands for its method, so the method's syntax is the
            // one inserted.
            if (tn.getLevel() == 3)
                tn = (DefaultMutableTreeNode)tn.getParent();
            if (tn.getLevel() == 2) {
                // set text         
                String text = ((vbSyntaxItem)tn.getUserObject()).syntax;
                text = text.replaceAll("void ", "");
                text = text.replaceAll("String ", "/* String */ ");
                text = text.replaceAll("string ", "/* String */ ");
                text = text.replaceAll("int ", "/* int */ ");
                text = text.replaceAll("CompareInfo ", "/* CompareInfo */ ");
                text = text.replaceAll("FileSystemObject ", "/* FileSystemObject */ ");
                text = text.replaceAll("File ", "/* File */ ");
                text = text.replaceAll("Files ", "/* Files */ ");
                text = text.replaceAll("Folder ", "/* Folder */ ");
                text = text.replaceAll("Folders ", "/* Folders */ ");
                text = text.replaceAll("Drive ", "/* Drive */ ");
                text = text.replaceAll("Drives ", "/* Drives */ ");
                text = text.replaceAll("Boolean ", "/* bool */ ");
                text = text.replaceAll("boolean ", "/* bool */ ");
                text = text.replaceAll("Date ", "/* Date */ ");
                
                // check if current line has text
                int pos = editor.getCaretLine();
                if (pos >= 0) {
                    String lineText = editor.getLineText(pos);
                    if (lineText == null)
                        lineText = "";
                    lineText = StringUtil.replaceAll(lineText, "\t", "");
                    
                    // Tabs are stripped before the blank test, so a line holding only indentation
                    // counts as empty.
                    if (lineText.trim().equals("")) { // there is nothing else on this line.
                        // check parameters to see if it has a return value
                        int size = tn.getChildCount();
                        for (int i=0; i<size; i++) {
                            // An argument node's toString is its name. So if the caret line is
                            // blank and a method has a parameter named "return" in any letter
                            // case, the text becomes "result = " followed by the call.
                            if (tn.getChildAt(i).toString().equalsIgnoreCase("return")) {
                                text = "result = "+text;
                                break;
                            }
                        }
                    }
                }
                    
                // This replaces the editor's current selection, or inserts at the caret if nothing
                // is selected. The dialog then closes.
                editor.setSelectedText(text);
                cancel();
                return;
            }
        }
        // Reached with no selection, or with the root or a group selected.
        CustomOptionPane.showMessageDialog(this, 
            Resources.get(RES_PREFIX + "invalidSelection"), getTitle(), JOptionPane.WARNING_MESSAGE);
    }

    public void show() {
        // Delegates to the inherited show.
        super.show();
    }

    /** Load the XML document */
    private void loadXml(Document vbSyntaxDoc) {
        Element top = vbSyntaxDoc.getDocumentElement();
        // getElementsByTagName searches all descendants in document order, not only direct
        // children.
        NodeList groups = top.getElementsByTagName ("group");
        for (int i=0; i<groups.getLength(); i++) {
            Element e = (Element)groups.item(i);
            // A group node keeps its help text in both the syntax and help slots. Its icon file
            // name comes from the "img" attribute under the res folder.
            vbSyntaxItem group = new vbSyntaxItem(
                    e.getAttribute ("name"),
                    vbSyntaxItem.CLASS,
                    e.getAttribute ("help"),
                    null,
                    Resources.createIcon("com/allelia/jscheduler/ui/res/"+e.getAttribute("img")),
                    e.getAttribute ("help"), 
                    null);
            DefaultMutableTreeNode tn = createNode (root, group);
            // handles the methods
            NodeList keys = e.getElementsByTagName ("key");
            for (int j=0; j<keys.getLength(); j++) {
                e = (Element)keys.item(j);
                // The variable e is reused for the key. This is safe because the keys list was
                // taken from the group element before the reassignment. The same holds for the
                // parameters below.
                vbSyntaxItem key = new vbSyntaxItem (
                        e.getAttribute ("name"),
                        vbSyntaxItem.METHOD,
                        e.getAttribute ("syntax"),
                        null,
                        Resources.createIcon("com/allelia/jscheduler/ui/res/"+e.getAttribute("img")),
                        e.getAttribute ("help"), 
                        group.name);
                DefaultMutableTreeNode tn1 = createNode (tn, key);
                // handles arguments
                NodeList parameters = e.getElementsByTagName ("parameter");
                for (int k=0; k<parameters.getLength(); k++) {
                    e = (Element)parameters.item(k);
                    // Parameters get no icon, and their syntax is their name. DOM getAttribute
                    // returns an empty string for a missing attribute, so help is never null in
                    // vbSyntaxItem.
                    vbSyntaxItem parameter = new vbSyntaxItem (
                        e.getAttribute ("name"),
                        vbSyntaxItem.ARGUMENT,
                        e.getAttribute ("name"),
                        e.getAttribute ("type"),
                        null,
                        e.getAttribute ("help"), 
                        key.name);
                    createNode (tn1, parameter);
                }
            }
        }
        // The local TreePath named root shadows the field. Expanding it shows the group level when
        // the dialog opens.
        TreePath root = new TreePath(this.root.getPath());
        tree.expandPath (root);
    }

    /**
     * Shows the arguments of the selected method (level 2 and deeper) in the table pane.
     * @param node the DefaultMutableTreeNode
     */
    private void displayDesc(DefaultMutableTreeNode node) {
        DefaultTableModel tableModel = (DefaultTableModel)itemDescPane.getModel();
        // Rows are removed one at a time from the top until the table is empty.
        while (tableModel.getRowCount() > 0)
            tableModel.removeRow(0);
        okBtn.setEnabled(false);
        // The root (level 0) and groups (level 1) leave the table empty and OK disabled.
        if (node.getLevel() < 2)
            return;
        vbSyntaxItem nodeItem = (vbSyntaxItem)node.getUserObject();
        if (nodeItem.type == vbSyntaxItem.ARGUMENT)
            node = (DefaultMutableTreeNode)node.getParent();
        // The first child of the method is the first parameter, and a method with no children has
        // none. The sibling chain then walks the rest of them.
        node = node.getChildCount() > 0 ? (DefaultMutableTreeNode)node.getFirstChild() : null;
        while (node != null) {
            vbSyntaxItem item = (vbSyntaxItem)node.getUserObject();
            // The leading space pads each cell. Newlines that the vbSyntaxItem constructor
            // inserted into the help text are flattened back to spaces for the single table row.
            tableModel.addRow(new Object[] {" " + item.name, " " + item.datatype, " " + item. help.replaceAll("\n", " ")});
            node = node.getNextSibling();
        }
        // OK is enabled even for a method with no parameters, where the table stays empty.
        okBtn.setEnabled(true);
    }

    /**
     * @param parent the DefaultMutableTreeNode
     * @param info the item held by the new node
     */
    private DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, vbSyntaxItem info) {
        // The new node is appended as the parent's last child and returned, so the caller can nest
        // children under it.
        DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(info);
        parent.add(newNode);
        return newNode;
    }

    /* Class to hold information */
    private class vbSyntaxItem {
        public static final int CLASS = 0;
        public static final int METHOD = 1;   
        public static final int ARGUMENT = 2;    
        public String name;
        public String syntax;
        public String datatype;
        public ImageIcon img;
        public int type;
        public String help;
        public String parent;

        public vbSyntaxItem (String name, int type, String syntax, String datatype, ImageIcon img, String help, String parent) {
            this.name = name;
            this.type = type;
            this.datatype = datatype;
            this.img = img;
            this.syntax = syntax;
            this.parent = parent;
            this.help = "";
            // Help over 100 characters is wrapped at the first space at or after index 95.
            // Example: a 150-character text with its first such space at 97 gives a 97-character
            // line plus "\n". The 52-character rest has no space from 95 on, since indexOf returns
            // -1, and is appended as is.
            if (help.length() > 100) {
                // wrap long help text at the first space after column 95
                while (!help.equals("")) {
                    int pos = help.indexOf (' ', 95);
                    if (pos <= 0) {
                        this.help = this.help + help;
                        return;
                    }
                    this.help = this.help + help.substring (0, pos) + "\n";
                    // The space at pos is dropped, so the next line starts with the following
                    // word.
                    help = help.substring (pos+1);
                }
                
            } else {
                this.help = help;
            }
        }
        public String toString() {
            if (type == METHOD) {
                String p = parent;
                // Only the parent's part before its first space is used as the qualifier. Example:
                // parent "Str Functions" and syntax "Str.Len(s)" give the label "Len(s)".
                if (p.indexOf(' ') > 0)
                    p = p.substring(0,p.indexOf(' '));
                // p is joined into a regular expression, and "[.]" matches a literal dot.
                return syntax.replaceAll(p+"[.]","");
            } else {
                return name;
            }
        }
    }

    /* Tree cell renderer  */ 
    private class MyRenderer extends DefaultTreeCellRenderer {
        /**
         * The three icons are loaded once per renderer, not on every paint.
         */
        ImageIcon rootIcon;
        ImageIcon folderOpen;
        ImageIcon folderClosed;

        public MyRenderer() {
            rootIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/editor_pastejal.gif");
            folderClosed = Resources.createIcon("com/allelia/jscheduler/ui/res/folder_closed.gif");
            folderOpen = Resources.createIcon("com/allelia/jscheduler/ui/res/folder_opened.gif");
        }
        
        public Component getTreeCellRendererComponent(JTree tree, Object value, 
                    boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            // The superclass call sets the label text from the node's toString and the selection
            // colours. The code below then overrides the icon.
            super.getTreeCellRendererComponent(tree, value, sel,
                expanded, leaf, row, hasFocus);

            // The root is row 0 (JTree shows it by default), so every row above 0 holds a
            // vbSyntaxItem. Parameters have a null img and so show no icon.
            if (row > 0) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
                vbSyntaxItem item = (vbSyntaxItem)node.getUserObject(); 
                if (item.type == vbSyntaxItem.ARGUMENT && item.name.equals("return"))
                    ;
                setIcon(item.img);
                setToolTipText(item.help);
            } else if (row == 0) {
                setIcon(rootIcon);
            } else {
                // Any other row value falls back to folder icons chosen by the expanded state.
                if (expanded)
                    setIcon(folderOpen);
                else
                    setIcon(folderClosed);
            }
            return this;
        }
    }
}
