/*
 * Checks the renderer against one shared two-row table. A selected cell painted into an image must
 * show the table's selection background. A null value rendered right after a non-null one must
 * give an empty label text.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

/** The top-aligned renderer of the paste dialogs' item tables. */
public class VerticalAlignedTableCellTest {

	/**
	 * Row 1 holds null so that the second test can render it after "first".
	 */
	private static final JTable TABLE = new JTable(new DefaultTableModel(new Object[][] { { "first" }, { null } }, new Object[] { "item" }));

	@Test
	public void selectedCellShowsTheSelectionBackground() {
		// The shared table keeps this blue selection background for the rest of the class.
		TABLE.setSelectionBackground(Color.blue);
		JLabel cell = (JLabel) new VerticalAlignedTableCell().getTableCellRendererComponent(TABLE, "first", true, false, 0, 0);
		cell.setSize(40, 16);
		BufferedImage img = new BufferedImage(40, 16, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 40, 16);
		cell.paint(g);
		g.dispose();
		// The bottom-right pixel, away from the text, must carry the selection colour rather than
		// the white fill.
		assertEquals(Color.blue.getRGB(), img.getRGB(39, 15));
	}

	@Test
	public void nullCellAfterAnotherCellIsEmpty() {
		VerticalAlignedTableCell renderer = new VerticalAlignedTableCell();
		renderer.getTableCellRendererComponent(TABLE, "first", false, false, 0, 0);
		assertEquals("", ((JLabel) renderer.getTableCellRendererComponent(TABLE, null, false, false, 1, 0)).getText());
	}
}
