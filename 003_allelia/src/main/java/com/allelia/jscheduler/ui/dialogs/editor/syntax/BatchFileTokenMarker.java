/*
 * Marks one line of a DOS batch script at a time for a jEdit-style text area. A line starting with
 * "rem" becomes a comment, one starting with "echo" becomes KEYWORD3 and one starting with ':'
 * becomes a label. Any other line is scanned: its first word is checked against the shared keyword
 * map built lazily by getKeywords, and %...% variables and short % references are marked KEYWORD2.
 * Token state never carries to the next line, because every return is Token.NULL and
 * supportsMultilineTokens reports false.
 */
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
        // getKeywords is static, so it can build the map before the superclass constructor runs.
        super(false, getKeywords());
    }

    /**
     * Looks up the range from start to start + length in the batch map; any hit counts, since
     * every entry is KEYWORD1.
     */
    protected boolean isKeyword(Segment line, int start, int length) {
        return batchFileKeywords.lookup(line, start, length) != Token.NULL;
    }

    @Override
    public boolean supportsMultilineTokens() {
        return false;
    }

    /**
     * Built on the first getKeywords call and then shared by all instances.
     */
    private static KeywordMap batchFileKeywords;

    /**
     * Gets the keyword map.
     *
     * @return the keyword map.
     */
    public static KeywordMap getKeywords() {
        if (batchFileKeywords == null) {
            batchFileKeywords = new KeywordMap(false);
            // Both "@echo" and "echo" are listed because the first-word lookup takes the word
            // together with a leading '@'.
            batchFileKeywords.add("@echo", Token.KEYWORD1);
            batchFileKeywords.add("assoc", Token.KEYWORD1);
            batchFileKeywords.add("at", Token.KEYWORD1);
            batchFileKeywords.add("attrib", Token.KEYWORD1);
            batchFileKeywords.add("break", Token.KEYWORD1);
            batchFileKeywords.add("cacls", Token.KEYWORD1);
            batchFileKeywords.add("call", Token.KEYWORD1);
            batchFileKeywords.add("cd", Token.KEYWORD1);
            batchFileKeywords.add("chcp", Token.KEYWORD1);
            batchFileKeywords.add("chdir", Token.KEYWORD1);
            batchFileKeywords.add("chkdsk", Token.KEYWORD1);
            batchFileKeywords.add("chkntfs", Token.KEYWORD1);
            batchFileKeywords.add("cls", Token.KEYWORD1);
            batchFileKeywords.add("cmd", Token.KEYWORD1);
            batchFileKeywords.add("color", Token.KEYWORD1);
            batchFileKeywords.add("comp", Token.KEYWORD1);
            batchFileKeywords.add("compact", Token.KEYWORD1);
            batchFileKeywords.add("convert", Token.KEYWORD1);
            batchFileKeywords.add("copy", Token.KEYWORD1);
            batchFileKeywords.add("date", Token.KEYWORD1);
            batchFileKeywords.add("del", Token.KEYWORD1);
            batchFileKeywords.add("dir", Token.KEYWORD1);
            batchFileKeywords.add("diskcomp", Token.KEYWORD1);
            batchFileKeywords.add("diskcopy", Token.KEYWORD1);
            batchFileKeywords.add("doskey", Token.KEYWORD1);
            batchFileKeywords.add("echo", Token.KEYWORD1);
            batchFileKeywords.add("endlocal", Token.KEYWORD1);
            batchFileKeywords.add("erase", Token.KEYWORD1);
            batchFileKeywords.add("exit", Token.KEYWORD1);
            batchFileKeywords.add("exist", Token.KEYWORD1);
            batchFileKeywords.add("fc", Token.KEYWORD1);
            batchFileKeywords.add("find", Token.KEYWORD1);
            batchFileKeywords.add("findstr", Token.KEYWORD1);
            batchFileKeywords.add("for", Token.KEYWORD1);
            batchFileKeywords.add("format", Token.KEYWORD1);
            batchFileKeywords.add("ftype", Token.KEYWORD1);
            batchFileKeywords.add("goto", Token.KEYWORD1);
            batchFileKeywords.add("graftabl", Token.KEYWORD1);
            batchFileKeywords.add("help", Token.KEYWORD1);
            batchFileKeywords.add("if", Token.KEYWORD1);
            batchFileKeywords.add("label", Token.KEYWORD1);
            batchFileKeywords.add("md", Token.KEYWORD1);
            batchFileKeywords.add("mkdir", Token.KEYWORD1);
            batchFileKeywords.add("mode", Token.KEYWORD1);
            batchFileKeywords.add("more", Token.KEYWORD1);
            batchFileKeywords.add("move", Token.KEYWORD1);
            batchFileKeywords.add("not", Token.KEYWORD1);
            batchFileKeywords.add("off", Token.KEYWORD1);
            batchFileKeywords.add("on", Token.KEYWORD1);
            batchFileKeywords.add("path", Token.KEYWORD1);
            batchFileKeywords.add("pause", Token.KEYWORD1);
            batchFileKeywords.add("popd", Token.KEYWORD1);
            batchFileKeywords.add("print", Token.KEYWORD1);
            batchFileKeywords.add("prompt", Token.KEYWORD1);
            batchFileKeywords.add("pushd", Token.KEYWORD1);
            batchFileKeywords.add("rd", Token.KEYWORD1);
            batchFileKeywords.add("recover", Token.KEYWORD1);
            batchFileKeywords.add("rem", Token.KEYWORD1);
            batchFileKeywords.add("ren", Token.KEYWORD1);
            batchFileKeywords.add("rename", Token.KEYWORD1);
            batchFileKeywords.add("replace", Token.KEYWORD1);
            batchFileKeywords.add("rmdir", Token.KEYWORD1);
            batchFileKeywords.add("set", Token.KEYWORD1);
            batchFileKeywords.add("setlocal", Token.KEYWORD1);
            batchFileKeywords.add("shift", Token.KEYWORD1);
            batchFileKeywords.add("sort", Token.KEYWORD1);
            batchFileKeywords.add("start", Token.KEYWORD1);
            batchFileKeywords.add("subst", Token.KEYWORD1);
            batchFileKeywords.add("time", Token.KEYWORD1);
            batchFileKeywords.add("title", Token.KEYWORD1);
            batchFileKeywords.add("tree", Token.KEYWORD1);
            batchFileKeywords.add("type", Token.KEYWORD1);
            batchFileKeywords.add("ver", Token.KEYWORD1);
            batchFileKeywords.add("verify", Token.KEYWORD1);
            batchFileKeywords.add("vol", Token.KEYWORD1);
            batchFileKeywords.add("xcopy", Token.KEYWORD1);
        }
        return batchFileKeywords;
    }

    @Override
    public byte markTokensImpl(byte token, Segment line, int lineIndex) {
        // array holds the line text beginning at offset. length is the absolute end index, not a
        // count, and lastOffset marks the start of text not yet passed to addToken.
        char[] array = line.array;
        int offset = line.offset;
        int lastOffset = offset;
        int length = line.count + offset;

        // lines starting with "rem" or "echo" are marked as a whole
        if (SyntaxUtilities.regionMatches(true, line, offset, "rem")) {
            // The prefix check ignores case and does not test for a word boundary, so any line
            // starting with "rem", such as "remark", is a comment; a leading blank prevents the
            // match.
            addToken(line.count, Token.COMMENT1);
            return Token.NULL;
        } else if (SyntaxUtilities.regionMatches(true, line, offset, "echo")) {
            // An echo line is coloured as a whole, so % variables inside it are not marked
            // separately; "@echo" does not take this path.
            addToken(line.count, Token.KEYWORD3);
            return Token.NULL;
        }

    loop:
        for (int i = offset; i < length; i++) {
            // i1 is the exclusive end used when a variable's closing '%' is included in its token.
            int i1 = (i + 1);

            char c = array[i];
            switch (token) {
                case Token.NULL:
                    switch (c) {
                        case ':':
                            // A colon counts only as the first character. The whole line becomes a
                            // label, and setting lastOffset to length skips the final flush.
                            if (i == offset) {
                                addToken(line.count, Token.LABEL);
                                lastOffset = length;
                                break loop;
                            }
                            break;
                        case ' ':
                        case '\t':
                            // Only the first blank triggers a lookup, and only if nothing was
                            // emitted before it. The word before the blank becomes KEYWORD1 or
                            // plain, and the blank starts the remaining text, so "@echo off" marks
                            // "@echo" and leaves " off" plain.
                            if (lastOffset == offset) {
                                if (isKeyword(line, lastOffset, i - lastOffset)) {
                                    addToken(i - lastOffset, Token.KEYWORD1);
                                } else {
                                    addToken(i - lastOffset, Token.NULL);
                                }
                                lastOffset = i;
                            }
                            break;
                        case '%':
                            // Pending text is flushed with the current token, NULL here. This also
                            // moves lastOffset, so a first word that runs straight into '%' is
                            // never looked up.
                            addToken(i - lastOffset, token);
                            lastOffset = i;
                            // More than three characters from the '%' and a non-delimiter two
                            // places on means a named variable, and KEYWORD2 state runs to the
                            // closing '%'. For "%PATH%", 'A' sits at i+2, so all six characters
                            // become KEYWORD2.
                            if ((length - i > 3) && (" \t\"=><".indexOf(array[i + 2]) < 0)) {
                                token = Token.KEYWORD2;
                            } else {
                                // Otherwise at most two characters are marked, as with "%1" before
                                // a blank, and i jumps past them. The loop's i++ then also steps
                                // over the next character without examining it, though lastOffset
                                // still includes it in the following token.
                                int n = Math.min(2, length - i);
                                addToken(n, Token.KEYWORD2);
                                i += n;
                                lastOffset = i;
                            }
                            break;
                        default:
                    } // end switch (c)
                    break;
                case Token.KEYWORD1:
                case Token.KEYWORD2:
                    // Inside a variable only '%' matters. It closes the token, itself included,
                    // and returns to the NULL state.
                    if (c == '%') {
                        addToken(i1 - lastOffset, token);
                        token = Token.NULL;
                        lastOffset = i1;
                    }
                    break;
                default:
                    // Any incoming state other than NULL, KEYWORD1 or KEYWORD2 is rejected.
                    throw new InternalError("Invalid state: " + token);
            }
        } // end for (i)

        // For text left after the loop, an unclosed variable is marked INVALID. A line with no
        // blank or '%' is looked up whole as a keyword, so a line "cls" becomes KEYWORD1; anything
        // else stays plain.
        if (lastOffset != length) {
            if (token != Token.NULL) {
                token = Token.INVALID;
            } else if (lastOffset == offset) {
                if (isKeyword(line, offset, length - offset)) {
                    token = Token.KEYWORD1;
                } else {
                    token = Token.NULL;
                }
            }

            addToken(length - lastOffset, token);
        }

        return Token.NULL;
    }
} // end class BatchFileTokenMarker
