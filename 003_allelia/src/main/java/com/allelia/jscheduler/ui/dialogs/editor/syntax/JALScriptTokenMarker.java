/*
 * Splits each line of a JAL script into jEdit syntax tokens. Words found in the keyword map become
 * keyword or true/false tokens, and a word ending in a colon at line start becomes a label.
 * Double-quoted text becomes a string literal, and a double slash makes the rest of the line a
 * comment. markTokensImpl walks the characters and calls doKeyword at every non-word character;
 * the two methods share lastOffset and lastKeyword, so doKeyword must run before markTokensImpl
 * emits its own token at that position. The default map is built once by getKeywords and shared by
 * every marker made with the no-argument constructor.
 */
package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.*;
import org.syntax.jedit.tokenmarker.*;

import com.allelia.jscheduler.ui.dialogs.editor.SimpleEditorJalConfigLoader;

import javax.swing.text.Segment;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Token marker for JAL scripts, using the type names and the keywords of the
 * JAL editor configuration.
 */
public class JALScriptTokenMarker extends TokenMarker {
	private KeywordMap keywords;

	/**
	 * Start of the text not yet emitted; every addToken length is measured from here.
	 */
	private int lastOffset;
	/**
	 * Start of the word being collected; doKeyword moves it past each separator, so it equals the
	 * line offset only while no separator has been seen.
	 */
	private int lastKeyword;

	private static KeywordMap jalKeywords;

	public JALScriptTokenMarker() {
		this(getKeywords());
	}

	public JALScriptTokenMarker(final KeywordMap keywords) {
		this.keywords = keywords;
	}

	@Override
	public byte markTokensImpl(final byte token, final Segment line, final int lineIndex) {
		final char[] array = line.array;
		final int offset = line.offset;
		lastOffset = offset;
		lastKeyword = offset;
		final int lineEnd = line.count + offset;

		boolean backslash = false;
		byte currentToken = token;
		loop: for (int pos = offset; pos < lineEnd; pos++) {
			final int next = pos + 1;
			final char c = array[pos];

			// The flag toggles, so two backslashes followed by a quote leave it false and that
			// quote still opens a string.
			if (c == '\\') {
				backslash = !backslash;
				continue;
			}
			switch (currentToken) {
			case Token.NULL:
				switch (c) {
				case '"':
					// The quote first closes any word before it; an escaped quote stays in the
					// plain text.
					doKeyword(line, pos, c);
					if (backslash) {
						backslash = false;
						continue;
					}
					addToken(pos - lastOffset, currentToken);
					currentToken = Token.LITERAL1;
					lastOffset = pos;
					lastKeyword = pos;

					continue;
				case ':':
					// a label at the start of the line
					if (lastKeyword == offset) {
						if (doKeyword(line, pos, c)) {
							continue;
						}

						backslash = false;
						// In "start: x" no separator came before the colon, so "start:" including
						// the colon is emitted as LABEL and both markers move past it.
						addToken(next - lastOffset, Token.LABEL);
						lastKeyword = next;
						lastOffset = next;
					} else {
						doKeyword(line, pos, c);
					}
					continue;

				case '/':
					backslash = false;
					doKeyword(line, pos, c);
					// Only a second slash starts a comment; a single slash acts as a plain
					// separator.
					if (lineEnd - pos > 1) {
						switch (array[next]) {
						case '/':
							// the rest of the line is a comment
							addToken(pos - lastOffset, currentToken);
							// Moving lastKeyword to lineEnd makes the lookup after the loop see an
							// empty word, so nothing inside the comment is marked as a keyword.
							lastKeyword = lineEnd;
							addToken(lineEnd - pos, Token.COMMENT1);
							lastOffset = lineEnd;
							break loop;
						}
					}

					continue;

				default:
					backslash = false;
					// Letters, digits and underscores extend the current word; any other character
					// closes it for lookup.
					if (!Character.isLetterOrDigit(c) && c != '_') {
						doKeyword(line, pos, c);
					}
					continue;
				}
			case Token.COMMENT1:
			case Token.COMMENT2:
				backslash = false;
				break;
			case Token.LITERAL1:
				if (backslash) {
					backslash = false;
				} else if (c == '"') {
					addToken(next - lastOffset, currentToken);
					currentToken = Token.NULL;
					lastOffset = next;
					lastKeyword = next;
				}
				break;
			case Token.LITERAL2:
				if (backslash) {
					backslash = false;
				} else if (c == '\'') {
					// Single-quoted text is emitted with the same LITERAL1 type as double-quoted
					// text.
					addToken(next - lastOffset, Token.LITERAL1);
					currentToken = Token.NULL;
					lastOffset = next;
					lastKeyword = next;
				}
				break;
			default:
				throw new InternalError("Invalid state: " + currentToken);
			}
		}

		// Looks up the last word, which no separator has closed.
		if (currentToken == Token.NULL) {
			doKeyword(line, lineEnd, '\0');
		}
		switch (currentToken) {
		case Token.LITERAL1:
		case Token.LITERAL2:
			// unterminated string
			addToken(lineEnd - lastOffset, Token.INVALID);
			// Without this reset the unterminated string would colour the next line.
			currentToken = Token.NULL;
			break;
		case Token.KEYWORD2:
			addToken(lineEnd - lastOffset, currentToken);
			if (!backslash) {
				currentToken = Token.NULL;
			}
		default:
			addToken(lineEnd - lastOffset, currentToken);
			break;
		}
		return currentToken;
	}

	/**
	 * Built only on the first call; later calls return the same map even if the configuration
	 * changes.
	 */
	public static KeywordMap getKeywords() {
		if (jalKeywords == null) {
			jalKeywords = new KeywordMap(true);
			jalKeywords.add("number", Token.KEYWORD1);
			jalKeywords.add("string", Token.KEYWORD1);
			jalKeywords.add("date", Token.KEYWORD1);
			jalKeywords.add("time", Token.KEYWORD1);
			jalKeywords.add("datetime", Token.KEYWORD1);
			jalKeywords.add("boolean", Token.KEYWORD1);

			// adds the keywords of the JAL editor configuration
			Document doc = SimpleEditorJalConfigLoader.getDocument();

			NodeList elementsByTagName = doc.getDocumentElement().getElementsByTagName("group");

			for (int groupPos = 0; groupPos < elementsByTagName.getLength(); groupPos++) {
				Element ele = (Element) elementsByTagName.item(groupPos);
				NodeList kEle = ele.getElementsByTagName("key");
				for (int kelePos = 0; kelePos < kEle.getLength(); kelePos++) {
					Element kEv = (Element) kEle.item(kelePos);
					String kw = kEv.getAttribute("name");
					// The six type names are skipped when the configuration lists them, in any
					// case, so they keep their KEYWORD1 type.
					if (!"string".equalsIgnoreCase(kw) && !"number".equalsIgnoreCase(kw) && !"date".equalsIgnoreCase(kw)
							&& !"datetime".equalsIgnoreCase(kw) && !"time".equalsIgnoreCase(kw) && !"boolean".equalsIgnoreCase(kw)) {
						jalKeywords.add(kw, Token.KEYWORD2);
					}
				}
			}

			jalKeywords.add("true", Token.LITERAL1);
			jalKeywords.add("false", Token.LITERAL1);
		}
		return jalKeywords;
	}

	/**
	 * Marks the text from lastKeyword up to i as a keyword if the map knows it, first flushing any
	 * plain text before the word as NULL. lastKeyword always moves to i + 1, past the separator,
	 * and the result is always false. For "if x" with i at the space, "if" is looked up with
	 * length 2.
	 */
	private boolean doKeyword(final Segment line, final int i, final char c) {
		final int i1 = i + 1;

		final int len = i - lastKeyword;
		final byte id = keywords.lookup(line, lastKeyword, len);
		if (id != Token.NULL) {
			if (lastKeyword != lastOffset) {
				addToken(lastKeyword - lastOffset, Token.NULL);
			}
			addToken(len, id);
			lastOffset = i;
		}
		lastKeyword = i1;
		return false;
	}

	public KeywordMap getKeywordMap() {
		return keywords;
	}
}
