/*
 * Shows an indeterminate progress bar while a background thread fetches the folder list from a
 * JobImporter. perform() starts the thread first and then displays the dialog. The thread stores
 * the list, or null when the importer throws SchedException, and hides the dialog through close().
 * Cancel also only hides the dialog. Callers read getFolderList() once the dialog is no longer
 * shown.
 */
package com.allelia.jscheduler.ui.dialogs.importers;

import com.allelia.jscheduler.business.importers.scheduler.JobImporter;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.controller.MasterController;
import com.allelia.jscheduler.ui.dialogs.BaseDialog;
import com.allelia.jscheduler.ui.misc.SButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 Class creates progress dialog for job import process
 *
 */
public class ProgressDialog extends BaseDialog {
    private JProgressBar progressBar; 
    private SButton cancelButton;
    private List folderList;
    private JobImporter jobImporter;
    private static final String RES_PREFIX = "ProgressDialog.";
/**
 Default dialog constructor
 */
    public ProgressDialog(MasterController controller, JFrame frame) {
        super(controller, frame, true,  "overview", "ProgressDialog");
        setResizable(false);
        setTitle(Resources.get(RES_PREFIX + "title")); //$NON-NLS-1$
        createUI();
        setActions();
        // Applied after createUI adds the components, so this fixed 250 by 120 size governs; the
        // dialog was already made non-resizable.
        setSize(250, 120);
        setLocationRelativeTo(frame);
    }

    private void createUI(){
        initUI();
        JPanel contentPane = (JPanel) getContentPane();
        contentPane.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.CENTER;
        
        gridBagConstraints.insets = new Insets(10,10,10,10);
        
        progressBar = new JProgressBar();
        // Indeterminate mode shows ongoing activity without a percentage, and the painted string
        // shows the importJobs text in place of a number.
        progressBar.setIndeterminate(true);
        progressBar.setStringPainted(true);
        progressBar.setString(Resources.get(RES_PREFIX + "importJobs"));
        contentPane.add(progressBar, gridBagConstraints);
        // The same constraints object is reused for the button, and only row, insets and fill
        // change. The button therefore stays in column 1 with weightx 1.0 and a CENTER anchor.
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(10,10,0,10);
        gridBagConstraints.fill = GridBagConstraints.NONE;
        cancelButton = new SButton();
        cancelButton.setText(Resources.get("Global.cancel"));
        contentPane.add(cancelButton, gridBagConstraints);
    }
    private void setActions(){
        cancelButton.addActionListener(escAction);    
    }
    /**
     * Cancel only hides the dialog and does not stop the worker thread, which may still replace
     * folderList when its fetch finishes.
     */
    protected void cancel() {
        // hide the dialog
        close();
    }
    public void perform(JobImporter importer) 
    {
        // Kept in a field so the anonymous worker thread can call getFolderList on it.
        jobImporter = importer;
        Thread t = new Thread() 
        {
            public void run() 
            {
                try 
                {
                    folderList =  jobImporter.getFolderList();
                    close();
                } 
                catch (SchedException s) 
                {
                    // A failed fetch leaves no list, so the caller sees null and keeps its tree.
                    folderList = null;
                    close();
                }
            }
        };
        t.start();
        // The dialog is shown after the thread starts, so the window appears while the fetch runs.
        // The worker's close() ends the display on both outcomes.
        setVisible(true);
    }
    public void close(){
        setVisible(false);
    }
    /**
     * Returns null if no list has been fetched yet, for example after cancel on first use, or if
     * the last fetch failed.
     */
    public List getFolderList(){
        return folderList;
    }
}
