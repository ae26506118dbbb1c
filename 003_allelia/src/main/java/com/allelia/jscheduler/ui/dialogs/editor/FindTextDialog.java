/*
 * Find dialog for a jEdit text area: it collects the search text, a match-case flag, a whole-word
 * flag and a direction, and passes them to a TextSearch bound to the same editor. findNext runs
 * the search, then reads the result from search.startPos and search.endPos. If a match is found it
 * selects it in the editor, otherwise it shows a message. The constructor must build the widgets
 * before wiring actions to them, and must set editor and search before findNext can run.
 * isSearched is reset on every show and decides whether cancel wipes the search fields.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import org.syntax.jedit.JEditTextArea;
import com.allelia.jscheduler.ui.misc.ActionUtil;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import org.apache.log4j.Logger;

public class FindTextDialog extends BaseDialog
{

	/**
	 * Prefix for every resource key this dialog looks up, such as "FindTextDialog.title".
	 */
	private static final String RES_PREFIX = "FindTextDialog.";
	
	/**
	 * False from show until the first findNext call; cancel keeps the entered search only when
	 * this is true.
	 */
	private boolean isSearched = false;

	/** Logging support */
	private static Logger log = Logger.getLogger(SimpleEditorDialog.class);
	
	/**
	 * Read once from the system property when the class loads.
	 */
	public static int lineSeparatorSize = System.getProperty("line.separator").length();
	
	// ------------------------------------------------------------------------------
  // attributes
	// ------------------------------------------------------------------------------

	/** Find what text label */
	private JLabel findWhatLabel;

	/** Match case option */
	private JCheckBox matchCaseCheckBox;

	private JCheckBox matchWholeWordCheckBox;

	ButtonGroup upDownGroup;

	private JRadioButton upRadioButton;

	private JRadioButton downRadioButton;

	private SButton findButton;

	private SButton closeButton;

	private JTextField findField;
	
	public AbstractAction findAction;
	private AbstractAction closeAction;

	/**
	 * Created in the constructor over the same editor, so searches run against the text that the
	 * selection is later applied to.
	 */
	private TextSearch search;
	
	/** Editor buffer */
	private JEditTextArea editor;
	
// ===============================================================================
// methods
// ===============================================================================

	/** 
	 * Creates new instance. 
	 */
	FindTextDialog(UIController uiController, JDialog parent, JEditTextArea editor)
	{
		// createUI must come before createActions, because the actions are attached to findButton
		// and findField, which only exist after createUI.
		super(uiController, parent, false, "overview", "FindDialog");
		super.initUI();
		this.setTitle(Resources.get(RES_PREFIX+"title"));
		createUI();
		createActions();
		pack();
		this.setLocationRelativeTo(parent);
		// editor and search are assigned last, so nothing may call findNext before the constructor
		// returns.
		this.editor = editor;
		this.search = new TextSearch(editor);
	}

	/** 
	 * Create buttons panel 
	 */
	private JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel();
		
		// buttons
		findButton = new SButton(Resources.get(RES_PREFIX+"buttonFind"), true);
		// Starts disabled because the field starts empty.
		findButton.setEnabled(false);
		closeButton = new SButton(Resources.get(RES_PREFIX+"buttonClose"), true);

		// layout
		buttonPanel.setLayout(new GridBagLayout());
		buttonPanel.add(findButton,
									new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.NORTH,
									GridBagConstraints.NONE,
									new Insets(0,5,0,5),0,0));

		buttonPanel.add(closeButton,
									new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.NORTH,
									GridBagConstraints.NONE,
									new Insets(5,5,0,5),0,0));

		buttonPanel.setBorder(BorderFactory.createEmptyBorder(3,2,5,5));

		return buttonPanel;
	}
	
	/**
	 * Create radio panel - direction selector 
	 */
	private JPanel createRadioPanel()
	{
		// buttons
		upRadioButton = new JRadioButton(Resources.get(RES_PREFIX+"radioButtonUp"),false);
		downRadioButton = new JRadioButton(Resources.get(RES_PREFIX+"radioButtonDown"),true);
		
		// radio group
		upDownGroup = new ButtonGroup();
		upDownGroup.add(upRadioButton);
		upDownGroup.add(downRadioButton);

		// layout
		JPanel radioPanel = new JPanel();
		// BoxLayout ignores the GridBagConstraints given below, so the components sit left to
		// right in the order they are added.
		radioPanel.setLayout(new BoxLayout(radioPanel, BoxLayout.X_AXIS));
		radioPanel.add(upRadioButton,
									new GridBagConstraints(0,0,1,1,1,0,GridBagConstraints.WEST,
									GridBagConstraints.HORIZONTAL,new Insets(0,10,0,10),0,0));

		// The empty panel sits between the two radio buttons as a gap.
		radioPanel.add(new JPanel(),
									new GridBagConstraints(1,0,1,1,0,0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE,
									new Insets(0,10,0,10),0,0));

		radioPanel.add(downRadioButton,
									new GridBagConstraints(2,0,1,1,1,0,GridBagConstraints.EAST,
									GridBagConstraints.HORIZONTAL,new Insets(0,10,0,10),0,0));

		radioPanel.setBorder(createBorder(Resources.get(RES_PREFIX+"radioPanelDirection")));

		return radioPanel;
	}
	
	/**
	 * Create checkbox panel
	 */
	private JPanel createCheckBoxPanel()
	{
		// buttons
		matchCaseCheckBox = new JCheckBox(Resources.get(RES_PREFIX+"checkBoxMatchCase"));
		matchWholeWordCheckBox = new JCheckBox(Resources.get(RES_PREFIX+"checkBoxMatchWholeWord"));

		// layout
		JPanel checkPanel = new JPanel();
		checkPanel.setLayout(new BoxLayout(checkPanel, BoxLayout.Y_AXIS));
		checkPanel.add(matchCaseCheckBox);
		checkPanel.add(matchWholeWordCheckBox);

		return checkPanel;
	}

	/**
	 * Create find panel
	 */
	private JPanel createFindPanel()
	{
		// field
		findField = new JTextField();
		findField.setPreferredSize(new Dimension(180,20));
		
		// label
		findWhatLabel = new JLabel(Resources.get(RES_PREFIX+"labelFindWhat"));

		// layout
		JPanel panel = new JPanel();
		
		panel.setLayout(new GridBagLayout());
		panel.add(findWhatLabel,
							new GridBagConstraints(0,0,1,1,0,0,GridBagConstraints.WEST,
							GridBagConstraints.NONE,
							new Insets(0,3,0,10),0,0));

		panel.add(findField,
							new GridBagConstraints(1,0,1,1,1,0,GridBagConstraints.CENTER,
							GridBagConstraints.HORIZONTAL,new Insets(0,0,0,0),0,0));

		return panel;
	}

	/**
	 * Create mnemonics
	 */
	private void createHotKeys()
	{
		findWhatLabel.setDisplayedMnemonic(Resources.getMnemonic(RES_PREFIX+"labelFindWhatMnemonic"));
		findWhatLabel.setLabelFor(findField);
		
		matchCaseCheckBox.setMnemonic(Resources.getMnemonic(RES_PREFIX+"checkBoxMatchCaseMnemonic"));
		matchWholeWordCheckBox.setMnemonic(Resources.getMnemonic(RES_PREFIX+"checkBoxMatchWholeWordMnemonic"));
		upRadioButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"radioButtonUpMnemonic"));
		downRadioButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"radioButtonDownMnemonic"));
		closeButton.setMnemonic(Resources.getMnemonic(RES_PREFIX+"buttonCloseMnemonic"));
	}

	
	/**	 
	 * Create UI
	 */
	private void createUI()
	{
		// panel
		Container container = this.getContentPane();
		container.setLayout(new GridBagLayout());
		
		// The find row spans columns 0 and 1, and the button column at gridx 2 spans three rows.
		container.add(createFindPanel(),
									new GridBagConstraints(0,0,2,1,0,0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));

		container.add(createButtonPanel(),
									new GridBagConstraints(2,0,1,3,0,0,GridBagConstraints.NORTH,
									GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));


		container.add(createCheckBoxPanel(),
									new GridBagConstraints(0,1,1,1,0,0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));

		container.add(createRadioPanel(),
									new GridBagConstraints(1,1,1,1,0,0,GridBagConstraints.CENTER,
									GridBagConstraints.NONE,new Insets(5,5,5,0),0,0));

		// Runs after all panels exist, since it sets mnemonics on widgets each panel creates.
		createHotKeys();
		
		this.pack();
		this.setResizable(false);
	}

	/**
	 * Create dialog actions 
	 */
	private void createActions()
	{
		// action - find
		findAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				findNext();
			}
		};
		// F3 with no modifiers is passed to setupAction as the key for repeating the search.
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F3,0);
		ActionUtil.setupAction(findAction,keyStroke,null,
								RES_PREFIX+"buttonFind",RES_PREFIX+"buttonFindMnemonic",false,null);
		// setAction makes the button follow findAction, so enabling or disabling the action also
		// enables or disables the button.
		findButton.setAction(findAction);

		// action - close
		closeAction = new AbstractAction()
		{
			public void actionPerformed(ActionEvent evt)
			{
				cancel();
			}
		};
		// The close button gets the action as a listener only, so its label and enabled state stay
		// its own.
		closeButton.addActionListener(closeAction);

		// find field caret listener
		findField.addCaretListener(new CaretListener()
		{
			/** 
			 * Disable/enable buttons */
			public void caretUpdate(CaretEvent e)
			{
				// Typing, pasting or clearing the field moves its caret, so the Find action is
				// enabled exactly while the field holds text.
				findAction.setEnabled(findField.getText().length()>0);
			}
		});
	}

	public void show()
	{
		// Makes Enter trigger Find while the dialog has focus.
		this.getRootPane().setDefaultButton(findButton);
		// Each new showing starts as not searched, so closing it straight away clears the fields.
		isSearched = false;
		super.show();		
	}

	/**
	 * Clear search params
	 */
	private void clearSearchParams()
	{
		matchCaseCheckBox.setSelected(false);
		matchWholeWordCheckBox.setSelected(false);
		findField.setText("");
		// Down is the default direction, as when the radio panel is built.
		downRadioButton.setSelected(true);		
	}
	
	

	/**
	 * Find next occurance
	 */
	public void findNext()
	{
		// direction: 0 - up, 1 - down
		search.find(findField.getText(), (upRadioButton.isSelected())?TextSearch.DIR_UP:TextSearch.DIR_DOWN,
				matchCaseCheckBox.isSelected(), matchWholeWordCheckBox.isSelected());
		// A negative startPos means TextSearch found no match.
		if (search.startPos>=0)
		{
			// Selects the range from startPos to endPos in the editor, so the match is shown
			// highlighted.
			editor.select(search.startPos,search.endPos);
		}
		else
		{
			CustomOptionPane.showMessageDialog(this,
							Resources.get(RES_PREFIX+"errorNoMatchesFound"),
							Resources.get(RES_PREFIX+"errorTitle"),
							JOptionPane.INFORMATION_MESSAGE);
		}
		
		// Set even when nothing matched, so a later cancel keeps the text that was tried.
		isSearched = true;
	}

	protected void cancel()
	{
		// If no search was run during this showing, the fields are reset and Find is disabled, so
		// the next showing starts blank.
		if (!isSearched)
		{
			clearSearchParams();
			// Disabled explicitly, in step with the emptied field.
			findAction.setEnabled(false);
		}
		super.cancel();
	}
}
