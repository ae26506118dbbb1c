package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import org.syntax.jedit.JEditTextArea;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.log4j.Logger;

/**
 * find and replace dialog for the simple text editor
 * 
 */
public class ReplaceTextDialog extends BaseDialog {
	private static final String RES_PREFIX = "ReplaceTextDialog.";

	private static Logger log = Logger.getLogger(SimpleEditorDialog.class);

	private JLabel findWhatLabel;

	private JLabel replaceWithLabel;

	private JCheckBox matchCaseCheckBox;

	private JCheckBox matchWholeWordCheckBox;

	private SButton findButton;

	private SButton replaceButton;

	private SButton replaceAllButton;

	private SButton closeButton;

	private JTextField findField;

	private JTextField replaceField;

	private AbstractAction findAction;

	private AbstractAction replaceAction;

	private AbstractAction replaceAllAction;

	private AbstractAction closeAction;

	private JEditTextArea editor;

	private TextSearch search;

	/*
	 * A flag that gets set when the last search found a match, so that the
	 * next replace acts on the selected match. It is cleared whenever the
	 * editor caret moves.
	 */
	private boolean somethingFoundOnPrevSearch = false;

	/**
	 * Builds the whole UI and wires the actions before returning. Searches and edits act directly
	 * on the given editor.
	 */
	ReplaceTextDialog(UIController controller, JDialog parent,
			JEditTextArea editor) {
		super(controller, parent, false, "overview", "FindDialog");

		// initialize the BaseDialog UI
		super.initUI();

		this.editor = editor;
		// TextSearch works on this editor; findNext reads its startPos and endPos after each find.
		search = new TextSearch(editor);

		setTitle(Resources.get(RES_PREFIX + "title"));
		createUI();
		// Must run after createUI, because it attaches listeners to buttons and fields created
		// there.
		createActions();

		// Comes after the pack() in createUI, so the packed size is used when centring on the
		// parent.
		setLocationRelativeTo(parent);
	}

	/**
	 * create the panel containing the dialogs push buttons
	 * 
	 * @return the button panel
	 */
	private JPanel createButtonPanel() {
		JPanel panel = new JPanel();
		Dimension buttonDim = new Dimension(90, 25);

		findButton = new SButton(Resources.get(RES_PREFIX + "buttonFind"), true);
		// Find, Replace and Replace All start disabled; the find field's caret listener enables
		// them once the field holds text.
		findButton.setEnabled(false);

		replaceButton = new SButton(Resources.get(RES_PREFIX + "buttonReplace"),
				true);
		replaceButton.setEnabled(false);

		replaceAllButton = new SButton(Resources.get(RES_PREFIX
				+ "buttonReplaceAll"), true);
		replaceAllButton.setEnabled(false);

		closeButton = new SButton(Resources.get(RES_PREFIX + "buttonClose"),
				true);

		panel.setLayout(new GridBagLayout());
		panel.add(findButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(
						0, 5, 0, 5), 0, 0));
		panel.add(replaceButton, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(
						5, 5, 0, 5), 0, 0));
		panel.add(replaceAllButton, new GridBagConstraints(0, 2, 1, 1, 0.0,
				0.0, GridBagConstraints.NORTH, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 5), 0, 0));
		// A weight y of 1.0 on the last button takes up any spare height, so the button stack
		// stays at the top.
		panel.add(closeButton, new GridBagConstraints(0, 3, 1, 1, 0.0, 1.0,
				GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets(
						5, 5, 0, 5), 0, 0));
		panel.setBorder(BorderFactory.createEmptyBorder(3, 2, 5, 5));

		return panel;
	}

	/**
	 * create a panel to contain the match case and match whole word check boxes
	 * 
	 * @return the panel of checkbose
	 */
	private JPanel createCheckBoxPanel() {
		matchCaseCheckBox = new JCheckBox(Resources.get(RES_PREFIX
				+ "checkBoxMatchCase"));
		matchWholeWordCheckBox = new JCheckBox(Resources.get(RES_PREFIX
				+ "checkBoxMatchWholeWord"));

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(matchWholeWordCheckBox);
		panel.add(matchCaseCheckBox);

		return panel;
	}

	/**
	 * create the panel that contains the find and replace text fields
	 * 
	 * @return the find and replace text field panel
	 */
	private JPanel createFindReplacePanel() {
		// create the find what text field, and set the size
		findField = new JTextField();
		findField.setPreferredSize(new Dimension(180, 20));

		// create the replace with text field, and set the size
		replaceField = new JTextField();
		replaceField.setPreferredSize(new Dimension(180, 20));

		// create the labels for the find and replace text fields
		findWhatLabel = new JLabel(Resources.get(RES_PREFIX
				+ "labelFindWhat"));
		replaceWithLabel = new JLabel(Resources.get(RES_PREFIX
				+ "labelReplaceWith"));

		// add the labels and text fields to a JPanel
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		panel.add(findWhatLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(
						0, 3, 0, 10), 0, 0));
		panel
				.add(findField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
						GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0),
						0, 0));
		panel.add(replaceWithLabel, new GridBagConstraints(0, 1, 1, 1, 0.0,
				0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(10, 3, 0, 10), 0, 0));
		panel.add(replaceField, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(10, 0, 0, 0), 0, 0));

		return panel;
	}

	/**
	 * create hotkeys for labels and buttons
	 */
	private void createHotKeys() {
		findWhatLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "labelFindWhatMnemonic"));
		findWhatLabel.setLabelFor(findField);

		replaceWithLabel.setDisplayedMnemonic(Resources
				.getMnemonic(RES_PREFIX + "labelReplaceWithMnemonic"));
		replaceWithLabel.setLabelFor(replaceField);

		matchCaseCheckBox.setMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "checkBoxMatchCaseMnemonic"));
		matchWholeWordCheckBox.setMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "checkBoxMatchWholeWordMnemonic"));

		findButton.setMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "buttonFindMnemonic"));
		replaceButton.setMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "buttonReplaceMnemonic"));
		replaceAllButton.setMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "buttonReplaceAllMnemonic"));
		closeButton.setMnemonic(Resources.getMnemonic(RES_PREFIX
				+ "buttonCloseMnemonic"));
	}

	/**
	 * create the dialogs UI
	 */
	private void createUI() {
		Container container = getContentPane();
		container.setLayout(new GridBagLayout());
		container.add(createFindReplacePanel(), new GridBagConstraints(0, 0, 2,
				1, 0.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(5, 5, 5, 0), 0, 0));
		container.add(createButtonPanel(), new GridBagConstraints(2, 0, 1, 3,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		container.add(createCheckBoxPanel(), new GridBagConstraints(0, 1, 1, 1,
				0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		// Needs the labels, fields, check boxes and buttons made by the three panel builders
		// above, so it must follow them.
		createHotKeys();

		// Sizes the dialog to its content before it is fixed at that size.
		pack();
		setResizable(false);
	}

	/**
	 * create the actions for buttons and caret listener
	 */
	private void createActions() {
		findAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!findNext())
					CustomOptionPane
							.showMessageDialog(
									ReplaceTextDialog.this,
									Resources
											.get(RES_PREFIX
													+ "errorNoMatchesFound"),
									Resources.get(RES_PREFIX + "errorTitle"),
									JOptionPane.INFORMATION_MESSAGE);
			}
		};

		findButton.addActionListener(findAction);

		closeAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				{
					cancel();
				}
			}
		};

		closeButton.addActionListener(closeAction);

		replaceAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (!replace())
					CustomOptionPane
							.showMessageDialog(
									ReplaceTextDialog.this,
									Resources
											.get(RES_PREFIX
													+ "errorNoMatchesFound"),
									Resources.get(RES_PREFIX + "errorTitle"),
									JOptionPane.INFORMATION_MESSAGE);
			}
		};

		replaceButton.addActionListener(replaceAction);

		replaceAllAction = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				int count = replaceAll();
				// Zero means the very first search found nothing, so no replacement count is
				// shown.
				if (count == 0) {
					CustomOptionPane
							.showMessageDialog(
									ReplaceTextDialog.this,
									Resources
											.get(RES_PREFIX
													+ "errorNoMatchesFound"),
									Resources.get(RES_PREFIX + "errorTitle"),
									JOptionPane.INFORMATION_MESSAGE);
					return;
				}

				CustomOptionPane.showMessageDialog(ReplaceTextDialog.this,
						Integer.toString(count)
								+ " "
								+ Resources
										.get(RES_PREFIX + "xReplacementsMade"),
						Resources.get(RES_PREFIX + "errorTitle"),
						JOptionPane.INFORMATION_MESSAGE);
			}
		};

		replaceAllButton.addActionListener(replaceAllAction);

		// Typing or deleting moves the caret, so this runs on every edit; an empty field disables
		// all three search buttons.
		findField.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent ce) {
				boolean flag = findField.getText().length() > 0;
				findButton.setEnabled(flag);
				replaceButton.setEnabled(flag);
				replaceAllButton.setEnabled(flag);
			}
		});

		editor.addCaretListener(new CaretListener() {
			public void caretUpdate(CaretEvent ce) {
				// if something has happened to move the caret, such as a
				// click, or a new match, set this flag to false
				somethingFoundOnPrevSearch = false;
			}
		});
	}

	/**
	 * perform the cancel action
	 */
	protected void cancel() {
		super.cancel();
	}

	/**
	 * find the next occurrence of the find value in the document
	 * 
	 * @return true of false depending on whether or not another occurrence was
	 *         found
	 */
	public boolean findNext() {
		// A negative startPos after find means no match; otherwise startPos and endPos bound the
		// match.
		search.find(findField.getText(), TextSearch.DIR_DOWN, matchCaseCheckBox.isSelected(),
				matchWholeWordCheckBox.isSelected());

		if (search.startPos >= 0) {
			// highlight that text
			editor.select(search.startPos, search.endPos);
			// Set only after select(), since moving the caret clears the flag through the editor
			// caret listener.
			somethingFoundOnPrevSearch = true;
			return true;
		} else {
			// no more matches
			somethingFoundOnPrevSearch = false;
			return false;
		}
	}

	/**
	 * replace the currently selectde text with the replace value
	 * 
	 * @return true or false depending on whether or not the text could be
	 *         replaced
	 */
	public boolean replace() {
		// Replace works in two steps. Without a pending match this call only finds and selects the
		// next one, returning true if found; the following call replaces it.
		if (somethingFoundOnPrevSearch) {
			editor.setSelectedText(replaceField.getText());
			// Cleared so the next call searches again instead of overwriting the inserted text.
			somethingFoundOnPrevSearch = false;
			return true;
		} else
			return findNext();
	}

	/**
	 * replace all occurrences of the find value with the replace value
	 * 
	 * @return an int specifying the number of replacements made
	 */
	public int replaceAll() {
		// Moving the caret to the start also clears the pending-match flag, so the first replace()
		// call finds rather than overwriting the current selection.
		editor.setCaretPosition(0);
		// The count is always even: every successful find is followed by a replace that returns
		// true, and the loop stops only on a failed find. Three matches give six true returns,
		// reported as 3.
		int count = 0;

		// replace until it cannot be replaced anymore
		while (replace())
			count++;

		// since a replacement is two steps -- a match, then a replace -- the
		// count will be double what
		// it should be
		return count / 2;
	}

	/**
	 * override the show method so that the default button is the replace button
	 */
	public void show() {
		// Pressing Enter in the dialog triggers Replace.
		getRootPane().setDefaultButton(replaceButton);
		super.show();
	}
}
