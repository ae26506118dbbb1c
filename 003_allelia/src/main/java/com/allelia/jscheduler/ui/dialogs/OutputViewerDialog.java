/*
 * Shows a script output file in a resizable text area, with a header above the content giving the
 * path, the last-modified time and the size in bytes. The constructor stores the file name, builds
 * the layout, and then fills the text area. If anything fails during reading, an error message
 * replaces the text instead. perform or show opens the dialog centred on the parent frame, with
 * Close as the default button.
 */
package com.allelia.jscheduler.ui.dialogs;

import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

/**
 * Dialog used for viewing script output files.
 */
public class OutputViewerDialog extends BaseDialog {
   // Resources prefix
    private static final String RES_PREFIX = "OutputViewerDialog.";
    // Reference to close button
    private JButton closeButton;
    // Content of the file
    private JTextArea fileContent = new JTextArea(20, 80);
    // File name
    private String fileName = "";

    /**
     * Creates new dialog.
     * @param controller UIController instance
     * @param frame reference to parent Frame instance
     * @param file specified file name
     */
    public OutputViewerDialog(UIController controller, JFrame frame, String file) {
    	super(controller, frame, false, "Troubleshooting.OutputViewer", "OutputViewerDialog");
    	setResizable(true);
    	// Stored before createUI, because the title is formatted from it.
    	this.fileName = file;
    	createUI();
        // Applied after createUI, whose pack call would otherwise replace this size with the
        // preferred size.
        setSize(800, 400);

    	// Fill the text area with file's content
    	try {
    		// A null file leaves the text area empty and skips the header.
    		if (file != null) {
    			// A null or empty trimmed result is replaced by a placeholder line, so the view
    			// never shows only the header.
    			String content = StringUtil.trim(new JavaScriptCommand().execFileReadAll(file));
                if (content == null || content.equals("")) {
                    content = "[File content is empty]\n";
                }
                // For a 120-byte file, the header lists the path, then the file's last-modified
                // stamp in the usual date-time format, then "Size: 120 bytes", then a separator
                // line.
                String header = "File: " + file + "\n" + 
    			                "Time: " + DateUtil.getDateTimeFormatUsual().format(new Date(new File(file).
                                lastModified())) + "\n" + 
    			                "Size: " + new File(file).length() + " bytes\n" + 
    			                "=====================================================\n";
    			fileContent.setText(header + content);
    		}
    	} catch (Exception e) {
    		// Any exception while reading or building the header replaces the whole text with this
    		// message; a null exception message adds nothing after the blank line.
    		fileContent.setText("Error loading file " + file + "\n\n" + (e.getMessage() == null ? "" : e.getMessage()));
    	}
    }

    /**
     * Creates user interface.
     *
     */
    private void createUI() {
    	super.initUI();
    	setTitle(Resources.get(RES_PREFIX + "title", fileName));
    	
        Container container = getContentPane();
        container.setLayout(new GridBagLayout());

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(fileContent);

        // The scroll pane spans two rows in column 0 with weight 1.0 in both directions, so it
        // absorbs all extra space on resize while the Close button in column 1 keeps its size.
        container.add(scrollPane, new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(5, 5, 5, 0), 0, 0));

        closeButton = new SButton(Resources.get(RES_PREFIX + "close"));
        closeButton.setMnemonic(Resources.getMnemonic(RES_PREFIX + "close.mnemonic"));
        closeButton.setName("CloseButton");
        container.add(closeButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        // Close is wired to the inherited escAction.
        closeButton.addActionListener(escAction);

        getRootPane().setDefaultButton(closeButton);
        // Enter clicks Close, unless the focused component handles Enter itself, as the editable
        // text area does.
        getRootPane().registerKeyboardAction(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                        closeButton.doClick();
                }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        pack();
    }

    /**
     * Set viewer dialog visible.
     */
    public void perform() {
        // setVisible(true) reaches the overridden show below through AWT's
        // Component.show(boolean), so the dialog is centred before it appears.
        setVisible(true);
    }

    @Override
    public void show() {
        setLocationRelativeTo(getFrame());
        getRootPane().setDefaultButton(closeButton);
        super.show();
    }


}
