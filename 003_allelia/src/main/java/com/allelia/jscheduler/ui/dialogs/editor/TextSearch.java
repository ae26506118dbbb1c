/*
 * Finds the next or previous match of a literal search string in a JEditTextArea and can replace
 * it. find turns the text into a regular expression and walks the lines of the document's root
 * element away from the caret. It stores the first hit as absolute offsets in startPos and endPos,
 * which stay -1 when nothing matches. replace calls find and then uses those two fields to select
 * and overwrite the match.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import org.syntax.jedit.JEditTextArea;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.Element;

import org.apache.log4j.Logger;

public class TextSearch {
    
    private static Logger log = Logger.getLogger(SimpleEditorDialog.class);
    private JEditTextArea editor;
    /**
     * Result of the last find: the absolute start offset and exclusive end offset in the document,
     * or -1 when nothing matched.
     */
    public int startPos = -1;
    public int endPos = -1;
    /*
     * Constants
     */
    public static final int DIR_UP = 0;
    /**
     * Values for find's direction. Any other value searches nothing and leaves both offsets at -1.
     */
    public static final int DIR_DOWN = 1;

    TextSearch(JEditTextArea editor) {
        this.editor = editor;
    }

    public void find(final String str, final int direction, final boolean matchCase, final boolean wholeWord) {
        int i;
        startPos = -1;
        endPos = -1;
        boolean somefound = false;
        int flags = 0;
        Element root = this.editor.getDocument().getDefaultRootElement();
        Matcher mc;
        // The starting line always comes from the caret. A downward search begins at the caret,
        // while an upward search uses the mark as its limit on the starting line.
        int fromPos = this.editor.getCaretPosition();
        int toPos = this.editor.getMarkPosition();
        int startLine = root.getElementIndex(fromPos);
        String s2find = str;
        StringBuffer sb = new StringBuffer();
        char c;
        // escape every non-alphanumeric character so the search text is matched literally
        for (i = 0; i < s2find.length(); i++) {
            c = s2find.charAt(i);
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            } else {
                sb.append('\\');
                sb.append(c);
            }
        }
        // For example "a.b" becomes "a\.b". Letters and digits stay bare because a backslash
        // before a letter would form a regex escape.
        s2find = sb.toString();
        if (!matchCase) {
            flags = Pattern.CASE_INSENSITIVE;
        }
        // With wholeWord, \b on both sides needs a word/non-word change at each edge, so a term
        // that starts or ends with punctuation matches only next to word characters.
        if (wholeWord) {
            // 	regexp word boundary
            s2find = "\\b" + s2find + "\\b";
        }

        Pattern pc = Pattern.compile(s2find, flags);


        int startMcPos;
        int endMcPos;
        if (direction == DIR_DOWN) {
            // Each line is matched on its own, so a match never spans a line break. The first
            // match on the nearest line wins and the method returns at once.
            for (int line = startLine; line < root.getElementCount(); line++) {
                int startOffset;
                int len;
                if (line == startLine) {
                    startOffset = fromPos;
                    // On the starting line only the text from the caret to the line's end is
                    // searched, so a match beginning before the caret is passed over.
                    len = root.getElement(startLine).getEndOffset() - fromPos;
                } else {
                    startOffset = root.getElement(line).getStartOffset();
                    len = root.getElement(line).getEndOffset() - startOffset;
                }
                String s = this.editor.getText(startOffset, len);
                mc = pc.matcher(s);
                /* match.find() bilan pattern izlanyapdi */

                if (mc.find()) {
                    // Matcher positions are relative to the fetched substring, so startOffset is
                    // added to get document offsets.
                    startMcPos = startOffset + mc.start();
                    endMcPos = startOffset + mc.end();
                    startPos = startMcPos;
                    endPos = endMcPos;
                    return;
                }
            }
        } else if (direction == DIR_UP) {
            for (int line = startLine; line >= 0; line--) {
                int startOffset, len;
                if (line == startLine) {
                    startOffset = root.getElement(startLine).getStartOffset();
                    // The starting line is cut at the mark, so only matches that end at or before
                    // it count.
                    len = toPos - startOffset;
                } else {
                    startOffset = root.getElement(line).getStartOffset();
                    len = root.getElement(line).getEndOffset() - startOffset;
                }
                String s = this.editor.getText(startOffset, len);
                mc = pc.matcher(s);
                // Reset for each line so that only a match on the current line ends the search.
                somefound = false;
                // keep the last match on the line
                while (mc.find()) {
                    /* match.find() bilan pattern izlanyapdi */
                    startMcPos = startOffset + mc.start();
                    endMcPos = startOffset + mc.end();
                    startPos = startMcPos;
                    endPos = endMcPos;

                    somefound = true;
                }
                if (somefound) {
                    return;
                }
            }
        }

    }

    public void replace(final String str, final String replaceTo, final int direction, final boolean matchCase, final boolean wholeWord) {
        this.find(str, direction, matchCase, wholeWord);

        // Nothing is replaced when find left startPos at -1. After a replacement, startPos and
        // endPos still describe the old match range, not the new text.
        if (startPos >= 0) {
            editor.select(startPos, endPos);
            editor.setSelectedText(replaceTo);
        }

    }
    
}
