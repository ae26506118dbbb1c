/*
 * Wraps a JasperReports viewer around one JasperPrint so its controls can sit on a tool bar
 * supplied by the caller and be driven from outside. Both constructors store the report and call
 * createUI, which renames and re-labels the inherited controls and creates close and rerun
 * buttons. When an external tool bar is given, createUI also moves the controls onto it and hides
 * the built-in bar. Callers then attach listeners to close, rerun, print and save, and can call
 * reload to swap in a new report and reset paging and zoom. saveAs writes the stored report field
 * to a PDF file picked by the user.
 */
package com.allelia.jscheduler.business.report;

import com.allelia.jscheduler.common.FileFilterImp;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.misc.CustomFileChooser;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.SButton;
import com.allelia.jscheduler.ui.misc.ToolbarUtil;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperPrint;
import dori.jasper.view.JRViewer;

import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.apache.log4j.Logger;

public class ReportViewer extends JRViewer {
    // ----------------------------------------------------------------------------
    // STATICS
    // ----------------------------------------------------------------------------
    private static Logger log = Logger.getLogger(ReportViewer.class);

    /**
     * Prefix for every resource key looked up here; for example, "ReportViewer." + "labelZoom"
     * gives the key for the zoom label text.
     */
    private static final String RES_PREFIX = "ReportViewer.";

    // ----------------------------------------------------------------------------
    // INSTANCE VARIABLES
    // ----------------------------------------------------------------------------

    JasperPrint report;

    /**
     * Created in createUI and reachable by callers only through addCloseButtonListener; it is
     * placed on screen only when an external tool bar was supplied.
     */
    private JButton closeButton;

    /**
     * Like closeButton, this is shown only on an external tool bar; without one it exists but is
     * never added to any container.
     */
    private JButton rerunButton;

    /**
     * Null when the one-argument constructor is used, which leaves every control on the viewer's
     * own tool bar.
     */
    private JToolBar toolbar;

    private JLabel zoomLabel;

    // ----------------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------------
    public ReportViewer(JasperPrint jasperPrint) throws JRException {
        // The superclass must run first because it creates btnSave, btnPrint, tlbToolBar and the
        // other inherited controls that createUI changes.
        super(jasperPrint);
        this.report = jasperPrint;
        createUI();
    }

    public ReportViewer(JasperPrint jasperPrint, JToolBar _toolbar) throws JRException {
        super(jasperPrint);
        this.report = jasperPrint;
        // This must be set before createUI runs, since createUI reads it to decide whether to move
        // the controls.
        this.toolbar = _toolbar;
        createUI();
    }

    // ----------------------------------------------------------------------------
    // PUBLIC METHODS
    // ----------------------------------------------------------------------------
    public void setReport(JasperPrint report) {
        // Only replaces the report that saveAs exports; nothing is redrawn, so use reload to show
        // a different report.
        this.report = report;
    }

    public JasperPrint getReport() {
        return report;
    }

    public void addCloseButtonListener(ActionListener listener) {
        // Listeners stack, so each call adds one more without removing the earlier ones.
        closeButton.addActionListener(listener);
    }

    public void addRerunButtonListener(ActionListener listener) {
        rerunButton.addActionListener(listener);
    }

    public void addPrintButtonListener(ActionListener listener) {
        // Only entry 0 of getActionListeners is removed; if the button holds several listeners,
        // the rest stay and still fire with the new one.
        ActionListener[] listenerArray = btnPrint.getActionListeners();

        if (listenerArray.length > 0) {
            btnPrint.removeActionListener(listenerArray[0]);
        }

        btnPrint.addActionListener(listener);
    }

    public void addSaveButtonListener(ActionListener listener) {
        // The same single-removal rule as for print applies here to the save button's listeners.
        ActionListener[] listenerArray = btnSave.getActionListeners();

        if (listenerArray.length > 0) {
            btnSave.removeActionListener(listenerArray[0]);
        }

        btnSave.addActionListener(listener);
    }

    /**
     * Hides or shows only the navigation and zoom controls and the zoom label; print, save, close
     * and rerun are left as they are.
     */
    public void setVisiblePageButtons(boolean isShown) {
        btnFirst.setVisible(isShown);
        btnLast.setVisible(isShown);
        btnNext.setVisible(isShown);
        btnPrevious.setVisible(isShown);
        btnZoomIn.setVisible(isShown);
        btnZoomOut.setVisible(isShown);
        btnActualSize.setVisible(isShown);
        btnFitPage.setVisible(isShown);
        btnFitWidth.setVisible(isShown);
        zoomLabel.setVisible(isShown);
        cmbZoom.setVisible(isShown);
    }

    public void clickPrintButton() {
        // doClick fires every listener btnPrint currently holds, including one set through
        // addPrintButtonListener.
        btnPrint.doClick();
    }

    public void clickSaveButton() {
        // Unlike clickPrintButton, this calls saveAs directly and so skips any listener added
        // through addSaveButtonListener.
        saveAs();
    }

    /**
     * Called once from each constructor, after the superclass has built its controls.
     */
    private void createUI() {
        // --- Remove Reload Button from ToolBar
        tlbToolBar.remove(btnReload);

        rerunButton = new SButton(Resources.createIcon("com/allelia/jscheduler/ui/res/reload.gif"));
        rerunButton.setName("RerunButton");
        
        closeButton = new SButton(Resources.createIcon("com/allelia/jscheduler/ui/res/close.gif"));
        closeButton.setName("CloseButton");

        btnSave.setName("SaveButton");
        btnSave.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/save.gif"));
        
        btnPrint.setName("PrintButton");
        btnPrint.setIcon(Resources.createIcon("com/allelia/jscheduler/ui/res/print.gif"));
        
        btnFirst.setName("FirstButton");
        btnPrevious.setName("PreviousButton");
        btnNext.setName("NextButton");
        btnLast.setName("LastButton");
        
        btnActualSize.setName("ActualSizeButton");
        btnFitPage.setName("FitPageButton");
        btnFitWidth.setName("FitWidthButton");
        
        btnZoomIn.setName("ZoomInButton");
        btnZoomOut.setName("ZoomOutButton");
        cmbZoom.setName("ZoomCombo");
        
        // The label is created here for both modes but is added to a container only on an external
        // tool bar.
        zoomLabel = new JLabel(Resources.get(RES_PREFIX + "labelZoom"));
        zoomLabel.setLabelFor(cmbZoom);

        // Log prefix; the step name is appended below so an error entry shows where createUI
        // failed.
        String currentMethodName = "createUI() : ";

        // --- Add button to tool bar

        currentMethodName += "add(toolbar) ";

        // Without an external tool bar the viewer keeps its own buttons. Anything thrown here is
        // only logged, and the controls after the failing call are not placed on the external
        // tool bar. The label and tooltip updates below still run.
        if (toolbar != null) try { // --- Remove the viewer's own buttons and move them to the external tool bar.
            tlbToolBar.remove(btnPrint);
            tlbToolBar.remove(btnFirst);
            tlbToolBar.remove(btnPrevious);
            tlbToolBar.remove(btnNext);
            tlbToolBar.remove(btnLast);

            tlbToolBar.remove(btnActualSize);
            tlbToolBar.remove(btnFitPage);
            tlbToolBar.remove(btnFitWidth);

            tlbToolBar.remove(btnZoomIn);
            tlbToolBar.remove(btnZoomOut);
            tlbToolBar.remove(cmbZoom);

            // The inherited bar is validated after its controls are removed and then hidden, so
            // only the external bar shows controls.
            tlbToolBar.validate();
            tlbToolBar.setVisible(false);

            // The order of these adds sets the order on the external bar. btnSave is never removed
            // above, but adding it here still takes it off the old bar, because a Swing component
            // has only one parent.
            toolbar.add(closeButton);
            toolbar.add(rerunButton);
            toolbar.add(btnPrint);
            toolbar.add(btnSave);

            toolbar.add(btnFirst);
            toolbar.add(btnPrevious);
            toolbar.add(btnNext);
            toolbar.add(btnLast);

            toolbar.add(btnActualSize);
            toolbar.add(btnFitPage);
            toolbar.add(btnFitWidth);

            toolbar.add(btnZoomIn);
            toolbar.add(btnZoomOut);
            toolbar.addSeparator();
            toolbar.add(zoomLabel);
            toolbar.add(cmbZoom);
        } catch (Exception e) {
            log.error(currentMethodName, e);
        }

        // These updates run in both modes and apply the resource tooltip and label keys to each
        // button.
        ToolbarUtil.updateToolBarButton(btnPrint, RES_PREFIX + "ttPrintButton", RES_PREFIX + "blPrintButton");
        ToolbarUtil.updateToolBarButton(btnSave, RES_PREFIX + "ttSaveAsButton", RES_PREFIX + "blSaveAsButton");
        ToolbarUtil.updateToolBarButton(closeButton, RES_PREFIX + "ttCloseButton", RES_PREFIX + "blCloseButton");
        ToolbarUtil.updateToolBarButton(rerunButton, RES_PREFIX + "ttRerunButton", RES_PREFIX + "blRerunButton");

        ToolbarUtil.updateToolBarButton(btnFirst, RES_PREFIX + "ttFirstButton", RES_PREFIX + "blFirstButton");
        ToolbarUtil.updateToolBarButton(btnPrevious, RES_PREFIX + "ttPreviousButton", RES_PREFIX + "blPreviousButton");
        ToolbarUtil.updateToolBarButton(btnNext, RES_PREFIX + "ttNextButton", RES_PREFIX + "blNextButton");
        ToolbarUtil.updateToolBarButton(btnLast, RES_PREFIX + "ttLastButton", RES_PREFIX + "blLastButton");

        // Fit and actual-size controls use the toggle-button variant of the helper.
        ToolbarUtil.updateToggleButton(btnActualSize, RES_PREFIX + "ttActualSizeButton", RES_PREFIX
                + "blActualSizeButton");
        ToolbarUtil.updateToggleButton(btnFitPage, RES_PREFIX + "ttFitPageButton", RES_PREFIX + "blFitPageButton");
        ToolbarUtil.updateToggleButton(btnFitWidth, RES_PREFIX + "ttFitWidthButton", RES_PREFIX + "blFitWidthButton");

        ToolbarUtil.updateToolBarButton(btnZoomIn, RES_PREFIX + "ttZoomInButton", RES_PREFIX + "blZoomInButton");
        ToolbarUtil.updateToolBarButton(btnZoomOut, RES_PREFIX + "ttZoomOutButton", RES_PREFIX + "blZoomOutButton");

        // A null maximum size drops any fixed maximum, so each button falls back to its computed
        // size.
        btnPrint.setMaximumSize(null);
        btnSave.setMaximumSize(null);

        btnFirst.setMaximumSize(null);
        btnPrevious.setMaximumSize(null);
        btnNext.setMaximumSize(null);
        btnLast.setMaximumSize(null);

        btnActualSize.setMaximumSize(null);
        btnFitPage.setMaximumSize(null);
        btnFitWidth.setMaximumSize(null);

        btnZoomIn.setMaximumSize(null);
        btnZoomOut.setMaximumSize(null);

        cmbZoom.setAlignmentX(4.0F);
    }

    public void reload(JasperPrint report) throws JRException {
        // Clicking First while the old report is still loaded moves the viewer back to its first
        // page before the new report is loaded.
        btnFirst.doClick();

        setReport(report);
        loadReport(report);

        // With 3 pages, hasNext is 3 - 1 > 0, which is true, so Next and Last are enabled and the
        // status reads "Page 1 of 3". With 1 page, both buttons stay disabled.
        if (report != null && report.getPages() != null && report.getPages().size() > 0) {
            btnFirst.setEnabled(false);
            btnPrevious.setEnabled(false);
            boolean hasNext = report.getPages().size() - 1 > 0;
            btnNext.setEnabled(hasNext);
            btnLast.setEnabled(hasNext);
            lblStatus.setText("Page 1 of " + report.getPages().size());
        } else {
            btnFirst.setEnabled(false);
            btnPrevious.setEnabled(false);
            btnNext.setEnabled(false);
            btnLast.setEnabled(false);
            lblStatus.setText("");
        }
        // Selects the zoom combo entry at index 3 on every reload, then refreshPage redraws using
        // that zoom.
        cmbZoom.setSelectedIndex(3);
        refreshPage();
    }

    public void saveAs() {
        try {
            // The dialog opens in the directory held in the user.dir property, which an earlier
            // successful save may have changed.
            String dir = System.getProperty("user.dir");

            CustomFileChooser.CustomFileChooserSave fc = new CustomFileChooser.CustomFileChooserSave(dir);
            fc.setDialogTitle(Resources.get(RES_PREFIX + "save"));

            FileFilterImp filter = new FileFilterImp();
            filter.addExtension("pdf");
            filter.setDescription(Resources.get(RES_PREFIX + "pdfFiles"));
            fc.setFileFilter(filter);

            int returnVal = fc.showSaveDialog(ReportViewer.this);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                String filename = fc.getSelectedFile().getCanonicalPath();
                // The parent directory of the chosen file is stored so the next save dialog opens
                // in the same place.
                String filepath = fc.getSelectedFile().getParentFile().getPath();

                // --- remember the chosen directory
                Properties prop = System.getProperties();
                // This changes the user.dir property for the whole JVM, not just for this viewer.
                prop.put("user.dir", filepath);
                System.setProperties(prop);

                // This exports the report field, which is set by setReport, reload or the
                // constructors, and not necessarily the pages on screen. The file is
                // written to exactly the chosen name; the filter does not add a .pdf extension.
                JasperExportManager.exportReportToPdfFile(report, filename);
            }
        } catch (Exception ex) {
            // Any failure, whether from the dialog, path resolution or PDF export, is shown as an
            // error dialog with the exception message; nothing is rethrown.
            CustomOptionPane.showMessageDialog(ReportViewer.this, ex.getMessage(), Resources.get(RES_PREFIX
                    + "save"), JOptionPane.ERROR_MESSAGE);
        }
    }

    public void setPrintButtonEnabled(boolean enabled) {
        btnPrint.setEnabled(enabled);
    }

    public void setSaveAsButtonEnabled(boolean enabled) {
        btnSave.setEnabled(enabled);
    }

    /**
     * Returns the inherited tool bar, which is hidden and has had its controls moved off when an
     * external tool bar was supplied.
     */
    public JPanel getToolBar() {
        return tlbToolBar;
    }
}
