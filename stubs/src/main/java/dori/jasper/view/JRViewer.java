package dori.jasper.view;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JToggleButton;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.swing.JRViewerToolbar;

/**
 * Stands in for the old report viewer class dori.jasper.view.JRViewer: the JasperReports 6 viewer
 * (net.sf.jasperreports.swing.JRViewer) with the tool bar controls exposed as its own protected
 * fields, the way subclasses of the old viewer use them.
 */
public class JRViewer extends net.sf.jasperreports.swing.JRViewer {
	protected JButton btnFirst, btnLast, btnNext, btnPrevious, btnPrint, btnReload, btnSave, btnZoomIn, btnZoomOut;
	protected JToggleButton btnActualSize, btnFitPage, btnFitWidth;
	protected JComboBox cmbZoom;

	public JRViewer(JasperPrint jasperPrint) throws JRException {
		super(jasperPrint);
		((Toolbar) tlbToolBar).expose();
	}

	protected JRViewerToolbar createToolbar() {
		return new Toolbar();
	}

	public void loadReport(JasperPrint jasperPrint) {
		viewerContext.loadReport(jasperPrint);
	}

	public void refreshPage() {
		viewerContext.refreshPage();
	}

	private class Toolbar extends JRViewerToolbar {
		Toolbar() {
			super(JRViewer.this.viewerContext);
		}

		void expose() {
			JRViewer v = JRViewer.this;
			v.btnFirst = btnFirst; v.btnLast = btnLast; v.btnNext = btnNext; v.btnPrevious = btnPrevious;
			v.btnPrint = btnPrint; v.btnReload = btnReload; v.btnSave = btnSave;
			v.btnZoomIn = btnZoomIn; v.btnZoomOut = btnZoomOut;
			v.btnActualSize = btnActualSize; v.btnFitPage = btnFitPage; v.btnFitWidth = btnFitWidth;
			v.cmbZoom = cmbZoom;
		}
	}
}
