/*
 * Static helpers for editor text navigation: finding the bracket that pairs with the one at a
 * document offset, and finding the edges of the word around a position in a single line. The
 * methods share no state, and each reads only its arguments.
 */
package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class TextUtilities {
    /**
     * Returns the document offset of the partner of the bracket at offset, or -1 when the document
     * is empty, the character is not one of ()[]{}, or no partner exists. Nesting is tracked by a
     * depth count: the same bracket adds one, the opposite bracket subtracts one, and the position
     * where the count reaches zero is the answer. For example, in "(a(b))" from offset 0 the count
     * goes 1, 2, 1, 0 and the method returns 5.
     */
    public static int findMatchingBracket(Document doc, int offset) throws BadLocationException {
        if (doc.getLength() == 0) return -1;
        char c = doc.getText(offset, 1).charAt(0);
        char cprime;
        boolean direction;
        switch (c) {
        case '(':
            cprime = ')';
            direction = false;
            break;
        case ')':
            cprime = '(';
            direction = true;
            break;
        case '[':
            cprime = ']';
            direction = false;
            break;
        case ']':
            cprime = '[';
            direction = true;
            break;
        case '{':
            cprime = '}';
            direction = false;
            break;
        case '}':
            cprime = '{';
            direction = true;
            break;
        default:
            return -1;
        }
        if (direction) {
            int count = 1;
            // Closing brackets search backward through the text before offset only.
            String text = doc.getText(0, offset);
            for (int i = offset - 1; i >= 0; i--) {
                char ch = text.charAt(i);
                if (ch == c) count++;
                else if (ch == cprime && --count == 0) return i;
            }
        } else {
            int count = 1;
            // Opening brackets search the text after offset, and indexes in that substring are
            // shifted by offset + 1 to get document offsets.
            int len = doc.getLength() - offset - 1;
            String text = doc.getText(offset + 1, len);
            for (int i = 0; i < len; i++) {
                char ch = text.charAt(i);
                if (ch == c) count++;
                else if (ch == cprime && --count == 0) return i + offset + 1;
            }
        }
        return -1;
    }

    /**
     * Scans left from pos - 1 and returns the index just after the first character whose class
     * differs from the character at pos - 1. Word characters are letters, digits and anything in
     * noWordSep, so a run of non-word characters is selected the same way. Returns 0 if the run
     * reaches the line start; pos must be at least 1.
     */
    public static int findWordStart(String line, int pos, String noWordSep) {
        char ch = line.charAt(pos - 1);
        if (noWordSep == null) noWordSep = "";
        boolean selectNoLetter = !(Character.isLetterOrDigit(ch) || noWordSep.indexOf(ch) != -1);
        int wordStart = 0;
        for (int i = pos - 1; i >= 0; i--) {
            ch = line.charAt(i);
            if (selectNoLetter ^ !(Character.isLetterOrDigit(ch) || noWordSep.indexOf(ch) != -1)) {
                wordStart = i + 1;
                break;
            }
        }
        return wordStart;
    }

    /**
     * Mirror of findWordStart: scans right from pos and returns the first index whose class
     * differs from the character at pos, or line.length() if the run reaches the end. pos must be
     * below the line length.
     */
    public static int findWordEnd(String line, int pos, String noWordSep) {
        char ch = line.charAt(pos);
        if (noWordSep == null) noWordSep = "";
        boolean selectNoLetter = !(Character.isLetterOrDigit(ch) || noWordSep.indexOf(ch) != -1);
        int wordEnd = line.length();
        for (int i = pos; i < line.length(); i++) {
            ch = line.charAt(i);
            if (selectNoLetter ^ !(Character.isLetterOrDigit(ch) || noWordSep.indexOf(ch) != -1)) {
                wordEnd = i;
                break;
            }
        }
        return wordEnd;
    }
}
