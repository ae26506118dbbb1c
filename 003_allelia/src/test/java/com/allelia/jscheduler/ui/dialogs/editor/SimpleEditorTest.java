/*
 * Drives SimpleEditor directly, together with the SimpleStringPrinter pages it prints. Each editor
 * is built from defaults with undo and bookmarks turned on, then given a mode and a text. The
 * tests cover commenting and indenting selected lines with single-step undo, upper-casing and
 * bookmarks, and script validation messages. They also cover the loaded style and keyword
 * configuration, and that printing gives a blank page for empty text and ink on every page it
 * reports. Printing is checked by painting into images and scanning their pixels.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.ui.dialogs.editor.syntax.JALScriptTokenMarker;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TextAreaDefaults;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;

import javax.swing.text.Segment;

import org.junit.Test;
import org.syntax.jedit.SyntaxStyle;
import org.syntax.jedit.tokenmarker.Token;

public class SimpleEditorTest {

	/**
	 * Undo and bookmarks are enabled on the defaults before the editor is built from them, and the
	 * mode is set before the text is loaded.
	 */
	private SimpleEditor editor(int mode, String text) {
		TextAreaDefaults defaults = TextAreaDefaults.getDefaults();
		defaults.enableUndo = true;
		defaults.enableBookmark = true;
		SimpleEditor editor = new SimpleEditor(defaults, null);
		editor.setMode(mode);
		editor.setText(text);
		return editor;
	}

	@Test
	public void commentAndIndentSelectedLinesUndoneInOneStep() {
		SimpleEditor editor = editor(0, "select 1\nselect 2\nselect 3\n");
		// The selection ends at the start of the third line, so only the first two lines change,
		// as the expected strings show; in mode 0, comment() prefixes "--".
		editor.select(0, editor.getLineStartOffset(2));
		editor.comment();
		assertEquals("--select 1\n--select 2\nselect 3\n", editor.getText());
		editor.uncomment();
		assertEquals("select 1\nselect 2\nselect 3\n", editor.getText());
		editor.indent();
		assertEquals("\tselect 1\n\tselect 2\nselect 3\n", editor.getText());
		// One undo restores both indented lines, so indenting several lines counts as a single
		// edit.
		editor.undoAction.actionPerformed(null);
		assertEquals("select 1\nselect 2\nselect 3\n", editor.getText());
		// Redo applies the indent again so that unindent has tabs to remove.
		editor.redoAction.actionPerformed(null);
		editor.unindent();
		assertEquals("select 1\nselect 2\nselect 3\n", editor.getText());
		// the loaded text itself is not undone
		editor.setText("x");
		editor.undoAction.actionPerformed(null);
		assertEquals("x", editor.getText());
	}

	@Test
	public void caseAndBookmark() {
		SimpleEditor editor = editor(1, "var a;\nvar b;\n");
		// Offsets 0 to 3 cover just "var", so only the first word becomes "VAR".
		editor.select(0, 3);
		editor.upperCaseAction.actionPerformed(null);
		assertEquals("VAR a;\nvar b;\n", editor.getText());
		editor.setCaretPosition(editor.getLineStartOffset(1) + 2);
		editor.setBookmarkAction.actionPerformed(null);
		editor.setCaretPosition(0);
		editor.goToBookmarkAction.actionPerformed(null);
		assertEquals(1, editor.getCaretLine());
	}

	@Test
	public void validationUsesTheScriptEngines() {
		assertEquals("", editor(1, "var x = 1;\n").validateScriptForErrors());
		assertTrue(editor(1, "var x = 1;\nvar y = ;\n").validateScriptForErrors().startsWith("Line 2:"));
		assertEquals("", editor(3, "Dim( x, number )\nx = 2\n").validateScriptForErrors());
		assertTrue(editor(3, "Dim( x, number )\nx = = 2\n").validateScriptForErrors().startsWith("line 2:"));
	}

	@Test
	public void configsGiveStylesAndKeywords() {
		SyntaxStyle[] styles = TextAreaDefaults.getDefaults().styles;
		// Of the 18 styles, entry 0 is not checked; 1 to 17 must all be set.
		assertEquals(18, styles.length);
		for (int i = 1; i < styles.length; i++)
			assertNotNull("style " + i, styles[i]);
		assertNotNull(SimpleEditorJsConfigLoader.loadDocument());
		assertNotNull(SimpleEditorVbConfigLoader.loadDocument());
		// JAL statements of the configuration are keywords of the token marker
		Segment s = new Segment("FileSave".toCharArray(), 0, 8);
		assertEquals(Token.KEYWORD2, JALScriptTokenMarker.getKeywords().lookup(s, 0, 8));
	}

	@Test
	public void typingBeforeACommentIsNotUndoneWithIt() throws Exception {
		SimpleEditor editor = editor(0, "select 1\nselect 2\n");
		// The inserted "x" is its own edit before comment(), so one undo must remove only the "--"
		// and keep the "x".
		editor.getDocument().insertString(0, "x", null);
		editor.select(0, 1);
		editor.comment();
		assertEquals("--xselect 1\nselect 2\n", editor.getText());
		editor.undoAction.actionPerformed(null);
		assertEquals("xselect 1\nselect 2\n", editor.getText());
	}

	/**
	 * Paper and imageable area are both 300 by the given height, so the page has no margin.
	 */
	private static PageFormat page(double height) {
		Paper paper = new Paper();
		paper.setSize(300, height);
		paper.setImageableArea(0, 0, 300, height);
		PageFormat pf = new PageFormat();
		pf.setPaper(paper);
		return pf;
	}

	/** Paints a page on white; returns whether any ink lies above the bottom 40 pixels. */
	private static boolean textOnPage(Printable printer, PageFormat pf, int pageIndex) throws Exception {
		// The image has one pixel per page point, on a white fill, so any painted pixel differs
		// from white.
		BufferedImage img = new BufferedImage(300, (int) pf.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		assertEquals(Printable.PAGE_EXISTS, printer.print(g, pf, pageIndex));
		g.dispose();
		// The scan stops 40 rows above the bottom, so ink found only there counts as no text.
		for (int y = 0; y < img.getHeight() - 40; y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) != Color.white.getRGB())
					return true;
		return false;
	}

	@Test
	public void printingAnEmptyTextGivesOneBlankPage() throws Exception {
		PageFormat pf = page(150);
		// The same four floats and tab stops at 40 and 80 are used by both print tests.
		Printable empty = new SimpleStringPrinter("", 10f, 10f, 10f, 40f, new float[] { 40f, 80f });
		assertFalse(textOnPage(empty, pf, 0));
		// Page index 1 must not exist, so empty text yields exactly one page.
		assertEquals(Printable.NO_SUCH_PAGE, empty.print(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics(), pf, 1));
	}

	@Test
	public void printingShowsTheLastLineOnItsOwnPage() throws Exception {
		float[] tabs = new float[] { 40f, 80f };
		PageFormat pf = page(150);
		// whichever line count makes the last line move to a new page, that page shows it
		StringBuffer text = new StringBuffer("line 1");
		// Each pass builds a new printer for the text with one more line, from 2 up to 16 lines on
		// the 150-point page.
		for (int lines = 2; lines <= 16; lines++) {
			text.append("\nline ").append(lines);
			Printable printer = new SimpleStringPrinter(text.toString(), 10f, 10f, 10f, 40f, tabs);
			BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
			int pages = 0;
			// Pages are counted by asking for index 0, 1, 2 and so on until NO_SUCH_PAGE, drawing
			// into a 1 by 1 scratch image.
			while (printer.print(scratch.createGraphics(), pf, pages) == Printable.PAGE_EXISTS)
				pages++;
			// Each counted page must show ink, so a trailing empty page fails with the line count
			// and page number in the message.
			for (int i = 0; i < pages; i++)
				assertTrue(lines + " lines, page " + (i + 1), textOnPage(printer, pf, i));
		}
	}
}
