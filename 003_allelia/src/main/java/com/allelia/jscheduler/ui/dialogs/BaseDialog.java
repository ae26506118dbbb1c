package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.Help;
import com.allelia.jscheduler.ui.HelpRecipient;
import com.allelia.jscheduler.ui.controller.SchedAction;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Basic dialog with help support.
 */
public class BaseDialog extends JDialog implements HelpRecipient {

    private static Logger log = Logger.getLogger(BaseDialog.class);

    protected JButton helpButton;

    /**
     * Set only by the JFrame constructor, so getFrame returns null for a dialog parented by
     * another dialog.
     */
    private JFrame frame = null;

    /**
     * Creates an etched border, titled if a title is given.
     */
    public static Border createBorder(String title) {
        // A null or empty title gives a plain etched border.
        Border b = BorderFactory.createEtchedBorder();
        if (title != null && title.length() > 0) {
            b = BorderFactory.createTitledBorder(b, title);
        }
        return b;
    }

    /**
     * The UI controller.
     */
    protected UIController ctrl;

    /**
     * Action which closes the dialog.
     */
    protected ActionListener escAction;

    /**
     * Action which validates the input.
     */
    protected ActionListener acceptAction;

    /**
     * Constructs a new dialog.
     * 
     * @param ctrl the UI controller
     * @param parent the parent frame
     * @param modal if the dialog is modal
     * @param helpId the help ID
     * @param name the name of dialog which will be used within the UI test interface
     */
    public BaseDialog(UIController ctrl, JFrame parent, boolean modal, String helpId, String name) {
        super(parent, modal);

        this.frame = parent;
        // init does not create escAction or acceptAction; they stay null until a subclass calls
        // initUI.
        init(ctrl, name, helpId);
    }

    /**
     * Constructs a new dialog.
     * 
     * @param ctrl the UI controller
     * @param parent the parent dialog
     * @param modal if the dialog is modal
     * @param helpId the help ID
     * @param name the name of dialog which will be used within the UI test interface
     */
    public BaseDialog(UIController ctrl, JDialog parent, boolean modal, String helpId, String name) {
        super(parent, modal);
        init(ctrl, name, helpId);
    }

    /**
     * Returns the parent frame, if the dialog was created with one.
     * 
     * @return Frame
     */
    public JFrame getFrame() {
        return frame;
    }

    /**
     * Initializes the common dialog components.
     * 
     * @param c
     *            UI Controller
     * @param name
     *            Name of dialog displayed on UI Test
     * @param help
     *            the help ID
     */
    private void init(UIController c, String name, String help) {
        ctrl = c;
        setName(name);

        // create help button
        helpButton = new SButton(Resources.get("Global.help"));
        helpButton.setName("HelpButton");

        // attach help
        attachHelp(help);
    }

    /**
     * Attaches help to the dialog.
     * 
     * @param helpId the help ID
     */
    public void attachHelp(String helpId) {
        String logMessage = "attachHelp (" + helpId + ") : ";
        try {
            Help help = Help.getInstance();
            // A help ID the help system rejects is logged, and the dialog is still built without
            // help.
            help.enableHelpKey(getRootPane(), helpId);
            help.enableHelpOnButton(helpButton, helpId);
        } catch (IllegalArgumentException ex) {
            log.error(logMessage, ex);
        }
    }

    /**
     * Sets up some UI fields.
     */
    public void initUI() {
        // Subclasses must call this before wiring escAction or acceptAction to buttons. Escape and
        // the window close box both go through cancel(), so overriding cancel covers both paths.
        escAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cancel();
            }
        };

        acceptAction = new SchedAction() {
            public void actionPerformedImpl(ActionEvent e) throws SchedException {
                BaseDialog.this.accept();
            }
        };

        getRootPane().registerKeyboardAction(escAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        // Stops the window from closing on its own; the listener below routes the close through
        // cancel() instead.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });

    }

    /**
     * Does nothing.
     * 
     * @throws SchedException
     */
    protected void accept() throws SchedException {
    }

    /**
     * Lays the dialog out: center above a right-aligned row of the given buttons, Help, OK and
     * Cancel. OK accepts and is the default button, Cancel cancels; the OK button is returned.
     */
    protected JButton layoutDialog(JComponent center, JButton... buttons) {
        JButton ok = new SButton(Resources.get("Global.ok"));
        ok.setName("OK_Button");
        ok.addActionListener(acceptAction);
        JButton cancel = new SButton(Resources.get("Global.cancel"));
        cancel.setName("CancelButton");
        cancel.addActionListener(escAction);
        JPanel row = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 10));
        for (JButton button : buttons) {
            row.add(button);
        }
        row.add(helpButton);
        row.add(ok);
        row.add(cancel);
        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(10, 10, 0, 10));
        content.add(center, BorderLayout.CENTER);
        content.add(row, BorderLayout.SOUTH);
        setContentPane(content);
        getRootPane().setDefaultButton(ok);
        return ok;
    }

    /**
     * Disposes dialog.
     */
    protected void cancel() {
        dispose();
    }

    /**
     * resPrefix is used as the complete resource key of the message. Input is trimmed first, so
     * spaces alone count as empty. On empty input the field gets the focus and true is returned.
     */
    protected final boolean checkFieldIsEmpty(JTextField aField, String resPrefix) {
        String input = getFieldInput(aField);
        int len = input.length();
        if (len == 0) {
            // field is empty
            CustomOptionPane.showMessageDialog(this, Resources.get(resPrefix), Resources.get("Global.popup_title"), JOptionPane.ERROR_MESSAGE);
            aField.requestFocusInWindow();
            return true;
        } else {
            return false;
        }
    }

    protected final String getFieldInput(JTextField aField) {
        String input = aField.getText().trim();
        return input;
    }
}
