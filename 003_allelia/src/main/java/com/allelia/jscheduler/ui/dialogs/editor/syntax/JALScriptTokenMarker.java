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
	 * lastOffset marks the start of text not yet emitted as a token, and lastKeyword marks the
	 * start of the word being collected. Both are absolute indexes into line.array.
	 */
	private int lastOffset;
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

			// Each backslash flips the flag, so a pair cancels out and only an odd run escapes the
			// next character. The backslash itself stays inside the surrounding token.
			if (c == '\\') {
				backslash = !backslash;
				continue;
			}
			switch (currentToken) {
			case 0:
				switch (c) {
				case '"':
					doKeyword(line, pos, c);
					if (backslash) {
						backslash = false;
						continue;
					}
					addToken(pos - lastOffset, currentToken);
					currentToken = 3;
					lastOffset = pos;
					lastKeyword = pos;

					continue;
				case ':':
					// a label at the start of the line
					if (lastKeyword == offset) {
						// doKeyword always returns false, so this call only flushes a keyword
						// before the colon, and the label token is always added.
						if (doKeyword(line, pos, c)) {
							continue;
						}

						backslash = false;
						// The label token ends at next, so it includes the colon.
						addToken(next - lastOffset, (byte) 5);
						lastKeyword = next;
						lastOffset = next;
					} else {
						doKeyword(line, pos, c);
					}
					continue;

				case '/':
					backslash = false;
					doKeyword(line, pos, c);
					if (lineEnd - pos > 1) {
						switch (array[next]) {
						case '/':
							// the rest of the line is a comment
							addToken(pos - lastOffset, currentToken);
							lastKeyword = lineEnd;
							addToken(lineEnd - pos, (byte) 1);
							lastOffset = lineEnd;
							break loop;
						}
					}

					continue;

				default:
					backslash = false;
					if (!Character.isLetterOrDigit(c) && c != '_') {
						doKeyword(line, pos, c);
					}
					continue;
				}
			case 1:
			case 2:
				backslash = false;
				break;
			case 3:
				if (backslash) {
					backslash = false;
				} else if (c == '"') {
					addToken(next - lastOffset, currentToken);
					currentToken = 0;
					lastOffset = next;
					lastKeyword = next;
				}
				break;
			case 4:
				if (backslash) {
					backslash = false;
				} else if (c == '\'') {
					addToken(next - lastOffset, (byte) 3);
					currentToken = 0;
					lastOffset = next;
					lastKeyword = next;
				}
				break;
			default:
				throw new InternalError("Invalid state: " + currentToken);
			}
		}

		// Flush a word that runs to the end of the line. doKeyword does not read the character
		// argument.
		if (currentToken == 0) {
			doKeyword(line, lineEnd, '\0');
		}
		switch (currentToken) {
		case 3:
		case 4:
			// unterminated string
			addToken(lineEnd - lastOffset, (byte) 10);
			currentToken = 0;
			break;
		case 7:
			addToken(lineEnd - lastOffset, currentToken);
			if (!backslash) {
				currentToken = 0;
			}
		default:
			addToken(lineEnd - lastOffset, currentToken);
			break;
		}
		return currentToken;
	}

	/**
	 * Built once and shared by every instance. Configuration keys named like the six type names
	 * are skipped, so those names keep id 6. The values true and false are added last.
	 */
	public static KeywordMap getKeywords() {
		if (jalKeywords == null) {
			jalKeywords = new KeywordMap(true);
			jalKeywords.add("number", (byte) 6);
			jalKeywords.add("string", (byte) 6);
			jalKeywords.add("date", (byte) 6);
			jalKeywords.add("time", (byte) 6);
			jalKeywords.add("datetime", (byte) 6);
			jalKeywords.add("boolean", (byte) 6);

			// adds the keywords of the JAL editor configuration
			Document doc = SimpleEditorJalConfigLoader.getDocument();

			// getElementsByTagName searches all descendants, so nested group and key elements are
			// counted too.
			NodeList elementsByTagName = doc.getDocumentElement().getElementsByTagName("group");

			for (int groupPos = 0; groupPos < elementsByTagName.getLength(); groupPos++) {
				Element ele = (Element) elementsByTagName.item(groupPos);
				NodeList kEle = ele.getElementsByTagName("key");
				for (int kelePos = 0; kelePos < kEle.getLength(); kelePos++) {
					Element kEv = (Element) kEle.item(kelePos);
					String kw = kEv.getAttribute("name");
					if (!"string".equalsIgnoreCase(kw) && !"number".equalsIgnoreCase(kw) && !"date".equalsIgnoreCase(kw)
							&& !"datetime".equalsIgnoreCase(kw) && !"time".equalsIgnoreCase(kw) && !"boolean".equalsIgnoreCase(kw)) {
						jalKeywords.add(kw, (byte) 7);
					}
				}
			}

			jalKeywords.add("true", (byte) 3);
			jalKeywords.add("false", (byte) 3);
		}
		return jalKeywords;
	}

	/**
	 * Looks up the text from lastKeyword up to i. On a match it first emits any pending plain
	 * text, then the keyword. For "set x" at i = 3, that gives len 3. The next word always starts
	 * just after i.
	 */
	private boolean doKeyword(final Segment line, final int i, final char c) {
		final int i1 = i + 1;

		final int len = i - lastKeyword;
		final byte id = keywords.lookup(line, lastKeyword, len);
		if (id != 0) {
			if (lastKeyword != lastOffset) {
				addToken(lastKeyword - lastOffset, (byte) 0);
			}
			addToken(len, id);
			// Set to i rather than i + 1, so the delimiter goes into the following token.
			lastOffset = i;
		}
		lastKeyword = i1;
		return false;
	}

	public KeywordMap getKeywordMap() {
		return keywords;
	}
}
