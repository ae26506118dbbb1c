package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.Component;
import java.awt.HeadlessException;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Custom modal dialogs. Modified from JOptionPane.
 *
 */
public class CustomOptionPane extends JOptionPane {

    private static final String RES_PREFIX = "CustomOptionPane.";

    public CustomOptionPane(Object msg, int msgType, int optType, Icon icon, Object[] opts, Object initVal) {
        super(msg, msgType, optType, icon, opts, initVal);
    }

    /**
     * Convenience method that brings up a question dialog with the options
     * determined by the optionType parameter.
     *
     * @param parentComponent the parent Component for the dialog
     * @param message the Object to display
     * @param title the title string for the dialog
     * @param optionType the options available on the dialog
     * @param alwaysOnTop whether the dialog is brought to front when opened
     * @return the index of the option chosen by the user, or CLOSED_OPTION
     * @exception HeadlessException if GraphicsEnvironment.isHeadless returns true
     * @see Component#isVisible
     */
    public static int showConfirmDialog(Component parentComponent, Object message,
                                        String title, int optionType, boolean alwaysOnTop)
        throws HeadlessException {

        // With alwaysOnTop set, the dialog is pushed to front once it opens.
        return showOptionDialog(parentComponent, message, title, optionType,
                                QUESTION_MESSAGE, null, null, null, alwaysOnTop);
    }

    public static int showConfirmDialog(Component parentComponent, Object message,
                                        String title, int optionType)
        throws HeadlessException {

        return showOptionDialog(parentComponent, message, title, optionType,
                                QUESTION_MESSAGE, null, null, null, false);
    }


    /**
     * Convenience method that brings up an informational dialog using a default
     * icon determined by the messageType parameter.
     *
     * @param parentComponent the parent Component for the dialog
     * @param message the Object to display.
     * @param title the title string for the dialog
     * @param messageType the type of message to be dispalyed: ERROR_MESSASGE, INFORMATION_MESSAGE,
     *               WARNING_MESSASGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @exception HeadlessException if GraphicsEnvironment.isHeadless returns true
     * @see Component#isVisible
     */
    public static void showMessageDialog(Component parentComponent, Object message,
                                        String title, int messageType)
        throws HeadlessException {

        // A null icon lets the pane use the default icon for the message type.
        showMessageDialog(parentComponent, message, title, messageType, null);
    }


    /**
     * Brings up a dialog that displays a message using a
     * specified icon, a title string,
     * and an OK button.
     *
     * @param parentComponent the parent Component for the dialog
     * @param message the Object to display
     * @param title the title string for the dialog
     * @param messageType the type of message to be dispalyed: ERROR_MESSASGE, INFORMATION_MESSAGE,
     *               WARNING_MESSASGE, QUESTION_MESSAGE, or PLAIN_MESSAGE
     * @param icon an icon to display in the dialog that helps the user
     *        identify the kind of message that is being displayed
     * @exception HeadlessException if GraphicsEnvironment.isHeadless returns true
     * @see Component#isVisible
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title, int messageType, Icon icon)
                                         throws HeadlessException {
        showOptionDialog(parentComponent, message, title,
                         JOptionPane.DEFAULT_OPTION, messageType,
                         icon, null, null, false);
    }


    /**
     * Shows a modal dialog and maps the result. With options, it returns the index of the chosen
     * option. Without options, it returns the pane's Integer value. It returns CLOSED_OPTION when
     * the dialog is closed or nothing matches.
     */
    private static int showOptionDialog(Component parentComponent,
                                        Object message, String title, int optionType, int messageType,
                                        Icon icon, Object[] options, Object initialValue, boolean alwaysOnTop)
                                        throws HeadlessException {

        CustomOptionPane pane = new CustomOptionPane(message, messageType,
                                               optionType, icon,
                                               options, initialValue);
        pane.setName("CustomOptionPane");

        pane.setInitialValue(initialValue);
        // With no parent, the orientation comes from the shared root frame.
        pane.setComponentOrientation(((parentComponent == null) ?
                                      getRootFrame() : parentComponent).getComponentOrientation());

        pane.setMessageType(messageType);

        final JDialog dialog = pane.createDialog(parentComponent, title);
        dialog.setName("CustomOptionPaneDialog");
        // Called after createDialog so that the initial option gets the focus once shown.
        pane.selectInitialValue();

        //to show according dialog on top
        if(alwaysOnTop){
            // toFront runs in windowOpened because a window cannot be raised before it is shown.
            dialog.addWindowListener(new WindowAdapter(){
                @Override
                public void windowOpened(WindowEvent e) {
                     dialog.toFront();
                }
            });
        }
        dialog.pack();
        // show() blocks until the modal dialog closes. dispose() then releases the window.
        dialog.show();
        dialog.dispose();

        Object selectedValue = pane.getValue();

        // A null value means the window was closed without a choice.
        if(selectedValue == null)
            return CLOSED_OPTION;
        if(options == null) {
            if(selectedValue instanceof Integer)
                return ((Integer)selectedValue).intValue();
            return CLOSED_OPTION;
        }
        int counter = 0, maxCounter = options.length;
        // Matching uses equals, so if labels are duplicated, the first index is returned.
        for(; counter < maxCounter; counter++) {
            if(options[counter].equals(selectedValue))
                return counter;
        }
        return CLOSED_OPTION;
    }

    /**
     * OVERWRITE, APPEND and CANCEL are the return codes of showConfirmSaveDialog, not option
     * indexes.
     */
    public static final int OVERWRITE = 1;
    public static final int APPEND = 2;
    public static final int CANCEL = 0;

    /**
     * Shows style chooser dialog in save file mode. If the file already exists, a dialog
     * is shown and the user has to choose one of the available choices.
     * Returns user choice as an integer.
     * @param parentComponent the parent Component for the dialog
     * @param fileToSave the file to be saved
     * @param title the title string for the dialog
     * @param appendEnabled whether the append choice is offered
     * @return APPEND or OVERWRITE for the chosen action, CANCEL if cancelled.
     */
    public static int showConfirmSaveDialog(Component parentComponent, File fileToSave, String title, boolean appendEnabled) {
        // opt starts at 0, so when the file does not exist, no dialog is shown and the first
        // choice applies: APPEND when appending is enabled, else OVERWRITE.
        int opt = 0;
        int option = CANCEL;
        String[] choices;
        if (appendEnabled) {
            choices = new String[]{
                Resources.get(RES_PREFIX+"appendOption"),
                Resources.get(RES_PREFIX+"overwriteOption"),
                Resources.get(RES_PREFIX+"cancelOption")
            };
        } else {
            choices = new String[]{
                Resources.get(RES_PREFIX+"overwriteOption"),
                Resources.get(RES_PREFIX+"cancelOption")
            };
        }

        if (fileToSave.exists()) {
            String messageToConfirm = Resources.get(RES_PREFIX+"fileExists", new String[]{fileToSave.getAbsolutePath()});
            // This returns an index into choices, or CLOSED_OPTION (-1) if the dialog is closed,
            // which falls to CANCEL below.
            opt = CustomOptionPane.showOptionDialog(parentComponent, messageToConfirm, title,
                    YES_NO_CANCEL_OPTION, QUESTION_MESSAGE, null, choices, choices[0]);
        }
        // With append: 0→APPEND, 1→OVERWRITE, 2→CANCEL. Without append: 0→OVERWRITE, 1→CANCEL. If
        // choices are reordered, this mapping must change with them.
        switch (opt) {
            case 0:
                option = (appendEnabled) ? APPEND : OVERWRITE;
                break;
            case 1:
                option = (appendEnabled) ? OVERWRITE : CANCEL;
                break;
            default:
                option = CANCEL;
                break;
        }
        return option;
    }
}
