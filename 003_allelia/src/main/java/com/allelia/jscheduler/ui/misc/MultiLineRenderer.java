/*
 * Table cell renderer that hard-wraps text to a pixel width: formatText inserts the platform line
 * separator wherever the next character would overflow the cell, and getNumberOfRows counts the
 * resulting lines.
 */
package com.allelia.jscheduler.ui.misc;

import com.allelia.jscheduler.ui.dialogs.editor.MultiLineTableCell;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

public class MultiLineRenderer extends MultiLineTableCell {
	private static final String lineSeparator = System.getProperty("line.separator");
	private static final String emptyString = "";

	public MultiLineRenderer(int width) {
		super();
		this.setLineWrap(true);
		this.setWrapStyleWord(true);
	}

	public String formatText(Rectangle rectangle, String data, Font font) {
		// Breaks the text into lines that fit the width of the rectangle,
		// separated by the line separator.

		FontMetrics fm = getFontMetrics(font);
		int stringWidth = SwingUtilities.computeStringWidth(fm, data);

		// The limit works out to the rectangle width less 5 pixels: text 300 wide in a cell 100
		// wide gives ratio 3, then 300 / 3 = 100, then 95.
		float ratio = (float) stringWidth / rectangle.width;
		int ratioSquared = (int) (stringWidth / ratio);
		ratioSquared -= 5;

		int count = data.length();

		StringBuffer buffer = new StringBuffer();
		String tempString = emptyString;
		int lineWidth = 0;
		int begindex = 0;

		for (int i = 0; i < count; i++) {
			tempString = tempString + data.charAt(i);
			lineWidth = SwingUtilities.computeStringWidth(fm, tempString);

			// On overflow, emits the line without char i and steps back so that i starts the next
			// line; the length check keeps at least one character per line, so the loop always
			// advances.
			if (lineWidth > ratioSquared && tempString.length() > 1) {
				buffer.append(data.substring(begindex, i));
				buffer.append(lineSeparator);
				tempString = emptyString;
				begindex = i;
				i--;
			}
		}		// end for

		if (!tempString.equals(emptyString)) {
			buffer.append(tempString);
		}
		return buffer.toString();
	}

	/**
	 * Counts separators found plus one, so empty text counts as 1 row.
	 */
	public int getNumberOfRows(String data) {
		int nor = 0;
		int offset = 0;
		int index = 0;
		int separatorLength = lineSeparator.length();
		while (true) {
			index = data.indexOf(lineSeparator, offset);
			offset = index + separatorLength;
			nor++;
			if (index == -1)
				break;
		}
		return nor;
	}
}
