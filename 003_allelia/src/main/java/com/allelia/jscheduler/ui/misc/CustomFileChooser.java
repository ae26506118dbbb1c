/*
 * Swing file choosers that check whether the Cancel button has the focus before any approval or
 * validation. The base constructors find the Cancel button once, by walking the chooser's nested
 * panels and matching button captions. Each nested subclass first repeats the focus check. It then
 * tests the selected File and either hands over to the JFileChooser approval or shows an error
 * through CustomOptionPane, which leaves the chooser open. The nested variants differ only in the
 * rule they apply: an existing directory or file, an existing regular file, any existing path, or
 * an existing parent directory.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.common.util.Resources;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * File chooser that treats an approve request as a cancel while the Cancel button has the focus.
 */

public class CustomFileChooser extends JFileChooser {

    /**
     * Prefix of the Resources keys used for the error titles and messages of the nested choosers.
     */
    private static final String RES_PREFIX = "CustomFileChooser.";
    
    /**
     * Caption the look and feel gives the Cancel button; searchButtons finds that button by
     * comparing each button's text with this value.
     */
    private String cancelBtnText = (String) UIManager.get("FileChooser.cancelButtonText");
    /**
     * Stays null when no button caption matches, and then the focus checks are skipped and
     * approval goes ahead normally.
     */
    private JButton cancelButton = null;

    private JButton openButton = null;

    public CustomFileChooser() {
        super();
        this.setName("SimpleFileChooser");
        // init runs after super() and after the field initializers, so cancelBtnText is already
        // set when the button search compares captions.
        this.init();
    }

    public CustomFileChooser(String workingDir) {
        super(workingDir);
        this.setName("SimpleFileChooser");
        this.init();
    }

    /* (non-Javadoc)
     * @see javax.swing.JFileChooser#approveSelection()
     */
    @Override
    public void approveSelection() {
        // The null check covers a look and feel in which no button carried the cancel caption.
        if (cancelButton != null && cancelButton.hasFocus()) {
            super.cancelSelection();
        } else {
            super.approveSelection();
        }
    }

    /**
     * Only direct children that are JPanels are searched; a button placed directly on the chooser
     * is not examined.
     */
    private void init() {

        //search for the "Open" and "Cancel" buttons
        for (int i = 0; i < this.getComponentCount(); i++) {
            Component c = this.getComponent(i);
            if (c instanceof JPanel) {
                searchButtons((JPanel) c);
            }
        }
    }

    /**
     * Depth-first walk over the panel tree; when several buttons carry the same caption, the last
     * one visited is the one kept.
     */
    private void searchButtons(JPanel parent) {
        for (int k = 0; k < parent.getComponentCount(); k++) {
            Component cmp = parent.getComponent(k);
            if (cmp instanceof JPanel) {
                searchButtons((JPanel) cmp);
            }
            if (cmp instanceof JButton) {
                // Buttons without text, such as icon-only ones, are skipped before equals is
                // called on their text.
                if (((JButton) cmp).getText() == null) {
                    continue;
                }
                if (((JButton) cmp).getText().equals(getApproveButtonText())) {
                    openButton = (JButton) cmp;
                }
                if (((JButton) cmp).getText().equals(cancelBtnText)) {
                    cancelButton = (JButton) cmp;               
                }
            }
        }
    }
    
    /**
     * Accepts either a directory or a file and always approves a directory, so
     * FILES_AND_DIRECTORIES lets the user click a file in the list.
     */
    public static class CustomDirectoryChooser extends CustomFileChooser {
        
        public CustomDirectoryChooser(String workingDir) {
            super(workingDir);
            this.setName("DirectoryChooser");
            this.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
        
        /* (non-Javadoc)
         * @see com.allelia.jscheduler.ui.misc.CustomFileChooser#approveSelection()
         */
        @Override
        public void approveSelection() {
            // Cancels at once when Cancel has the focus, so none of the checks below run and no
            // error dialog appears for a cancel.
            CustomFileChooser base = this;
            if (base.cancelButton != null && base.cancelButton.hasFocus()) {
                cancelSelection();
                return;
            }
            File selFileDir = this.getSelectedFile();           //directory name or file name entered by user
            File selDir = selFileDir.getParentFile();           //directory name or parent of an entered file name
            //first use the current selected folder
            if (selFileDir.isDirectory()) {
                super.approveSelection();
            //second use a parent directory of the entered file 
            } else if (selFileDir.isFile() && selDir != null) { 
                this.setSelectedFile(selDir);
                super.approveSelection();
            } else {
                // The message resource receives the absolute path as its single argument.
                CustomOptionPane.showMessageDialog(this, 
                        Resources.get(RES_PREFIX+"incorrectDirectoryName", new File[]{selFileDir.getAbsoluteFile()}), 
                        Resources.get(RES_PREFIX+"loadDirectoryErrorTitle"), 
                        JOptionPane.ERROR_MESSAGE);
            }           
        }
    }

    /**
     * Only an existing regular file passes; a directory or a missing path shows the
     * incorrectFileName error and leaves the chooser open.
     */
    public static class CustomFileChooserOpen extends CustomFileChooser {

        public CustomFileChooserOpen(String workingDir) {
            super(workingDir);
            this.setName("OpenFileChooser");
        }

        /* (non-Javadoc)
         * @see com.allelia.jscheduler.ui.misc.CustomFileChooser#approveSelection()
         */
        @Override

        public void approveSelection() {

            CustomFileChooser base = this;
            if (base.cancelButton != null && base.cancelButton.hasFocus()) {
                cancelSelection();
                return;
            }

            File fileToOpen = this.getSelectedFile();

            if (!fileToOpen.exists() || !fileToOpen.isFile()) {
                CustomOptionPane.showMessageDialog(this,
                        Resources.get(RES_PREFIX+"incorrectFileName", new File[]{fileToOpen.getAbsoluteFile()}),
                        Resources.get(RES_PREFIX+"loadFileErrorTitle"),
                        JOptionPane.ERROR_MESSAGE);
            } else {
                super.approveSelection();
            }
        }
    }
    
    /**
     * Passes any existing path, file or directory, with the incorrectFileName message and the save
     * error title; the no-argument constructor starts from the default directory.
     */
    public static class CustomFileChooserPath extends CustomFileChooser {

        public CustomFileChooserPath(String workingDir) {
            super(workingDir);
            this.setName("SaveFileChooser");
        }
        public CustomFileChooserPath() {
            this.setName("SaveFileChooser");
        }
        
        /* (non-Javadoc)
         * @see com.allelia.jscheduler.ui.misc.CustomFileChooser#approveSelection()
         */
        @Override
        public void approveSelection() {    
            CustomFileChooser base = this;
            if (base.cancelButton != null && base.cancelButton.hasFocus()) {
                cancelSelection();
                return;
            }
            File fileToSave = this.getSelectedFile();          
            if (!fileToSave.exists()) {
                CustomOptionPane.showMessageDialog(this, 
                        Resources.get(RES_PREFIX+"incorrectFileName", new File[]{fileToSave.getAbsoluteFile()}), 
                        Resources.get(RES_PREFIX+"saveFileErrorTitle"), 
                        JOptionPane.ERROR_MESSAGE);
            } else {
                super.approveSelection();       
            }       
        }
    }
    
    /**
     * The file itself may be new, and only its parent directory must exist: /tmp/out.txt passes
     * when /tmp exists, while /missing/out.txt is rejected.
     */
    public static class CustomFileChooserSave extends CustomFileChooser {

        public CustomFileChooserSave(String workingDir) {
            super(workingDir);
            this.setName("SaveFileChooser");
        }
        
        /* (non-Javadoc)
         * @see com.allelia.jscheduler.ui.misc.CustomFileChooser#approveSelection()
         */
        @Override
        public void approveSelection() {    
            CustomFileChooser base = this;
            if (base.cancelButton != null && base.cancelButton.hasFocus()) {
                cancelSelection();
                return;
            }
            File fileToSave = this.getSelectedFile();          
            File parentDir = fileToSave.getParentFile();           
            if (!parentDir.exists()) {
                CustomOptionPane.showMessageDialog(this, 
                        Resources.get(RES_PREFIX+"incorrectFileName", new File[]{fileToSave.getAbsoluteFile()}), 
                        Resources.get(RES_PREFIX+"saveFileErrorTitle"), 
                        JOptionPane.ERROR_MESSAGE);
            } else {
                super.approveSelection();       
            }       
        }
    }
}
