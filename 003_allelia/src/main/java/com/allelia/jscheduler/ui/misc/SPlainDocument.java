package com.allelia.jscheduler.ui.misc;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A plain document that refuses text beyond a maximum length (0 or less: no limit). With
 * upperCase set, inserted text is turned to upper case.
 */
public class SPlainDocument extends PlainDocument {
	private boolean upperCase;
	private int maxLength = 0;

	public SPlainDocument(boolean upperCase) {
		this.upperCase = upperCase;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		if (maxLength > 0 && getLength() + str.length() > maxLength) {
			return;
		}
		super.insertString(offs, upperCase ? str.toUpperCase() : str, a);
	}
}
