/*
 * Modal dialog that reads an XML document into a three-level tree of group, key and parameter
 * elements and lets the user insert a method call into a text editor. The constructor runs initUI,
 * createUI, loadXml and createActions in that order, so the tree and buttons exist before they are
 * filled and wired. The editor is assigned last; only accept() uses it. Selecting or
 * double-clicking a node fills a read-only table with the method's parameters and enables OK.
 * accept() builds the call text from the method node's syntax and its parameter children, puts it
 * into the editor, and then calls cancel().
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

/**
 * Popups a dialog allowing you to choose a JAL class/method whose syntax you
 *  will paste into the editor pane at the current caret location.
 */
public class PasteJalDialog extends BaseDialog{
    private static final String      RES_PREFIX = "PasteJalDialog.";
    /**
     * Static, so the tree and the table below are shared by every instance of the dialog.
     */
    private static      JTree        tree;
    private              DefaultMutableTreeNode root;
    private static       JTable       itemDescPane;
    private               JEditTextArea   editor;
    private               SButton cancelBtn;
    private               SButton okBtn;
    
    PasteJalDialog(UIController controller, JDialog owner, JEditTextArea editor, Document jalXml){
        super(controller, owner, true, "Tools.JALEditor", "PasteJalDialog");
        super.initUI();
        setTitle(Resources.get(RES_PREFIX + "title"));
        createUI();
        loadXml(jalXml);
        createActions();
        setLocationRelativeTo(owner);
        this.editor = editor;
    }
        
    private void createUI(){      
        // The root's user object is a plain String; code that casts user objects to jalSyntaxItem
        // skips it by tree level or by row.
        root = new DefaultMutableTreeNode(Resources.get(RES_PREFIX + "rootLabel" ) );
        tree = new JTree(root);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.setShowsRootHandles(true);
        ToolTipManager.sharedInstance().registerComponent(tree);

        tree.setCellRenderer(new MyRenderer());

        // Keeps the parameter table and the OK button in step with the current selection.
        tree.addTreeSelectionListener(new TreeSelectionListener(){
            public void valueChanged(TreeSelectionEvent tse){
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)
                tree.getLastSelectedPathComponent();
                if (node != null) {
                    displayDesc(node);
                }
            }
        });
        
        tree.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // getRowForLocation returns -1 when the press is not on a row, so clicks on empty
                // space are ignored.
                int selRow = tree.getRowForLocation(e.getX(), e.getY());
                if(selRow != -1) {
                    if(e.getClickCount() == 2) {
                        TreePath path = tree.getPathForRow(selRow);
                        tree.setSelectionPath(path);
                        DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
                        if (node != null) {
                            displayDesc(node);
                        }
                    }
                }
            }
        });

        JScrollPane sp1 = new JScrollPane(tree);
        // Table model whose cells cannot be edited
        class viewOnlyTableModel extends DefaultTableModel{
            public boolean isCellEditable(int row , int col){
                return false;
            }
        }
        // Rows are only added and removed in code by displayDesc.
        viewOnlyTableModel model = new viewOnlyTableModel();
        itemDescPane = new JTable(model);
        itemDescPane.setCellSelectionEnabled(false);
        model.addColumn(Resources.get(RES_PREFIX + "col1"));
        itemDescPane.getColumnModel().getColumn(0).setPreferredWidth(100);
        model.addColumn(Resources.get(RES_PREFIX + "col2"));
        itemDescPane.getColumnModel().getColumn(1).setPreferredWidth(50);
        model.addColumn(Resources.get(RES_PREFIX + "col3"));
        itemDescPane.getColumnModel().getColumn(2).setPreferredWidth(400);
        // The name and type columns use VerticalAlignedTableCell. The help column uses
        // MultiLineTableCell, so long help text grows the row.
        itemDescPane.getColumnModel().getColumn(0).setCellRenderer(new VerticalAlignedTableCell());
        itemDescPane.getColumnModel().getColumn(1).setCellRenderer(new VerticalAlignedTableCell());
        itemDescPane.getColumnModel().getColumn(2).setCellRenderer(new MultiLineTableCell());
        // With auto-resize off, the preferred widths of 100, 50 and 400 pixels stay as set, and
        // the table scrolls sideways instead of squeezing the help column.
        itemDescPane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        itemDescPane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        JScrollPane sp2 = new JScrollPane(itemDescPane);

        JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        sp.setLeftComponent(sp1);
        sp.setRightComponent(sp2);
        Dimension minSize = new Dimension(100, 100);
        sp2.setMinimumSize(minSize);
        sp1.setMinimumSize(minSize);
        sp.setDividerLocation(200);
        sp.setPreferredSize(new Dimension(600, 400));

        cancelBtn = new SButton(Resources.get(RES_PREFIX + "buttonCancel"));
        okBtn     = new SButton(Resources.get(RES_PREFIX + "buttonOk"));
        // OK stays disabled until displayDesc shows a method or parameter.
        okBtn.setEnabled(false);
        Container contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        // Grid rows: y=0 is the split pane across four columns, y=1 is a spacer panel, and y=2
        // holds help, a filler with weightx 1 that pushes the OK/Cancel box to the right edge, and
        // the box itself.
        int y = 0;
        int b0 = 4;
        contentPane.add(sp, new GridBagConstraints(0,y,4,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(b0,b0, b0, b0),0,0));
        y++;
        contentPane.add(new JPanel(new BorderLayout()), new GridBagConstraints(0,y,4,1,0,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(b0,b0, 2*b0, 2*b0),0,0));
        y++;
        contentPane.add(helpButton, new GridBagConstraints(0, y,1,1,0,0,GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(b0,b0, b0, b0), 0,0));
        contentPane.add(new JPanel(new BorderLayout()), new GridBagConstraints(1,y,2,1,1,0,GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),0,0));
        Box box = new Box(BoxLayout.X_AXIS);
        box.add(okBtn);
        box.add(Box.createHorizontalStrut(b0));
        box.add(cancelBtn);
        contentPane.add(box          , new GridBagConstraints(3, y,1,1,0,0,GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(b0,b0, b0, b0), 0,0));

        createHotKeys();
        pack();
        setResizable(false);
    }
    
    /** Create HotKeys */
    private void createHotKeys(){
        cancelBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonCloseMnemonic"));
        okBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonOkMnemonic"));
        helpButton .setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonHelpMnemonic"));
    }

    private void createActions(){
        okBtn.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
              accept();
            }
        });
        cancelBtn.addActionListener(escAction);
    }

    /**
     * A level 3 argument is mapped to its parent method, and a level 2 method builds the text. For
     * example, syntax "Foo.bar" with children of datatype "String", help "name" and datatype
     * "int", help "count" gives Foo.bar( "String name", "int count" ). A method with no children
     * inserts just its syntax. Parameter help may contain the line breaks added by jalSyntaxItem.
     */
    public void accept(){
        boolean retVal = false;
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getLastSelectedPathComponent();
        if (node != null) {
            if (node.getLevel() == 3) { // Its an argument, pick method
                node = (DefaultMutableTreeNode)node.getParent();
            }
            if (node.getLevel() == 2) {
                // a method node
                retVal = true;
                String text = ((jalSyntaxItem)node.getUserObject()).syntax;
                int count = node.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (i == 0) {text += "( "; }
                    DefaultMutableTreeNode child = (DefaultMutableTreeNode)node.getChildAt(i);
                    text += "\""+((jalSyntaxItem)child.getUserObject()).datatype + " "+((jalSyntaxItem)child.getUserObject()).help+"\"";
                    if (i == (count - 1)) {text += " )"; } else {text += ", "; }
                }

                // If the caret line still has text after removing tabs and trimming, the inserted
                // text is wrapped in newlines so it lands on lines of its own. A blank or tab-only
                // line gets it unwrapped.
                int line = editor.getCaretLine();
                if (line >= 0) {
                    String s = editor.getLineText(line);
                    if (s == null) {
                        s = "";
                    }
                    s = StringUtil.replaceAll(s, "\t", "");
                    s = s.trim();
                    if (!s.equals("")) {
                        text = "\n" + text + "\n";
                    }
                }

                editor.setSelectedText(text);

                cancel();
            }
        }
        // The warning covers no selection and a root or group node, which cannot be inserted.
        if (!retVal) {
            CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "invalidSelection"), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * show: Extends parent BaseDialog.show().
     */
    public void show(){
        super.show();
    }

    /**
     * getElementsByTagName returns matching descendants at any depth, not just direct children.
     * getAttribute returns "" for an absent attribute, so a missing img yields an icon path ending
     * in the resource folder.
     */
    private void loadXml(Document doc) {
        Element xmlRoot = doc.getDocumentElement();
        NodeList groups = xmlRoot.getElementsByTagName("group");
        for (int i = 0; i < groups.getLength(); i++) {
            Element elGroup = (Element)groups.item(i);
            // A group uses its help text as both syntax and help. Methods keep their group's name
            // as parent, and parameters keep their method's name.
            jalSyntaxItem group = new jalSyntaxItem(elGroup.getAttribute("name"),
                                                   jalSyntaxItem.CLASS,
                                                   elGroup.getAttribute("help"),
                                                   null,
                                                   Resources.createIcon("com/allelia/jscheduler/ui/res/" + elGroup.getAttribute("img") ),
                                                   elGroup.getAttribute("help"),
                                                   null);
            DefaultMutableTreeNode parent = createNode(root, group);

            NodeList keys = elGroup.getElementsByTagName("key");
            for (int j = 0; j < keys.getLength(); j++) {
                Element elKey = (Element)keys.item(j);
                jalSyntaxItem key = new jalSyntaxItem(elKey.getAttribute("name"),
                                                     jalSyntaxItem.METHOD,
                                                     elKey.getAttribute("syntax"),
                                                     null,
                                                     Resources.createIcon("com/allelia/jscheduler/ui/res/" + elKey.getAttribute("img") ),
                                                     elKey.getAttribute("help"),
                                                     group.name);
                DefaultMutableTreeNode kparent = createNode(parent, key);

                NodeList params = elKey.getElementsByTagName("parameter");
                for (int k = 0; k < params.getLength(); k++) {
                    Element elParams = (Element)params.item(k);
                    // A parameter's name doubles as its syntax, and it has no icon.
                    jalSyntaxItem param = new jalSyntaxItem(elParams.getAttribute("name"),
                                                           jalSyntaxItem.ARGUMENT,
                                                           elParams.getAttribute("name"),
                                                           elParams.getAttribute("type"),
                                                           null,
                                                           elParams.getAttribute("help"),
                                                           key.name);
                    createNode(kparent, param);

                }
            }
        }
        // Expands the root so the groups are visible when the dialog opens.
        TreePath tp = new TreePath(root.getPath());
        tree.expandPath(tp);
    }

    private void displayDesc(DefaultMutableTreeNode node) {
        DefaultTableModel model = (DefaultTableModel)itemDescPane.getModel();
        // Clears the table and disables OK first, so root and group selections (level below 2)
        // leave both empty and disabled.
        while (model.getRowCount() > 0) {
            model.removeRow(0);
        }
        okBtn.setEnabled(false);
        if (node.getLevel() < 2) {
            return;
        }
        if ( ((jalSyntaxItem)node.getUserObject()).type == jalSyntaxItem.ARGUMENT) {
            node = (DefaultMutableTreeNode)node.getParent();
        }
        // From a method with parameters, the first leaf is its first parameter, and walking
        // siblings lists every parameter.
        node = node.isLeaf() ? null : node.getFirstLeaf();
        while (node != null) {
            jalSyntaxItem item = ((jalSyntaxItem)node.getUserObject());
            // A space pads each cell. Newlines in the help are flattened so MultiLineTableCell can
            // re-wrap the text to the column width.
            model.addRow(new Object[]{" "+item.name, " "+item.datatype, " "+item.help.replaceAll("\n", " ")});
            node = node.getNextSibling();
        }
        okBtn.setEnabled(true);
    }

    private DefaultMutableTreeNode createNode(DefaultMutableTreeNode parent, jalSyntaxItem obj) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(obj);
        parent.add(node);
        return node;
    }

    /**
     * Tree user object for each node below the root; type is CLASS, METHOD or ARGUMENT.
     */
    private class jalSyntaxItem {
      public static final int CLASS  = 0;
      public static final int METHOD = 1;
      public static final int ARGUMENT    = 2;
      public String    name;
      public String    syntax;
      public String    datatype;
      public ImageIcon img;
      public int       type;
      public String    help;
      public String    parent;
      public jalSyntaxItem(String name, int type, String syntax, String datatype, ImageIcon img, String help, String parent) {
        this.name = name;
        this.type = type;
        this.datatype = datatype;
        this.img = img;
        this.syntax = syntax;
        this.parent = parent;

        // Help longer than 100 characters is broken at the first space at or after index 95, and
        // the loop repeats on the rest. For example, 150 characters with a space at 97 give the
        // first 97 characters plus "\n". The remaining 52 characters have no space from index 95,
        // so they are appended whole and the loop stops.
        this.help = "";
        if(help.length() > 100) {
          while (!help.equals("")) {
            int index = help.indexOf(' ', 95);
            if (index > 0) {
                this.help+=(help.substring(0, index)+"\n");
                help = help.substring(index + 1);
            }else {
                this.help+=help;
                break;
            }
          }
        } else {
          this.help = help;
        }
      }

      /**
       * Supplies the tree label. For a method, the parent name up to its first space, followed by
       * a literal dot ("[.]" in the regex), is removed from the syntax. For example, parent "Job
       * control" and syntax "Job.start(x)" show as "start(x)".
       */
      public String toString(){
          if( type ==METHOD ){
              String parentName = parent;
              if( parentName.indexOf(' ')>0 ){
                  parentName=parentName.substring(0,parentName.indexOf(' '));
              }
              return syntax.replaceAll(parentName+"[.]","");
          }
          return name;
      }
    }
    /**
     * Uses each item's own icon and help tooltip in place of the default folder and leaf look.
     */
    private class MyRenderer extends DefaultTreeCellRenderer {
        ImageIcon rootIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/editor_pastejal.gif");
        ImageIcon folderOpen;
        ImageIcon folderClosed = Resources.createIcon("com/allelia/jscheduler/ui/res/folder_closed.gif");
        public MyRenderer() {
            folderOpen = Resources.createIcon("com/allelia/jscheduler/ui/res/folder_opened.gif");
        }

        public Component getTreeCellRendererComponent(JTree tree, Object value,
                                                      boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
            // Rows after the first are non-root nodes with jalSyntaxItem user objects. The tooltip
            // shows because createUI registered the tree with ToolTipManager.
            if (row > 0){
                jalSyntaxItem item = (jalSyntaxItem)((DefaultMutableTreeNode)value).getUserObject();
                if (item.type == jalSyntaxItem.ARGUMENT && item.name.equals("return")) {
                }
                setIcon(item.img);
                setToolTipText(item.help);
            }else
            if (row == 0) {
                setIcon(rootIcon);
            }else{
                if (expanded) {
                    setIcon(folderOpen);
                }else {
                    setIcon(folderClosed);
                }
            }

            return this;
        }
    }
}
