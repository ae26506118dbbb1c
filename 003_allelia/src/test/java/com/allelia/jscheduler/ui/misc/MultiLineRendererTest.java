package com.allelia.jscheduler.ui.misc;

import static org.junit.Assert.assertEquals;

import java.awt.Font;
import java.awt.Rectangle;

import org.junit.Test;

/** The log table's wrapping renderer breaks a text into lines that fit the cell width. */
public class MultiLineRendererTest {

	@Test(timeout = 10000)
	public void cellNarrowerThanOneCharacterGivesOneCharacterPerLine() {
		MultiLineRenderer renderer = new MultiLineRenderer(5);
		String sep = System.getProperty("line.separator");
		String lines = renderer.formatText(new Rectangle(0, 0, 3, 20), "abc", new Font("Dialog", Font.PLAIN, 12));
		assertEquals("a" + sep + "b" + sep + "c", lines);
		assertEquals(3, renderer.getNumberOfRows(lines));
	}
}
