package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.DefaultInputHandler;
import org.syntax.jedit.SyntaxDocument;

/**
 * Editor settings: the text area defaults plus undo and bookmark switches. Each call of
 * getDefaults gives a new set with its own document, input handler and the 18-entry style table
 * (ids 11 to 17 are the SQL styles).
 */
public class TextAreaDefaults extends org.syntax.jedit.TextAreaDefaults {
	public boolean enableUndo;
	public boolean enableBookmark;

	public static TextAreaDefaults getDefaults() {
		org.syntax.jedit.TextAreaDefaults base = org.syntax.jedit.TextAreaDefaults.getDefaults();
		TextAreaDefaults defaults = new TextAreaDefaults();
		defaults.inputHandler = new DefaultInputHandler();
		defaults.inputHandler.addDefaultKeyBindings();
		defaults.document = new SyntaxDocument();
		defaults.editable = base.editable;
		defaults.caretVisible = base.caretVisible;
		defaults.caretBlinks = base.caretBlinks;
		defaults.blockCaret = base.blockCaret;
		defaults.electricScroll = base.electricScroll;
		defaults.cols = base.cols;
		defaults.rows = base.rows;
		defaults.styles = SyntaxUtilities.getDefaultSyntaxStyles();
		defaults.caretColor = base.caretColor;
		defaults.selectionColor = base.selectionColor;
		defaults.lineHighlightColor = base.lineHighlightColor;
		defaults.lineHighlight = base.lineHighlight;
		defaults.bracketHighlightColor = base.bracketHighlightColor;
		defaults.bracketHighlight = base.bracketHighlight;
		defaults.eolMarkerColor = base.eolMarkerColor;
		defaults.eolMarkers = base.eolMarkers;
		defaults.paintInvalid = base.paintInvalid;
		return defaults;
	}
}
