/*
 * Checks that the wrapping renderer raises the height of row 0 above its earlier value once the
 * cell is prepared. The renderer is installed either as the table's default for Object cells or as
 * one column's own renderer built with (true, null). Each test builds its own table, so a height
 * change in one cannot leak into the other.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import static org.junit.Assert.assertTrue;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The wrapping renderer grows a row to its wrapped text, wherever it is installed. */
public class MultiLineTableCellTest {

	private static JTable table() {
		JTable table = new JTable(new DefaultTableModel(new Object[][] {
				{ "a long help text that wraps over several lines in a narrow column" } }, new Object[] { "help" }));
		// At 60 pixels the column is far narrower than the long text, so the text must wrap over
		// several lines.
		table.getColumnModel().getColumn(0).setWidth(60);
		return table;
	}

	@Test
	public void defaultRendererGrowsTheRow() {
		JTable table = table();
		int plain = table.getRowHeight(0);
		table.setDefaultRenderer(Object.class, new MultiLineTableCell());
		// The height is compared after prepareRenderer, not straight after installing the
		// renderer, because preparing the cell is what runs the renderer.
		table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
		assertTrue(table.getRowHeight(0) > plain);
	}

	@Test
	public void headerStyledColumnRendererGrowsTheRow() {
		JTable table = table();
		int plain = table.getRowHeight(0);
		table.getColumnModel().getColumn(0).setCellRenderer(new MultiLineTableCell(true, null));
		table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
		assertTrue(table.getRowHeight(0) > plain);
	}
}
