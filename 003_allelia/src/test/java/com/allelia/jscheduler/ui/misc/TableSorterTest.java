package com.allelia.jscheduler.ui.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import org.junit.Test;

/**
 * The details table's sorting model: a header click sorts, a second click reverses, edits and
 * model changes go to the right rows of the inner model.
 */
public class TableSorterTest {

	private static void clickHeader(JTable table, int column) {
		JTableHeader header = table.getTableHeader();
		int x = header.getHeaderRect(column).x + 2;
		header.dispatchEvent(new MouseEvent(header, MouseEvent.MOUSE_CLICKED, 0L, 0, x, 2, 1, false));
	}

	private static String names(JTable table) {
		StringBuffer b = new StringBuffer();
		for (int row = 0; row < table.getRowCount(); row++) {
			b.append(table.getValueAt(row, 1)).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void headerClickSortsAndReverses() {
		DefaultTableModel jobs = new DefaultTableModel(new Object[][] { { Integer.valueOf(10), "backup" },
				{ Integer.valueOf(2), "Cleanup" }, { Integer.valueOf(7), "archive" } }, new Object[] { "ID", "Name" });
		TableSorter sorter = new TableSorter(jobs);
		JTable table = new JTable(sorter);
		table.setSize(200, 100);
		table.getTableHeader().setSize(200, 20);
		table.doLayout();
		sorter.addMouseListenerToHeaderInTable(table);

		clickHeader(table, 1);
		assertEquals("archive backup Cleanup", names(table));
		clickHeader(table, 1);
		assertEquals("Cleanup backup archive", names(table));
		clickHeader(table, 0);
		assertEquals("Cleanup archive backup", names(table));

		// an edit in the sorted view reaches the row it shows
		table.setValueAt("zeta", 0, 1);
		assertEquals("zeta", jobs.getValueAt(1, 1));
		// new rows of the inner model take their place in the order
		jobs.addRow(new Object[] { Integer.valueOf(5), "daily" });
		assertEquals("zeta daily archive backup", names(table));
		assertSame(jobs, sorter.getModel());
	}

	@Test
	public void anotherModelStartsUnsorted() {
		DefaultTableModel first = new DefaultTableModel(new Object[][] { { "b", "b" }, { "a", "a" } },
				new Object[] { "x", "y" });
		TableSorter sorter = new TableSorter(first);
		JTable table = new JTable(sorter);
		table.setSize(200, 100);
		table.getTableHeader().setSize(200, 20);
		table.doLayout();
		sorter.addMouseListenerToHeaderInTable(table);
		clickHeader(table, 1);
		assertEquals("a b", names(table));

		DefaultTableModel second = new DefaultTableModel(new Object[][] { { "1", "q" }, { "2", "p" }, { "3", "r" } },
				new Object[] { "id", "name" });
		sorter.setModel(second);
		assertEquals(3, table.getRowCount());
		assertEquals("q p r", names(table));
		// the old model no longer drives the view
		first.addRow(new Object[] { "c", "c" });
		assertEquals(3, table.getRowCount());
	}
}
