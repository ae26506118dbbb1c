/*
 * Lets the user pick a SQL snippet from a combo box, preview it and paste it into an editor. The
 * snippets come from the "key" elements under the first "insertsqlconf" element of an XML
 * document, loaded before the UI is built. The combo box opens on a blank placeholder, which is
 * removed after the first real choice. Each choice shows its text, read-only, in a preview editor
 * and enables OK; OK writes the text into the target editor and closes the dialog.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.SyntaxDocument;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TextAreaDefaults;
import com.allelia.jscheduler.ui.misc.ControlUtil;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PasteSqlDialog extends BaseDialog {
	private static final String RES_PREFIX = "PasteSqlDialog.";
	private static final String RES_PATH = "com/allelia/jscheduler/ui/res/";


	private JLabel sqlCommandLabel;
	private JComboBox list;

	private ArrayList items;

	private SimpleEditor cdataEditor;

	private JEditTextArea editor;

	/**
	 * Blank placeholder shown before any choice; it is compared by identity, and the listener
	 * removes it from the combo box once.
	 */
	private ListItem dummy = new ListItem("", "", null);
	private SButton okBtn;
	private SButton cancelBtn;


	PasteSqlDialog(UIController uiController, JDialog parent, JEditTextArea editor,
				   Document res) {
		super(uiController, parent, true, "Tools.SQLEditor", "PasteSQLDialog");
		initUI();
		setTitle(Resources.get(RES_PREFIX + "title"));

		// loadXml must run first, because createUI builds the combo box from the items list that
		// loadXml creates.
		loadXml(res);
		createUI();
		createActions();

		setLocationRelativeTo(parent);

		this.editor = editor;

	}

	private void createUI() {

		JPanel mainPanel = new JPanel();

		sqlCommandLabel = new JLabel(Resources.get(RES_PREFIX + "labelSqlCommand"));

		// Putting the placeholder at index 0 and selecting it makes the combo box open empty
		// instead of on the first snippet.
		items.add(0, dummy);

		list = new JComboBox(items.toArray());
		list.setSelectedItem(dummy);
		list.setRenderer(new CustomCellRenderer());

		TextAreaDefaults tAD = TextAreaDefaults.getDefaults();
		tAD.document = new SyntaxDocument();
		tAD.cols = 30;
		tAD.rows = 10;

		// Read-only preview of the chosen snippet, sized to 30 columns by 10 rows.
		cdataEditor = new SimpleEditor(tAD, null);
		cdataEditor.setEditable(false);
		cdataEditor.setMode(0);

		JLabel syntaxLabel = new JLabel(Resources.get(RES_PREFIX + "labelSyntax"));
		cancelBtn = new SButton(Resources.get(RES_PREFIX + "buttonCancel"));
		okBtn = new SButton(Resources.get(RES_PREFIX + "buttonOk"));
		okBtn.setEnabled(false);

		int row = 0;

		JPanel innerFrame = new JPanel(new BorderLayout());
		innerFrame.setMaximumSize(new Dimension(100, 3));

		mainPanel.setLayout(new GridBagLayout());
		mainPanel.add(sqlCommandLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));
		row++;
		mainPanel.add(list, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		row++;
		mainPanel.add(syntaxLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		row++;
		mainPanel.add(cdataEditor, new GridBagConstraints(0, row, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(4, 4, 4, 4), 0, 0));

		++row;
		mainPanel.add(innerFrame, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(4, 4, 8, 8), 0, 0));

		++row;
		JPanel buttonPanel = new JPanel(new GridBagLayout());

		// The help button and the button box share cell (0, 0): help sits to the west, and the
		// box, which has the only weight, sits to the east.
		buttonPanel.add(helpButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(4, 4, 4, 4), 0, 0));

		Box box = new Box(BoxLayout.X_AXIS);
		box.add(okBtn);
		box.add(Box.createHorizontalStrut(4));
		box.add(cancelBtn);

		buttonPanel.add(box, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));


		mainPanel.add(buttonPanel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(4, 4, 4, 4), 0, 0));

		getContentPane().add(mainPanel, BorderLayout.CENTER);

		createHotKeys();

		pack();
		setResizable(false);
	}

	private void createHotKeys() {
		// Mnemonics...
		sqlCommandLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX + "labelSqlCommandMnemonic"));
		sqlCommandLabel.setLabelFor(list);
		cancelBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonCloseMnemonic"));
		okBtn.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonOkMnemonic"));
		helpButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "buttonHelpMnemonic"));
	}

	private void createActions() {
		list.addActionListener(new ListActionListener());
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				accept();
			}
		});
		cancelBtn.addActionListener(escAction);
	}

	/**
	 * OK is enabled only after a real item has been chosen, so the selected item here carries
	 * snippet text, which replaces the editor's selection or goes in at the caret.
	 */
	public void accept() {
		ListItem item = (ListItem) list.getSelectedItem();
		editor.setSelectedText(item.cdata);

		cancel();

	}

	public void show() {
		// Makes Enter trigger OK, which is ignored while OK is still disabled.
		getRootPane().setDefaultButton(okBtn);
		super.show();

	}

	private void loadXml(Document res) {
		Element devices = res.getDocumentElement();

		items = new ArrayList(20);
		// Uses only the first "insertsqlconf" element; each "key" inside it becomes one list item,
		// kept in document order.
		Element insertSqlElt = (Element) devices.getElementsByTagName("insertsqlconf").item(0);
		NodeList keys = insertSqlElt.getElementsByTagName("key");
		for (int ii = 0; ii < keys.getLength(); ++ii) {
			Element elt = (Element) keys.item(ii);
			ListItem item = new ListItem();
			item.name = elt.getAttribute("name");
			item.img = Resources.createIcon(RES_PATH + elt.getAttribute("img"));
			// The snippet is the key's first child node, usually its text or CDATA, trimmed at
			// both ends.
			item.cdata = elt.getFirstChild().getNodeValue().trim();
			items.add(item);
		}

	}

	/**
	 * Handles each combo box choice: it removes the placeholder once, shows the snippet in the
	 * preview and enables OK.
	 */
	private class ListActionListener implements ActionListener {

		// so we can have a empty label initially and remove it later
		private boolean smthSelected = false;

		public void actionPerformed(ActionEvent e) {
			JComboBox cb = (JComboBox) e.getSource();
			ListItem item = (ListItem) cb.getSelectedItem();

			// Choosing the placeholder while it is still present changes nothing.
			if (item.equals(dummy))
				return;

			// The flag makes sure the placeholder is removed only on the first real choice.
			if (!smthSelected) {
				cb.removeItem(dummy);
				smthSelected = true;
			}
			// The snippet is wrapped to three quarters of the preview's current width, so a
			// 400-pixel preview wraps at 300.
			cdataEditor.setText(ControlUtil.breakMessage(
					item.cdata, (cdataEditor.getWidth() * 3) / 4, cdataEditor));
			okBtn.setEnabled(true);
		}
	}

	private class CustomCellRenderer extends JLabel implements ListCellRenderer {
		private Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public CustomCellRenderer() {
			setOpaque(true);
			setBorder(noFocusBorder);
		}

		/**
		 * An empty label is measured as a single space so the placeholder row keeps the height of
		 * a text line; the text is then set back to empty.
		 */
		public Dimension getPreferredSize() {
			Dimension d;
			if (getText() == null || getText().equals("")) {
				setText(" ");
				d = super.getPreferredSize();
				setText("");
			} else
				d = super.getPreferredSize();
			return d;
		}

		// This method finds the image and text corresponding
		// to the selected value and returns the label, set up
		// to display the text and image.
		public Component getListCellRendererComponent(
				JList list,
				Object value,
				int index,
				boolean isSelected,
				boolean cellHasFocus) {
			// Assign the list foreground and background to the cell.
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			setFont(list.getFont());

			ListItem item = (ListItem) value;
			// Set the image and text for this cell.
			setIcon(item.img);
			setText(item.name);

			return this;
		}
	}


	/**
	 * One snippet: the display name that toString returns for the combo box, the text to paste and
	 * an icon.
	 */
	private class ListItem {

		public String name;
		public String cdata;
		public ImageIcon img;

		public ListItem() {

		}

		public ListItem(String name, String cdata, ImageIcon img) {

			this.name = name;
			this.cdata = cdata;
			this.img = img;

		}

		public String toString() {
			return name;
		}
	}
}
