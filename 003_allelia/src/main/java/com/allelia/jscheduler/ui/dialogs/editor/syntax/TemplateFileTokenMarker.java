/*
 * Colours the lines of a template file. A line starting with a semicolon is a comment, one
 * starting with a bracket is a section header and one starting with a colon is a label. Text
 * between percent signs is a variable. markTokensImpl scans each line alone and always returns
 * Token.NULL, so no state passes to the next line.
 */
package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.*;
import org.syntax.jedit.tokenmarker.*;

import javax.swing.text.Segment;

public class TemplateFileTokenMarker extends CTokenMarker {
	private static KeywordMap batchFileKeywords;

	@Override
	public byte markTokensImpl(final byte token, final Segment line, final int lineIndex) {
		final char[] array = line.array;
		final int offset = line.offset;
		int lastOffset = offset;
		final int length = line.count + offset;

		// comment lines and section headers take the whole line
		if (SyntaxUtilities.regionMatches(true, line, offset, ";")) {
			addToken(line.count, Token.COMMENT1);
			return Token.NULL;
		}
		if (SyntaxUtilities.regionMatches(true, line, offset, "[")) {
			addToken(line.count, Token.KEYWORD3);
			return Token.NULL;
		}

		byte tokenV = token;
		loop: for (int i = offset; i < length; i++) {
			final int next = i + 1;

			switch (tokenV) {
			case Token.NULL:
				switch (array[i]) {
				case '\t':
				case ' ':
					// Only the first space or tab ends the leading word checked against the
					// keywords; later spaces stay inside plain text.
					if (lastOffset == offset) {
						if (isKeyword(line, lastOffset, i - lastOffset)) {
							addToken(i - lastOffset, Token.KEYWORD1);
						} else {
							addToken(i - lastOffset, Token.NULL);
						}
						lastOffset = i;
					}
					break;
				case ':':
					if (i == offset) {
						addToken(line.count, Token.LABEL);
						lastOffset = length;
						break loop;
					}
					break;
				case '%':
					// For "Hi %USER% x" the text before the percent is flushed; array[i + 2] is
					// 'S', so the state becomes KEYWORD2 and "%USER%" is emitted at the closing
					// percent.
					addToken(i - lastOffset, tokenV);
					lastOffset = i;
					// variable reference
					if (length - i > 3) {
						if (" \t\"=><".indexOf(array[i + 2]) < 0) {
							tokenV = Token.KEYWORD2;
							break;
						}
					}
					// Otherwise the percent and the character after it, as in "%1", become one
					// variable token, cut to what remains of the line.
					final int varLength = Math.min(2, length - i);
					addToken(varLength, Token.KEYWORD2);
					i += varLength;
					lastOffset = i;
				}
				continue;
			case Token.KEYWORD1:
				if (array[i] == '%') {
					addToken(next - lastOffset, tokenV);
					tokenV = Token.NULL;
					lastOffset = next;
				}
				break;
			case Token.KEYWORD2:
				if (array[i] == '%') {
					addToken(next - lastOffset, tokenV);
					tokenV = Token.NULL;
					lastOffset = next;
				}
				break;
			default:
				throw new InternalError("Invalid state: " + tokenV);
			}
		}
		if (lastOffset != length) {
			// A variable still open at line end is marked INVALID.
			if (tokenV != Token.NULL) {
				tokenV = Token.INVALID;
			} else {
				// A line with no token emitted yet is checked whole as one word.
				if (lastOffset == offset) {
					if (isKeyword(line, offset, length - offset)) {
						tokenV = Token.KEYWORD1;
					} else {
						tokenV = Token.NULL;
					}
				}
			}

			addToken(length - lastOffset, tokenV);
		}
		return Token.NULL;
	}

	public boolean supportsMultilineTokens() {
		return false;
	}

	public TemplateFileTokenMarker() {
		super(false, getKeywords());
	}

	public static KeywordMap getKeywords() {
		if (batchFileKeywords == null) {
			// Case-sensitive map built on the first call and shared by all instances.
			batchFileKeywords = new KeywordMap(false);
			batchFileKeywords.add("[BODY]", Token.KEYWORD1);
		}
		return batchFileKeywords;
	}

	/**
	 * Uses the static map filled by getKeywords, which the constructor calls.
	 */
	protected boolean isKeyword(final Segment line, final int start, final int length) {
		return batchFileKeywords.lookup(line, start, length) != Token.NULL;
	}

}
