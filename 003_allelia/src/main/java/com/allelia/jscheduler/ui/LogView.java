/*
 * Panel that lists log entries in a table backed by LogViewTableModel inside a scroll pane that
 * fills the whole area. Each column gets a fixed preferred width and a renderer chosen by
 * position, and the last column wraps its text.
 */
package com.allelia.jscheduler.ui;

import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.DateTableRenderer;
import com.allelia.jscheduler.ui.misc.MultiLineRenderer;
import com.allelia.jscheduler.ui.misc.PopupContainer;
import com.allelia.jscheduler.ui.uimodels.LogViewTableModel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Component for showing the logs of Job execution.
 */
public class LogView extends PopupContainer {
	private JTable logTable;
	public LogView(UIController ctrl1) {
		super(ctrl1);
		createUI();
	}
	/**
	 * Constructs the view.
	 */
	private void createUI() {
		setLayout(new GridBagLayout());
		logTable = new JTable();
		logTable.setName("LogTable");
		// ctrl is the controller field inherited from PopupContainer, set by the super call.
		logTable.setModel(new LogViewTableModel(ctrl));
		logTable.setCellSelectionEnabled(false);
		// With auto-resize off the preferred widths hold, and content wider than the view scrolls
		// horizontally in the scroll pane.
		logTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		
		int[] colSizes = new int[] {24, 80, 80, 220};
		DefaultTableCellRenderer[] renderers = new DefaultTableCellRenderer[] {
				new LogTypeTableRenderer(),		// type of log
				new DateTableRenderer(DateUtil.getDateFormatUsual()),		// start date
				new DateTableRenderer(DateUtil.getTimeFormatUsual())		// start time
				};
		TableColumnModel colModel = logTable.getColumnModel();
		final int lastCol = colModel.getColumnCount()-1;
		// The loop covers every column but the last and indexes colSizes and renderers by
		// position, so the model may have at most four columns. With four, columns 0 to 2 get the
		// type, date and time renderers, and column 3 gets 220 pixels and a three-line renderer.
		for(int i=0;i<lastCol;i++) {
			TableColumn column = logTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(colSizes[i]);
			column.setCellRenderer(renderers[i]);
		}
		TableColumn column = colModel.getColumn(lastCol);
		column.setPreferredWidth(colSizes[lastCol]);
		column.setCellRenderer(new MultiLineRenderer(3));
		colModel.getColumn(0).setResizable(false);
		add(new JScrollPane(logTable), new GridBagConstraints(0, 0, 1, 1, 1,1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0,0));
	}
}
