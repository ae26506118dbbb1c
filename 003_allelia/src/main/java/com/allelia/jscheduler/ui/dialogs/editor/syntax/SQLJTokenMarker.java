/*
 * Tokenizes one SQL line at a time with a character state machine. A set boolean r field names the
 * kind of run being read: spaces, word, number, punctuation, quoted string or leftover characters.
 * Each change of run goes through the matching rX method, whose true branch records start and
 * whose false branch emits the run from start to pos; the shared fields pos, start and charPos
 * must therefore be current when it is called. Words are typed by the SQL editor configuration,
 * and a line comment is cut off first and appended as the last token.
 */
package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.*;
import org.syntax.jedit.tokenmarker.*;

import com.allelia.jscheduler.ui.dialogs.editor.SimpleEditorSqlConfigLoader;

import java.util.ArrayList;

import javax.swing.text.Segment;

import org.apache.log4j.Logger;

/**
 * Token marker for SQL syntax highlighting, implemented as a state machine
 * over the characters of the line.
 */
public class SQLJTokenMarker extends TokenMarker {
	private static Logger log = Logger.getLogger(SQLJTokenMarker.class);

	private static final char[] DigitFriendlySet = { '>', '<', '=', '+', '-', '*', '/', '(', ')', '[', ']', '&', '%', '$', '#' };

	public static boolean isNumber(final char c) {
		return Character.isDigit(c);
	}

	public static boolean isKeyword(final char c) {
		return Character.isLetter(c) || c == '_';
	}

	public static boolean isSpace(final char c) {
		// isIdentifierIgnorable also counts several control and format characters as space.
		return Character.isIdentifierIgnorable(c) || c == ' ' || c == '\n' || c == '\t' || c == '\r';
	}

	public static boolean isStringSeparator(char c) {
		return c == '\'';
	}

	/**
	 * Anything that is not a digit, letter, underscore, space or single quote counts as
	 * punctuation, so ">=(" forms one run emitted as a single NULL token.
	 */
	public static boolean isNumberFriendly(final char c) {
		return !isNumber(c) && !isKeyword(c) && !isSpace(c) && !isStringSeparator(c);
	}

	private boolean rNumber = false;
	private boolean rNumberFriendly = false;
	private boolean rKeyword = false;
	private boolean rString = false;
	private boolean rGarbage = false;
	/**
	 * Each line starts in the space state with start at 0.
	 */
	private boolean rSpaces = true;

	private int length;
	private int pos; // posición actual
	private int start; // posición de inicio
	private char charPos; // caracter en la posición
	private String line;
	private ArrayList tokenList;

	/**
	 * Public and static, so changing it affects every instance.
	 */
	public static String commentLinePrefix = "--";

	private void init() {
		rNumber = false;
		rNumberFriendly = false;
		rKeyword = false;
		rString = false;
		rGarbage = false;
		rSpaces = true;
		tokenList = new ArrayList(20);
		start = 0;
	}

	/**
	 * No state is carried between lines: init resets the fields and the method always returns
	 * Token.END.
	 */
	protected byte markTokensImpl(byte token, Segment line, int lineIndex) {
		init();
		this.line = line.toString();
		length = this.line.length();
		// cut off the line comment, it is added as a single token at the end
		int commentLength = 0;
		int i;
		// For "select 1 -- x" the prefix is found at 9, commentLength is 4, and the scanned text
		// is "select 1 ".
		if ((i = this.line.indexOf(commentLinePrefix)) != -1) {
			commentLength = length - i;
			this.line = this.line.substring(0, i);
			length = this.line.length();
		}
		length = this.line.length();
		for (pos = 0; pos < length; pos++) {
			charPos = this.line.charAt(pos);
			if (rSpaces) {
				if (!isSpace(charPos)) {
					rSpaces(false);
					if (isKeyword(charPos)) {
						rKeyword(true);
					} else if (isNumber(charPos)) {
						rNumber(true);
					} else if (isNumberFriendly(charPos)) {
						rNumberFriendly(true);
					} else if (isStringSeparator(charPos)) {
						rString(true);
					} else {
						rGarbage(true);
					}
				}
			} else if (rGarbage) {
				if (isSpace(charPos)) {
					rGarbage(false);
					rSpaces(true);
				} else if (isStringSeparator(charPos)) {
					rGarbage(false);
					rString(true);
				} else if (isNumberFriendly(charPos)) {
					rGarbage(false);
					rNumberFriendly(true);
				} else if (pos == start) {
					if (isKeyword(charPos)) {
						rGarbage(false);
						rKeyword(true);
					} else if (isNumber(charPos)) {
						rGarbage(false);
						rNumber(true);
					}
				}
			} else if (rNumber) {
				if (!isNumber(charPos)) {
					if (isKeyword(charPos)) { // digits followed by letters continue as a keyword
						// The flags are swapped directly, not through rNumber and rKeyword, so
						// start stays at the first digit and "2nd" is looked up as one word.
						rNumber = false;
						rKeyword = true;
					} else {
						rNumber(false);
						if (isNumberFriendly(charPos)) {
							rNumberFriendly(true);
						} else if (isSpace(charPos)) {
							rSpaces(true);
						} else if (isStringSeparator(charPos)) {
							rString(true);
						} else {
							rGarbage(true);
						}
					}
				}
			} else if (rNumberFriendly) {
				if (!isNumberFriendly(charPos)) {
					rNumberFriendly(false);
					if (isNumber(charPos)) {
						rNumber(true);
					} else if (isKeyword(charPos)) {
						rKeyword(true);
					} else if (isSpace(charPos)) {
						rSpaces(true);
					} else if (isStringSeparator(charPos)) {
						rString(true);
					} else {
						rGarbage(true);
					}
				}
			} else if (rKeyword) {
				// Digits inside a word keep it going, so "col1" is one word.
				if (!isKeyword(charPos) && !isNumber(charPos)) {
					rKeyword(false);
					if (isSpace(charPos)) {
						rSpaces(true);
					} else if (isStringSeparator(charPos)) {
						rString(true);
					} else if (isNumberFriendly(charPos)) {
						rNumberFriendly(true);
					} else {
						rGarbage(true);
					}
				}
			} else if (rString) {
				if (isStringSeparator(charPos)) {
					rString(false);
					// rString has already emitted the string through its closing quote; the
					// leftover state starts just after it.
					start = pos + 1;
					rGarbage = true;
				}
			}

		}
		// close the token still open at the end of the line
		if (rNumber) {
			// Numbers use id 17, and a string still open at line end uses 15 instead of the 14 of
			// a closed one.
			addToken((byte) 17, start, length);
		} else if (rString) {
			addToken((byte) 15, start, length);
		} else if (rKeyword) {
			addKeyword(this.line.substring(start, length));
		} else {
			// Any other run is emitted as plain text, even an empty one when start equals length.
			addToken(Token.NULL, start, length);
		}
		if (commentLength != 0) {
			// Added last so the comment follows the scanned text in the token list.
			addToken(commentLength, (byte) 16);
		}
		return Token.END;
	}

	private void rNumber(final boolean state) {
		if (state) {
			start = pos;
		} else {
			// The number is emitted only when the character ending it is punctuation, space or a
			// quote.
			if (isNumberFriendly(charPos) || isSpace(charPos) || isStringSeparator(charPos)) {
				addToken((byte) 17, start, pos);
			}
		}
		rNumber = state;
	}

	private void rNumberFriendly(final boolean state) {
		if (state) {
			start = pos;
		} else {
			addToken(Token.NULL, start, pos);
		}
		rNumberFriendly = state;
	}

	private void rKeyword(final boolean state) {
		if (state) {
			start = pos;
		} else {
			if (isNumberFriendly(charPos) || isSpace(charPos) || isStringSeparator(charPos)) {
				addKeyword(this.line.substring(start, pos));
			}
		}
		rKeyword = state;
	}

	private void rString(final boolean state) {
		if (state) {
			start = pos;
		} else {
			// The end is pos + 1, so the closing quote belongs to the string token.
			addToken((byte) 14, start, pos + 1);
		}
		rString = state;
	}

	private void rSpaces(final boolean state) {
		if (state) {
			start = pos;
		} else {
			// An empty run, such as at the start of a line with no leading space, emits no token.
			if (start != pos) {
				addToken(Token.NULL, start, pos);
			}
		}
		rSpaces = state;
	}

	private void rGarbage(final boolean state) {
		if (state) {
			start = pos;
		} else {
			if (pos != start) {
				addToken(Token.NULL, start, pos);
			}
		}
		rGarbage = state;
	}

	/**
	 * False lets the text area mark each line without the line before it.
	 */
	public boolean supportsMultilineTokens() {
		return false;
	}

	/**
	 * Adds a token for the word, typed by the SQL editor configuration.
	 * 
	 * @param word
	 */
	public void addKeyword(final String word) {
		// The configuration chooses the token type, and the token covers the whole word.
		final byte type = SimpleEditorSqlConfigLoader.getKeywordType(word);

		addToken(word.length(), type);
	}

	/**
	 * Takes start and end positions instead of a length.
	 */
	private void addToken(final byte token, final int start, final int end) {
		super.addToken(end - start, token);
	}

}
