/*
 * Shows a dialog where the user edits the text value of a named variable, then hands the result
 * back to the caller. The constructor builds the layout in createUI and wires the buttons and the
 * Enter key in setActions. createUI loads the icon before the icon panel is built, because that
 * panel sizes itself from the icon. The OK path copies the text area into enteredValue and hides
 * the dialog. The cancel path sets enteredValue to null before the inherited cancel runs, so the
 * caller learns the outcome from getEnteredValue.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
 * Dialog for modify value of viewed variable.
 */
public class ModifyValue extends BaseDialog {

    // Resources prefix
    private static final String RES_PREFIX = "ModifyValue.";

    // Swing components declaration
    private JLabel varLabel = new JLabel();
    /**
     * Shows the variable name passed to the constructor in bold, to the right of the localized
     * varLabel caption.
     */
    private JLabel varName = new JLabel();
    private JLabel valueLabel = new JLabel();
    /**
     * Five rows by 25 columns is only the editor's preferred size; the scroll pane around it
     * handles longer values.
     */
    private JTextArea valueField = new JTextArea(5, 25);
    private ImageIcon modifyIcon;
    private SButton okButton = new SButton();
    private SButton cancelButton = new SButton();

    // Entered value
    private String enteredValue = null;

    /**
     * Creates new dialog.
     * @param controller       reference to the UIController instance
     * @param frame            reference to parent Frame instance
     * @param varNameStr       variable name string
     * @param str              initial value string
     */
    public ModifyValue(UIController controller, JFrame frame, String varNameStr, String str) {
        super(controller, frame, true, "Dialogs.Debugger.ModifyValue", "ModifyValue");
        // Fixed at 365 by 200 pixels; setResizable(false) below stops the user from changing it.
        setSize(365, 200);

        createUI(varNameStr, str);

        setActions();
        setResizable(false);
    }

    /**
     * Show the dialog.
     */
    @Override
    public void show() {
        // Centres the dialog on the parent frame and sets OK as the default button each time it is
        // shown, not only at construction.
        setLocationRelativeTo(getFrame());
        getRootPane().setDefaultButton(okButton);
        super.show();
    }

    /**
     * Get the entered value.
     * @return entered value
     */
    public String getEnteredValue() {
        // Returns the text as it was when OK accepted it, or null if the dialog was cancelled or
        // never accepted.
        return enteredValue;
    }

    /**
     * Creates user inteface.
     * @param varNameStr       variable name string
     * @param str              initial value string
     */
    private void createUI(String varNameStr, String str) {
        setTitle(Resources.get(RES_PREFIX + "title"));

        // Called after the title is set and before the content pane gets its layout and panels.
        super.initUI();

        varLabel.setText(Resources.get(RES_PREFIX + "varText"));
        varLabel.setName("varText");
        varName.setText(varNameStr);
        // Derives a bold variant of the label's current font, so the size and family stay the
        // same.
        varName.setFont(varName.getFont().deriveFont(Font.BOLD));
        valueLabel.setText(Resources.get(RES_PREFIX + "valueText"));
        valueLabel.setName("valueText");
        valueField.setText(str);
        okButton.setText(Resources.get("Global.ok"));
        okButton.setName("ok");
        cancelButton.setText(Resources.get("Global.cancel"));
        cancelButton.setName("cancel");
        getRootPane().setDefaultButton(okButton);

        // Must be loaded before createIconPanel runs, because that method reads the icon's width
        // and height to size its label.
        modifyIcon = Resources.createIcon("com/allelia/jscheduler/ui/res/edit_variable.gif");

        JPanel wSpacePanel = createWSpacePanel();
        JPanel iconPanel = createIconPanel();
        JPanel contentPane = (JPanel) getContentPane();

        // The form panel goes east and the icon panel west; with no CENTER child, BorderLayout
        // gives each its preferred width.
        contentPane.setLayout(new BorderLayout());
        contentPane.add(wSpacePanel, BorderLayout.EAST);
        contentPane.add(iconPanel, BorderLayout.WEST);
    }

    /**
     * Creates panels needed for dialog layout (White space panel).
     * @return new panel instance
     */
    private JPanel createWSpacePanel() {
        Border buttonsBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());

        Dimension buttonSize = new Dimension(40, 15);

        // variables panel
        JPanel varsPanel = new JPanel();
        varsPanel.setBorder(buttonsBorder);
        varsPanel.setLayout(new GridBagLayout());
        // Grid row 0 holds the caption and the bold name, with the name spanning five columns and
        // filling horizontally; rows 1 to 3 hold the value caption and the scroll pane, which
        // spans the same five columns.
        varsPanel.add(varLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 10, 10), 0, 0));
        varsPanel.add(varName, new GridBagConstraints(1, 0, 5, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));
        // Spans three rows and anchors north-west, so the caption lines up with the top of the
        // text area rather than its middle.
        varsPanel.add(valueLabel, new GridBagConstraints(0, 1, 1, 3, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 10), 0, 0));
        // With wrapping off, long lines stay whole and the horizontal scroll bar appears when
        // needed; the vertical bar is always shown.
        valueField.setLineWrap(false);
        valueField.setEditable(true);
        varsPanel.add(new JScrollPane(valueField, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED),
                new GridBagConstraints(1, 1, 5, 3, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        // Buttons panel
        okButton.setSize(buttonSize);
        cancelButton.setSize(buttonSize);
        // buttonsPanel keeps JPanel's default FlowLayout, which ignores the BorderLayout
        // constraints, so the empty label, OK, Cancel and the second empty label are placed left
        // to right in the order they are added.
        JPanel buttonsPanel = new JPanel();
        buttonsPanel.setBorder(buttonsBorder);
        buttonsPanel.add(new JLabel(), BorderLayout.WEST);
        buttonsPanel.add(okButton, BorderLayout.WEST);
        buttonsPanel.add(cancelButton, BorderLayout.EAST);
        buttonsPanel.add(new JLabel(), BorderLayout.EAST);

        // Add subpanels
        panel.add(varsPanel, BorderLayout.NORTH);
        panel.add(buttonsPanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * Creates panels needed for dialog layout (Icon panel).
     * @return new panel instance
     */
    private JPanel createIconPanel() {
        JLabel imagePanel = new JLabel(modifyIcon);
        // Uses the icon's own width and height as the label's preferred size, so
        // BorderLayout.NORTH keeps it at the top of the west column.
        imagePanel.setPreferredSize(new Dimension(modifyIcon.getIconWidth(), modifyIcon.getIconHeight()));
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(imagePanel, BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 10));
        return panel;
    }

    /**
     * Assign listeners to the components.
     */
    private void setActions() {
        // OK and Cancel use the inherited acceptAction and escAction; the overridden accept and
        // cancel below hold this dialog's own result handling.
        okButton.addActionListener(acceptAction);
        cancelButton.addActionListener(escAction);
        // Enter clicks Cancel when Cancel has focus and OK otherwise. A focused component's own
        // Enter binding is checked before this window-level one, so Enter inside the value text
        // area inserts a line break instead of confirming.
        getRootPane().registerKeyboardAction(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                if (cancelButton.hasFocus()) {
                    cancelButton.doClick();
                } else {
                    okButton.doClick();
                }
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /* (non-Javadoc)
	 * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#accept()
	 */
	@Override
	protected void accept() {
        // Takes the full text, including any line breaks typed, before hiding the dialog so that
        // getEnteredValue can return it.
        enteredValue = valueField.getText();
        setVisible(false);
    }

	/* (non-Javadoc)
	 * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#cancel()
	 */
	@Override
	protected void cancel() {
        // Cleared before the inherited cancel runs, so a value from an earlier accept is not
        // returned after a cancel.
        enteredValue = null;
        super.cancel();
    }
}
