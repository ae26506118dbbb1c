package com.allelia.jscheduler.ui.dialogs.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.ui.dialogs.editor.syntax.JALScriptTokenMarker;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TextAreaDefaults;

import javax.swing.text.Segment;

import org.junit.Test;
import org.syntax.jedit.SyntaxStyle;

public class SimpleEditorTest {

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
		editor.select(0, editor.getLineStartOffset(2));
		editor.comment();
		assertEquals("--select 1\n--select 2\nselect 3\n", editor.getText());
		editor.uncomment();
		assertEquals("select 1\nselect 2\nselect 3\n", editor.getText());
		editor.indent();
		assertEquals("\tselect 1\n\tselect 2\nselect 3\n", editor.getText());
		editor.undoAction.actionPerformed(null);
		assertEquals("select 1\nselect 2\nselect 3\n", editor.getText());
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
		assertEquals(18, styles.length);
		for (int i = 1; i < styles.length; i++)
			assertNotNull("style " + i, styles[i]);
		assertNotNull(SimpleEditorJsConfigLoader.loadDocument());
		assertNotNull(SimpleEditorVbConfigLoader.loadDocument());
		// JAL statements of the configuration are keywords of the token marker
		Segment s = new Segment("FileSave".toCharArray(), 0, 8);
		assertEquals(7, JALScriptTokenMarker.getKeywords().lookup(s, 0, 8));
	}
}
