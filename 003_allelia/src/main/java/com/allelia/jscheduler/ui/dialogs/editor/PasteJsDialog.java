/*
 * Lets the user pick a scripting method from a tree and pastes its call syntax into a JavaScript
 * editor. The constructor builds the tree from an XML document with three levels: group, key
 * (method) and parameter. Selecting a node fills a three-column table with the parameters of the
 * related method and enables OK only when a method or parameter is selected. On OK, accept turns
 * the method's syntax into a call, with type names wrapped in comments, writes it into the editor
 * and closes the dialog.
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

public class PasteJsDialog extends BaseDialog {
	private static final String RES_PREFIX = "PasteJsDialog.";
	private static final String RES_PATH = "com/allelia/jscheduler/ui/res/";

	/**
	 * Static, so each new dialog replaces the tree and table that every instance's listeners and
	 * methods read.
	 */
	private static JTree tree;
	private DefaultMutableTreeNode root;
	private static JTable itemDescPane;
	/**
	 * Target editor that accept writes the chosen call into.
	 */
	private JEditTextArea editor;

	private SButton okBtn;
	private SButton cancelBtn;


	PasteJsDialog(UIController uiController, JDialog parent, JEditTextArea editor,
				  Document res) {
		super(uiController, parent, true, "Tools.JavaScriptEditor", "PasteJsDialog");
		initUI();
		setTitle(Resources.get(RES_PREFIX + "title"));

		// createUI must run before loadXml, because loadXml adds nodes under root and expands them
		// in the tree that createUI builds; editor is stored last and is read only in accept.
		createUI();
		loadXml(res);
		createActions();

		setLocationRelativeTo(parent);

		this.editor = editor;

	}

	private void createUI() {
		root = new DefaultMutableTreeNode(Resources.get(RES_PREFIX + "rootLabel"));
		tree = new JTree(root);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		tree.setShowsRootHandles(true);
		ToolTipManager.sharedInstance().registerComponent(tree);

		tree.setCellRenderer(new MyRenderer());
		// Each selection change refreshes the table and the OK state; a null node, as when the
		// selection is cleared, is ignored.
		tree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				if (node != null) displayDesc(node);
			}
		});

		// A double-click on a row selects that row's path and refreshes the table; a press outside
		// any row gives -1 and does nothing.
		tree.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				int selRow = tree.getRowForLocation(e.getX(), e.getY());
				if (selRow != -1) {
					if (e.getClickCount() == 2) {
						TreePath selPath = tree.getPathForRow(selRow);
						tree.setSelectionPath(selPath);
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
						if (node != null) displayDesc(node);
					}
				}
			}
		});



		JScrollPane treeScrollPane = new JScrollPane(tree);


		// since we want table cells to be non editable we have to
		// initalize new DftTableModel and override isCellEditable method.
		class viewOnlyTableModel extends DefaultTableModel {
			public boolean isCellEditable(int row, int column) {
				return false;
			}

		}

		viewOnlyTableModel tableModel = new viewOnlyTableModel();
		itemDescPane = new JTable(tableModel);

		itemDescPane.setCellSelectionEnabled(false);

		tableModel.addColumn(Resources.get(RES_PREFIX + "col1"));
		itemDescPane.getColumnModel().getColumn(0).setPreferredWidth(100);
		tableModel.addColumn(Resources.get(RES_PREFIX + "col2"));
		itemDescPane.getColumnModel().getColumn(1).setPreferredWidth(50);
		tableModel.addColumn(Resources.get(RES_PREFIX + "col3"));
		itemDescPane.getColumnModel().getColumn(2).setPreferredWidth(400);

		itemDescPane.getColumnModel().getColumn(0).
				setCellRenderer(new VerticalAlignedTableCell());
		itemDescPane.getColumnModel().getColumn(1).
				setCellRenderer(new VerticalAlignedTableCell());
		itemDescPane.getColumnModel().getColumn(2).
				setCellRenderer(new MultiLineTableCell());

		// With auto-resize off the columns keep their preferred widths of 100, 50 and 400, and the
		// scroll pane scrolls sideways instead of squeezing them.
		itemDescPane.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		JScrollPane tableScrollPane = new JScrollPane(itemDescPane);


		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		splitPane.setLeftComponent(treeScrollPane);
		splitPane.setRightComponent(tableScrollPane);

		Dimension minimumSize = new Dimension(100, 100);
		tableScrollPane.setMinimumSize(minimumSize);
		treeScrollPane.setMinimumSize(minimumSize);
		splitPane.setDividerLocation(200);
		splitPane.setPreferredSize(new Dimension(800, 500));

		cancelBtn = new SButton(Resources.get(RES_PREFIX + "buttonCancel"));
		okBtn = new SButton(Resources.get(RES_PREFIX + "buttonOk"));
		// Starts disabled; displayDesc enables it once a method or parameter node is selected.
		okBtn.setEnabled(false);

		Container pane = getContentPane();
		pane.setLayout(new GridBagLayout());
		int row = 0;

		// Row 0 holds the split pane across all four grid columns, row 1 a spacer, and row 2 the
		// help button, a stretching spacer and the OK/Cancel box.
		pane.add(splitPane, new GridBagConstraints(0, row, 4, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		++row;
		JPanel spacerPanel = new JPanel(new BorderLayout());
		pane.add(spacerPanel, new GridBagConstraints(0, row, 4, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 8), 0, 0));

		++row;
		pane.add(helpButton, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

		spacerPanel = new JPanel(new BorderLayout());
		// The only cell with horizontal weight, so it takes any extra width and keeps the button
		// box at the right edge.
		pane.add(spacerPanel, new GridBagConstraints(1, row, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		Box box = new Box(BoxLayout.X_AXIS);
		box.add(okBtn);
		box.add(Box.createHorizontalStrut(4));
		box.add(cancelBtn);

		pane.add(box, new GridBagConstraints(3, row, 1, 1, 0.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

		createHotKeys();

		pack();
		setResizable(false);
	}

	private void createHotKeys() {
		// Mnemonics...
		cancelBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonCloseMnemonic"));
		okBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonOkMnemonic"));
		helpButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonHelpMnemonic"));
	}

	private void createActions() {
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				accept();
			}
		});
		cancelBtn.addActionListener(escAction);
	}

	/**
	 * Uses the selected node and accepts only a method node; a parameter node stands for its
	 * method, and any other selection or none shows a warning and keeps the dialog open.
	 */
	public void accept() {
		DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();

		if (selectedNode != null) {

			// quick and dirty check for non-selectable elements
			if (selectedNode.getLevel() == 3)
				selectedNode = (DefaultMutableTreeNode)selectedNode.getParent();

			if (selectedNode.getLevel() != 2) {
				CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "invalidSelection"),
						getTitle(), JOptionPane.WARNING_MESSAGE);
				return;

			}
			jsSyntaxItem item = (jsSyntaxItem) selectedNode.getUserObject();

			String s = item.syntax;
			s = s.replaceAll("void ", "");
			s = s.replaceAll("String ", "/* String */ ");
			s = s.replaceAll("string ", "/* String */ ");
			s = s.replaceAll("int ", "/* int */ ");
			s = s.replaceAll("RunAndWaitInfo ", "/* RunAndWaitInfo */ ");
			s = s.replaceAll("CompareInfo ", "/* CompareInfo */ ");
			s = s.replaceAll("boolean ", "/* bool */ ");
			s = s.replaceAll("Date ", "/* Date */ ");
			s = s.replaceAll("int\\[\\] ", "/* int[] */ ");

			// When the caret line holds nothing but tabs and whitespace, the call is pasted as a
			// whole statement ending in ";".
			int caretLine = editor.getCaretLine();
			if (caretLine >= 0) {
				String selLine = editor.getLineText(caretLine);

				if (selLine == null) selLine = "";
				selLine = StringUtil.replaceAll(selLine, "\t", "");
				if (selLine.trim().equals("")) {
					s += ";";
					// A child named "return", in any case, marks a method with a result, so the
					// statement becomes "var result = ...;"; the search stops at the first match.
					int cnt = selectedNode.getChildCount();
					for (int i = 0; i < cnt; ++i) {
						String parString;
						parString = selectedNode.getChildAt(i).toString();
						if (parString.equalsIgnoreCase("return")) {
							s = "var result = " + s;
							break;
						}
					}

				}
			}

			// Replaces the editor's current selection, or inserts at the caret when nothing is
			// selected, then closes the dialog.
			editor.setSelectedText(s);

			cancel();
		} else {
			CustomOptionPane.showMessageDialog(this, Resources.get(RES_PREFIX + "invalidSelection"),
					getTitle(), JOptionPane.WARNING_MESSAGE);
		}


	}

	public void show() {
		super.show();

	}

	/**
	 * Each "group" element becomes a child of root, each "key" inside it a method node under that
	 * group, and each "parameter" inside a key an argument node under that method.
	 */
	private void loadXml(Document res) {
		Element devices = res.getDocumentElement();

		NodeList groups = devices.getElementsByTagName("group");

		DefaultMutableTreeNode node;
		for (int ii = 0; ii < groups.getLength(); ++ii) {
			Element group = (Element) groups.item(ii);
			// For a group, its help text also fills the syntax field, and there is no parent name.
			jsSyntaxItem item = new jsSyntaxItem(group.getAttribute("name"),
					jsSyntaxItem.CLASS, group.getAttribute("help"),
					null,
					Resources.createIcon(RES_PATH + group.getAttribute("img")),
					group.getAttribute("help"),
					null);
			node = createNode(root, item);

			NodeList keys = group.getElementsByTagName("key");
			for (int jj = 0; jj < keys.getLength(); ++jj) {
				Element key = (Element) keys.item(jj);

				// A method keeps its group's name as parent; toString uses it to strip the group
				// prefix from the displayed syntax.
				jsSyntaxItem item1 = new jsSyntaxItem(key.getAttribute("name"),
						jsSyntaxItem.METHOD, key.getAttribute("syntax"),
						null,
						Resources.createIcon(RES_PATH + key.getAttribute("img")),
						key.getAttribute("help"),
						item.name);
				DefaultMutableTreeNode refNode = createNode(node, item1);

				NodeList parms = key.getElementsByTagName("parameter");
				for (int kk = 0; kk < parms.getLength(); ++kk) {
					Element parm = (Element) parms.item(kk);

					// A parameter gets no icon, and its name also fills the syntax field; its type
					// goes in datatype, shown in the table's second column.
					createNode(refNode,
							new jsSyntaxItem(parm.getAttribute("name"),
									jsSyntaxItem.ARGUMENT, parm.getAttribute("name"),
									parm.getAttribute("type"),
									null,
									parm.getAttribute("help"),
									item1.name));
				}
			}
		}

		// Expands only the root, so the groups are visible and their methods stay collapsed.
		TreePath rootPath = new TreePath(root.getPath());
		tree.expandPath(rootPath);

	}

	// shows the arguments of the selected method in the description table
	private void displayDesc(DefaultMutableTreeNode node) {
		DefaultTableModel tableModel = (DefaultTableModel) itemDescPane.getModel();
		// Clearing the rows and disabling OK first means a root or group selection, which returns
		// just below, leaves an empty table and a disabled OK.
		while (tableModel.getRowCount() > 0) {
			tableModel.removeRow(0);
		}
		okBtn.setEnabled(false);

		if (node.getLevel() < 2) {
			return;
		}
		// A parameter shows the same table as its method, so the method's whole parameter list
		// stays visible.
		if (((jsSyntaxItem) node.getUserObject()).type == jsSyntaxItem.ARGUMENT) {
			node = (DefaultMutableTreeNode) node.getParent();
		}

		// Walks the method's children in order; a method with no parameters gives an empty table
		// but still enables OK.
		for (DefaultMutableTreeNode leaf = node.getChildCount() > 0 ? (DefaultMutableTreeNode) node.getFirstChild() : null;
				leaf != null; leaf = leaf.getNextSibling()) {
			jsSyntaxItem item = (jsSyntaxItem) leaf.getUserObject();
			// The help text was wrapped with newlines when it was loaded; they become spaces here
			// because the third column's cell renderer does its own line layout.
			tableModel.addRow(new Object[]{item.name, item.datatype, item.help.replaceAll("\n", " ")});
		}
		okBtn.setEnabled(true);
	}

	private DefaultMutableTreeNode createNode(DefaultMutableTreeNode parentNode, jsSyntaxItem item) {
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(item);
		parentNode.add(newNode);
		return newNode;
	}

	/**
	 * Sets the icon and tooltip of each row: item rows use their own icon and help text, and the
	 * root row uses a fixed icon.
	 */
	private class MyRenderer extends DefaultTreeCellRenderer {
		ImageIcon rootIcon = Resources.createIcon(RES_PATH + "editor_pastejal.gif");
		ImageIcon folderOpen;
		ImageIcon folderClosed = Resources.createIcon(RES_PATH + "folder_closed.gif");


		public MyRenderer() {
			folderOpen = Resources.createIcon(RES_PATH + "folder_opened.gif");
		}

		public Component getTreeCellRendererComponent(JTree tree,
													  Object value,
													  boolean sel,
													  boolean expanded,
													  boolean leaf, int row,
													  boolean hasFocus) {


			super.getTreeCellRendererComponent(
					tree, value, sel,
					expanded, leaf, row,
					hasFocus);

			// Row 0 is the root, whose user object is a plain label rather than a syntax item; the
			// folder icons are used only for a negative row.
			if (row > 0) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
				jsSyntaxItem item = (jsSyntaxItem) node.getUserObject();

				if (item.type == jsSyntaxItem.ARGUMENT) {
					if (item.name.equals("return")) {
					}
				}

				this.setIcon(item.img);

				setToolTipText(item.help);

			} else if (row == 0) {
				this.setIcon(rootIcon);
			} else if (expanded) {
				this.setIcon(folderOpen);
			} else {
				this.setIcon(folderClosed);
			}
			return this;
		}
	}


	/**
	 * One tree entry: a group (CLASS), a method (METHOD) or a parameter (ARGUMENT), together with
	 * its display and paste data.
	 */
	private class jsSyntaxItem {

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


		public jsSyntaxItem(String name, int type, String syntax,
							String datatype, ImageIcon img, String help,
							String parent) {

			this.name = name;
			this.type = type;
			this.datatype = datatype;
			this.img = img;
			this.syntax = syntax;
			this.parent = parent;
			this.help = "";

			// Help longer than 100 characters is wrapped by cutting at the first space found at
			// index 95 or later, repeating on the rest until no such space exists. For example,
			// 130 characters with spaces at 97 and 110 give a first line of 97 characters and then
			// "\n" followed by the last 32 characters, since the remainder has no space past index
			// 95.
			if (help.length() > 100) {
				// break lines
				int ix;
				while (!help.equals("")) {
					ix = help.indexOf(' ', 95);
					if (ix <= 0) {
						this.help += help;
						break;
					}
					this.help += help.substring(0, ix) + '\n';
					help = help.substring(ix + 1);
				}

			} else {
				this.help = help;
			}

		}

		/**
		 * A method shows its syntax without the group prefix: with parent "Job tools" only "Job"
		 * is used, so "Job.run(id)" is shown as "run(id)"; groups and parameters show their name.
		 */
		public String toString() {
			String s = name;
			if (type == METHOD) {
				String p = parent;
				if (p.indexOf(' ') > 0)
					p = p.substring(0, p.indexOf(' '));
				s = syntax.replaceAll(p + "[.]", "");

			}
			return s;
		}

	}
}
