/*
 * Asks the user for a password in a small fixed-size dialog and keeps what was typed for the
 * caller. The constructor builds a two-by-two grid of captions, password field, OK and Cancel
 * beside a keys icon, then wires the buttons and the Enter key. Each show clears the field first.
 * OK turns the typed characters into enteredPassword and hides the dialog, while Cancel sets
 * enteredPassword to null before the inherited cancel runs.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.KeyStroke;

/**
 * Dialog for enter password typed-in into this window. Use PasswordDialog instance for
 * retrieving password value after pressing OK button.
 */
public class PasswordDialog extends BaseDialog {

    // Resources prefix
    private static final String RES_PREFIX = "PasswordDialog.";

    // Swing components declaration
    private JLabel pswdLabel = new JLabel();
    private JLabel tipLabel = new JLabel();
    /**
     * Its characters are read only in accept, and show wipes the field so a previous entry never
     * reappears.
     */
    private JPasswordField passwordField = new JPasswordField();
    private ImageIcon keysImage;
    private SButton okButton = new SButton();
    private SButton cancelButton = new SButton();

    // Entered password
    private String enteredPassword = null;

    /**
     * Creates new dialog.
     * @param controller       reference to the UIController instance
     * @param frame            reference to parent Frame instance
     */
    public PasswordDialog(UIController controller, JFrame frame) {
        super(controller, frame, true, "overview", "PasswordDialog");
        // Fixed at 285 by 125 pixels and not resizable, which leaves limited room for the grid and
        // its 20-pixel border.
        setSize(285, 125);

        createUI();
        setActions();
        setResizable(false);
    }

    /**
     * Show the dialog.
     */
    @Override
    public void show() {
		// Setting the text to null empties the field, so each opening starts blank even when the
		// same dialog object is reused.
		passwordField.setText(null);
        setLocationRelativeTo(getFrame());
        getRootPane().setDefaultButton(okButton);
        super.show();
    }

    /**
     * Get the entered password.
     * @return entered password
     */
    public String getEnteredPassword() {
        // Read this after the dialog is dismissed; null means it was cancelled or never confirmed.
        return enteredPassword;
    }

    /**
     * Creates user inteface.
     */
    private void createUI() {
        setTitle(Resources.get(RES_PREFIX + "title"));

        super.initUI();

        pswdLabel.setText(Resources.get(RES_PREFIX + "passwordText"));
        pswdLabel.setName("passwordText");
        tipLabel.setText(Resources.get(RES_PREFIX + "tipText"));
        tipLabel.setName("tipText");
        okButton.setText(Resources.get("Global.ok"));
        okButton.setName("ok");
        cancelButton.setText(Resources.get("Global.cancel"));
        cancelButton.setName("cancel");
        getRootPane().setDefaultButton(okButton);

        // Loaded before createLabelPanel, which uses keysImage's dimensions to size the icon
        // label.
        keysImage = Resources.createIcon("com/allelia/jscheduler/ui/res/keys.gif");

        JPanel buttonPanel = createPasswordButtonPanel();
        JPanel labelPanel = createLabelPanel();

        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new BorderLayout());

        contentPane.add(buttonPanel, BorderLayout.CENTER);
        contentPane.add(labelPanel, BorderLayout.WEST);
    }

    /**
     * Creates panel needed for dialog layout (Password and Buttons panel).
     * @return new panel instance
     */
    private JPanel createPasswordButtonPanel() {
        JPanel panel = new JPanel();
        // GridLayout gives all four cells the same size and ignores the 40 by 25 preferred sizes
        // when placing them; those sizes only feed into the grid's own preferred size.
        panel.setLayout(new GridLayout(2, 2, 10, 10));

        Dimension dim = new Dimension(40, 25);
        
        JPanel panelLabels = new JPanel();
        // Stacks the password caption above the tip text inside a single grid cell.
        panelLabels.setLayout(new GridLayout(2, 1));
        panelLabels.add(pswdLabel);
        panelLabels.add(tipLabel);
        
        panelLabels.setPreferredSize(dim);
        passwordField.setPreferredSize(dim);
        okButton.setPreferredSize(dim);
        cancelButton.setPreferredSize(dim);

        panel.add(panelLabels);
        panel.add(passwordField);        
        panel.add(okButton);
        panel.add(cancelButton);
        
        // With 20 pixels on each side of a 285-pixel dialog, at most 245 pixels remain, minus the
        // icon panel to the west, for the two columns and their 10-pixel gap.
        panel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        return panel;
    }

    /**
     * Creates panels needed for dialog layout (Icon panel).
     * @return new panel instance
     */
    private JPanel createLabelPanel() {
        JLabel imagePanel = new JLabel(keysImage);

        // The icon label asks for exactly the image's dimensions, and BorderLayout.NORTH keeps it
        // at the top of the west column.
        imagePanel.setPreferredSize(new Dimension(keysImage.getIconWidth(), keysImage.getIconHeight()));

        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add(imagePanel, BorderLayout.NORTH);
        panel.setBorder(BorderFactory.createEmptyBorder(15, 20, 10, 10));
        return panel;
    }

    /**
     * Assign listeners to the components.
     */
    private void setActions() {
        okButton.addActionListener(acceptAction);
        cancelButton.addActionListener(escAction);

        // Enter clicks Cancel only when Cancel has focus; from the password field or from OK it
        // clicks OK.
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
        // getPassword returns a char array, which is turned into a String here for the caller.
        enteredPassword = new String(passwordField.getPassword());
        setVisible(false);
    }

	/* (non-Javadoc)
	 * @see com.allelia.jscheduler.ui.dialogs.BaseDialog#cancel()
	 */
	@Override
	protected void cancel() {
        // Cleared so that a cancelled dialog never returns a password from an earlier accept.
        enteredPassword = null;
        super.cancel();
    }
}
