package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.*;
import org.syntax.jedit.tokenmarker.*;

import javax.swing.text.Segment;

/**
 * DOS Batch file token marker.
 */
public class BatchFileTokenMarker extends CTokenMarker {

    /**
     * Constructor.
     */
    public BatchFileTokenMarker() {
        // The same shared keyword map is handed to the base marker.
        super(false, getKeywords());
    }

    protected boolean isKeyword(Segment line, int start, int length) {
        // The map returns 0 for words it does not hold.
        return batchFileKeywords.lookup(line, start, length) != 0;
    }

    @Override
    public boolean supportsMultilineTokens() {
        // Every line is marked from state 0, since markTokensImpl always returns 0.
        return false;
    }

    private static KeywordMap batchFileKeywords;

    /**
     * Gets the keyword map.
     *
     * @return the keyword map.
     */
    public static KeywordMap getKeywords() {
        // Built on first use and then shared by all instances.
        if (batchFileKeywords == null) {
            batchFileKeywords = new KeywordMap(false);
            // Every entry uses id 6, the id markTokensImpl gives a first word found in this map.
            batchFileKeywords.add("@echo", (byte) 6);
            batchFileKeywords.add("assoc", (byte) 6);
            batchFileKeywords.add("at", (byte) 6);
            batchFileKeywords.add("attrib", (byte) 6);
            batchFileKeywords.add("break", (byte) 6);
            batchFileKeywords.add("cacls", (byte) 6);
            batchFileKeywords.add("call", (byte) 6);
            batchFileKeywords.add("cd", (byte) 6);
            batchFileKeywords.add("chcp", (byte) 6);
            batchFileKeywords.add("chdir", (byte) 6);
            batchFileKeywords.add("chkdsk", (byte) 6);
            batchFileKeywords.add("chkntfs", (byte) 6);
            batchFileKeywords.add("cls", (byte) 6);
            batchFileKeywords.add("cmd", (byte) 6);
            batchFileKeywords.add("color", (byte) 6);
            batchFileKeywords.add("comp", (byte) 6);
            batchFileKeywords.add("compact", (byte) 6);
            batchFileKeywords.add("convert", (byte) 6);
            batchFileKeywords.add("copy", (byte) 6);
            batchFileKeywords.add("date", (byte) 6);
            batchFileKeywords.add("del", (byte) 6);
            batchFileKeywords.add("dir", (byte) 6);
            batchFileKeywords.add("diskcomp", (byte) 6);
            batchFileKeywords.add("diskcopy", (byte) 6);
            batchFileKeywords.add("doskey", (byte) 6);
            batchFileKeywords.add("echo", (byte) 6);
            batchFileKeywords.add("endlocal", (byte) 6);
            batchFileKeywords.add("erase", (byte) 6);
            batchFileKeywords.add("exit", (byte) 6);
            batchFileKeywords.add("exist", (byte) 6);
            batchFileKeywords.add("fc", (byte) 6);
            batchFileKeywords.add("find", (byte) 6);
            batchFileKeywords.add("findstr", (byte) 6);
            batchFileKeywords.add("for", (byte) 6);
            batchFileKeywords.add("format", (byte) 6);
            batchFileKeywords.add("ftype", (byte) 6);
            batchFileKeywords.add("goto", (byte) 6);
            batchFileKeywords.add("graftabl", (byte) 6);
            batchFileKeywords.add("help", (byte) 6);
            batchFileKeywords.add("if", (byte) 6);
            batchFileKeywords.add("label", (byte) 6);
            batchFileKeywords.add("md", (byte) 6);
            batchFileKeywords.add("mkdir", (byte) 6);
            batchFileKeywords.add("mode", (byte) 6);
            batchFileKeywords.add("more", (byte) 6);
            batchFileKeywords.add("move", (byte) 6);
            batchFileKeywords.add("not", (byte) 6);
            batchFileKeywords.add("off", (byte) 6);
            batchFileKeywords.add("on", (byte) 6);
            batchFileKeywords.add("path", (byte) 6);
            batchFileKeywords.add("pause", (byte) 6);
            batchFileKeywords.add("popd", (byte) 6);
            batchFileKeywords.add("print", (byte) 6);
            batchFileKeywords.add("prompt", (byte) 6);
            batchFileKeywords.add("pushd", (byte) 6);
            batchFileKeywords.add("rd", (byte) 6);
            batchFileKeywords.add("recover", (byte) 6);
            batchFileKeywords.add("rem", (byte) 6);
            batchFileKeywords.add("ren", (byte) 6);
            batchFileKeywords.add("rename", (byte) 6);
            batchFileKeywords.add("replace", (byte) 6);
            batchFileKeywords.add("rmdir", (byte) 6);
            batchFileKeywords.add("set", (byte) 6);
            batchFileKeywords.add("setlocal", (byte) 6);
            batchFileKeywords.add("shift", (byte) 6);
            batchFileKeywords.add("sort", (byte) 6);
            batchFileKeywords.add("start", (byte) 6);
            batchFileKeywords.add("subst", (byte) 6);
            batchFileKeywords.add("time", (byte) 6);
            batchFileKeywords.add("title", (byte) 6);
            batchFileKeywords.add("tree", (byte) 6);
            batchFileKeywords.add("type", (byte) 6);
            batchFileKeywords.add("ver", (byte) 6);
            batchFileKeywords.add("verify", (byte) 6);
            batchFileKeywords.add("vol", (byte) 6);
            batchFileKeywords.add("xcopy", (byte) 6);
        }
        return batchFileKeywords;
    }

    @Override
    public byte markTokensImpl(byte token, Segment line, int lineIndex) {
        char[] array = line.array;
        int offset = line.offset;
        int lastOffset = offset;
        // This is an end index into array, not a count: offset plus line.count.
        int length = line.count + offset;

        // lines starting with "rem" or "echo" are marked as a whole
        if (SyntaxUtilities.regionMatches(true, line, offset, "rem")) {
            // Only the prefix is compared, so any line whose first letters are these matches, and
            // a leading blank stops the match.
            addToken(line.count, (byte) 1);
            return 0;
        } else if (SyntaxUtilities.regionMatches(true, line, offset, "echo")) {
            addToken(line.count, (byte) 8);
            return 0;
        }

    loop:
        for (int i = offset; i < length; i++) {
            // Index just past c, so a closing '%' is counted inside the variable token.
            int i1 = (i + 1);

            char c = array[i];
            switch (token) {
                case 0:
                    switch (c) {
                        case ':':
                            // A colon in the first column marks the whole line with id 5 and ends
                            // the scan. A colon elsewhere is plain text.
                            if (i == offset) {
                                addToken(line.count, (byte) 5);
                                lastOffset = length;
                                break loop;
                            }
                            break;
                        case ' ':
                        case '\t':
                            // Only the first word is looked up. Once lastOffset moves past the
                            // line start, later blanks are ignored. For "copy a b", "copy" becomes
                            // a 4-character token.
                            if (lastOffset == offset) {
                                if (isKeyword(line, lastOffset, i - lastOffset)) {
                                    addToken(i - lastOffset, (byte) 6);
                                } else {
                                    addToken(i - lastOffset, (byte) 0);
                                }
                                lastOffset = i;
                            }
                            break;
                        case '%':
                            // Text before the '%' is flushed with the current id. If more than 3
                            // characters remain from the '%' and the one two places on is not a
                            // blank, quote, '=', '>' or '<', a variable runs to the next '%'.
                            // Otherwise a fixed two-character token follows. "%PATH%" takes the
                            // first path and "%1 " the second.
                            addToken(i - lastOffset, token);
                            lastOffset = i;
                            if ((length - i > 3) && (" \t\"=><".indexOf(array[i + 2]) < 0)) {
                                token = 7;
                            } else {
                                int n = Math.min(2, length - i);
                                addToken(n, (byte) 7);
                                i += n;
                                lastOffset = i;
                            }
                            break;
                        default:
                    } // end switch (c)
                    break;
                case 6:
                case 7:
                    // Inside a variable only the next '%' matters. It ends the token and returns
                    // to state 0, so "%PATH%" is one 6-character token.
                    if (c == '%') {
                        addToken(i1 - lastOffset, token);
                        token = 0;
                        lastOffset = i1;
                    }
                    break;
                default:
                    // Only states 0, 6 and 7 are handled, and any other incoming token throws.
                    throw new InternalError("Invalid state: " + token);
            }
        } // end for (i)

        // Marks the tail after the last token. An unfinished variable gets id 10, and a line with
        // no blank, such as "cls", is looked up whole in the keyword map.
        if (lastOffset != length) {
            if (token != 0) {
                token = 10;
            } else if (lastOffset == offset) {
                if (isKeyword(line, offset, length - offset)) {
                    token = 6;
                } else {
                    token = 0;
                }
            }

            addToken(length - lastOffset, token);
        }

        // Always 0, so no state carries into the next line.
        return 0;
    }
} // end class BatchFileTokenMarker
