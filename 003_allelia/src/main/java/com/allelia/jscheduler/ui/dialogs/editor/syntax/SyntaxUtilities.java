package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.*;
import org.syntax.jedit.tokenmarker.*;

import com.allelia.jscheduler.ui.dialogs.editor.SimpleEditorSqlConfigLoader;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.text.Segment;
import javax.swing.text.TabExpander;
import javax.swing.text.Utilities;

/**
 * Syntax utilities
 */
public class SyntaxUtilities {

	/**
	 * Checks if a subregion of a <code>Segment</code> is equal to a
	 * string.
	 * 
	 * @param ignoreCase
	 *          True if case should be ignored, false otherwise
	 * @param text
	 *          The segment
	 * @param offset
	 *          The offset into the segment
	 * @param match
	 *          The string to match
	 */
	public static boolean regionMatches(final boolean ignoreCase, final Segment text, final int offset, final String match) {
		// length is an end index into the array, not a count. offset is an absolute array index.
		// Example: with segment offset 10 and count 5, offset 12 and "abc" end at 15, which is
		// still inside the segment.
		final int length = offset + match.length();
		final char[] textArray = text.array;
		if (length > text.offset + text.count) {
			return false;
		}
		for (int i = offset, j = 0; i < length; i++, j++) {
			char a = textArray[i];
			char b = match.charAt(j);
			if (ignoreCase) {
				// Both characters are upper-cased one at a time before they are compared.
				a = Character.toUpperCase(a);
				b = Character.toUpperCase(b);
			}
			if (a != b) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if a subregion of a <code>Segment</code> is equal to a
	 * character array.
	 * 
	 * @param ignoreCase
	 *          True if case should be ignored, false otherwise
	 * @param text
	 *          The segment
	 * @param offset
	 *          The offset into the segment
	 * @param match
	 *          The character array to match
	 */
	public static boolean regionMatches(final boolean ignoreCase, final Segment text, final int offset, final char[] match) {
		final int length = offset + match.length;
		final char[] textArray = text.array;
		if (length > text.offset + text.count) {
			return false;
		}
		for (int i = offset, j = 0; i < length; i++, j++) {
			char a = textArray[i];
			char b = match[j];
			if (ignoreCase) {
				a = Character.toUpperCase(a);
				b = Character.toUpperCase(b);
			}
			if (a != b) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns the default style table.
	 */
	public static SyntaxStyle[] getDefaultSyntaxStyles() {
		// 18 slots, so ids 0 to 17 index the array directly. Slot 0 stays null because id 0 is
		// painted with the default font and color, never through styles.
		SyntaxStyle[] styles = new SyntaxStyle[18];

		styles[Token.COMMENT1] = new SyntaxStyle(Color.blue, false, false);
		styles[Token.COMMENT2] = new SyntaxStyle(new Color(0x990033), true, false);
		styles[Token.KEYWORD1] = new SyntaxStyle(Color.black, false, true);

		styles[Token.KEYWORD2] = new SyntaxStyle(new Color(0x008000), false, false);
		styles[Token.KEYWORD3] = new SyntaxStyle(new Color(0x008000), false, false);

		styles[Token.LITERAL1] = new SyntaxStyle(new Color(0x800000), false, false);
		styles[Token.LITERAL2] = new SyntaxStyle(new Color(0x800000), false, true);

		styles[Token.LABEL] = new SyntaxStyle(Color.red.darker(), false, true);
		styles[Token.OPERATOR] = new SyntaxStyle(Color.black, false, true);
		styles[Token.INVALID] = new SyntaxStyle(Color.red, false, true);

		// These colors are read from the SQL editor configuration each time this method is called.
		styles[11] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 11), false, true);
		styles[12] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 12), false, true);
		styles[13] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 13), false, true);
		styles[14] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 14), false, true);
		styles[15] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 15), false, true);
		styles[16] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 16), false, true);
		styles[17] = new SyntaxStyle(SimpleEditorSqlConfigLoader.getStyleColor((byte) 17), false, true);

		return styles;

	}

	/**
	 * Paints the specified line onto the graphics context. Note that this
	 * method munges the offset and count values of the segment.
	 * 
	 * @param line
	 *          The line segment
	 * @param tokens
	 *          The token list for the line
	 * @param styles
	 *          The syntax style list
	 * @param expander
	 *          The tab expander used to determine tab stops. May be null
	 * @param gfx
	 *          The graphics context
	 * @param x
	 *          The x co-ordinate
	 * @param y
	 *          The y co-ordinate
	 * @return The x co-ordinate, plus the width of the painted string
	 */
	public static int paintSyntaxLine(final Segment line, Token tokens, final SyntaxStyle[] styles, final TabExpander expander, final Graphics gfx, int x,
			final int y) {
		Font defaultFont = gfx.getFont();
		Color defaultColor = gfx.getColor();

		int offset = 0;
		for (;;) {
			// The list must end with a token of id 127, or the loop will follow next past the end.
			final byte id = tokens.id;
			if (id == Token.END) {
				break;
			}

			int length = tokens.length;
			if (id == Token.NULL) {
				if (!defaultColor.equals(gfx.getColor())) {
					gfx.setColor(defaultColor);
				}
				if (!defaultFont.equals(gfx.getFont())) {
					gfx.setFont(defaultFont);
				}
			} else {
				styles[id].setGraphicsFlags(gfx, defaultFont);
			}
			// Changes the caller's segment. When the loop ends, line.offset has moved on by the
			// total token length.
			line.count = length;
			x = Utilities.drawTabbedText(line, x, y, gfx, expander, 0);
			line.offset += length;
			offset += length;
			tokens = tokens.next;
		}

		return x;

	}

	// private members
	private SyntaxUtilities() {
	}
}
