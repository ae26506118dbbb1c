/*
 * Splits VBScript-style text one line at a time into token runs for the jEdit syntax package:
 * apostrophe comments, double-quoted literals, leading labels ending in ':', and words found in a
 * keyword table. markTokensImpl walks the characters with two cursors, lastOffset (the start of
 * text not yet emitted) and lastKeyword (the start of the current word). It calls doKeyword at
 * each delimiter so that a pending word is emitted if the table knows it. The returned token
 * carries any open state into the next line's call.
 */
package com.allelia.jscheduler.ui.dialogs.editor.syntax;

import org.syntax.jedit.*;
import org.syntax.jedit.tokenmarker.*;

import javax.swing.text.Segment;

public class VBScriptTokenMarker extends TokenMarker {
    /**
     * Word table consulted by doKeyword; the no-argument constructor uses the shared table from
     * getKeywords.
     */
    private KeywordMap keywords;
    /**
     * Offset in line.array where the next emitted token begins; everything before it has already
     * been passed to addToken.
     */
    private int lastOffset;
    /**
     * Offset in line.array where the word being collected begins; it moves to one past each
     * delimiter.
     */
    private int lastKeyword;

    /**
     * Lazily built table shared by every marker created with the no-argument constructor.
     */
    private static KeywordMap vbKeywords;

    public VBScriptTokenMarker() {
        this(getKeywords());
    }

    public VBScriptTokenMarker(KeywordMap keywords) {
        this.keywords = keywords;
    }

    /**
     * Tokens are emitted in order by length, so lastOffset must advance by exactly what each
     * addToken call covers, or later runs shift.
     */
    @Override
    public byte markTokensImpl(byte token, Segment line, int lineIndex) {
        char[] array = line.array;
        int offset = line.offset;
        lastOffset = offset;
        lastKeyword = offset;
        boolean backslash = false;
        int lim = offset + line.count;

        loop:
        for (int i = offset; i < lim; i++) {
            int i1 = i + 1;
            char c = array[i];
            switch (token) {
                case Token.NULL:
                    switch (c) {
                        case ':':
                            // A colon ends a label only if no delimiter has appeared earlier on
                            // the line, that is, while lastKeyword is still at the line start. In
                            // that case the text from lastOffset through the colon becomes one
                            // LABEL token; for example, "Start:" gives a LABEL of length 6.
                            // Otherwise the colon is just a delimiter.
                            if (lastKeyword == offset) {
                                if (doKeyword(line, i, c)) break;
                                backslash = false;
                                addToken(i1 - lastOffset, Token.LABEL);
                                lastOffset = lastKeyword = i1;
                                break;
                            }
                            doKeyword(line, i, c);
                            break;
                        case '\'':
                            // An apostrophe flushes any pending word and emits the text before it
                            // under the current token. It then marks the rest of the line as
                            // COMMENT1 and stops scanning, because nothing after it can change.
                            if (backslash == false) {
                                doKeyword(line, i, c);
                                backslash = true;
                                addToken(i - lastOffset, token);
                                addToken(lim - i, Token.COMMENT1);
                                lastOffset = lastKeyword = lim;
                                break loop;
                            }
                            break;
                        case '"':
                            // The opening quote starts a LITERAL1 run that includes the quote
                            // itself, since lastOffset is set to i rather than i + 1.
                            doKeyword(line, i, c);
                            token = Token.LITERAL1;
                            addToken(i - lastOffset, Token.NULL);
                            lastOffset = lastKeyword = i;
                            break;
                        default:
                            backslash = false;
                            // Only characters other than letters, digits and '_' end a word, so a
                            // name like my_var is looked up whole.
                            if (!Character.isLetterOrDigit(c) && c != '_')
                                doKeyword(line, i, c);
                            break;
                    }
                    break;
                case Token.COMMENT1:
                case Token.COMMENT2:
                    backslash = false;
                    break;
                // A closing quote emits the literal through the quote and returns to plain text.
                case Token.LITERAL1:
                    if (backslash) backslash = false;
                    else if (c == '"') {
                        addToken(i1 - lastOffset, token);
                        token = Token.NULL;
                        lastOffset = lastKeyword = i1;
                    }
                    break;
                // LITERAL2 closes on an apostrophe, and its run is emitted as LITERAL1.
                case Token.LITERAL2:
                    if (backslash) backslash = false;
                    else if (c == '\'') {
                        addToken(i1 - lastOffset, Token.LITERAL1);
                        token = Token.NULL;
                        lastOffset = lastKeyword = i1;
                    }
                    break;
                default:
                    // Any other incoming state is rejected, so the previous line must hand back
                    // one of the states handled above.
                    throw new InternalError("Invalid state: " + token);
            }
        }
        // Looks up a word that runs to the end of the line, using lim as its delimiter.
        if (token == Token.NULL)
            doKeyword(line, lim, '\0');
        // An unterminated literal is marked INVALID and the next line starts as plain text, so a
        // missing quote does not colour the lines after it.
        switch (token) {
            case Token.LITERAL1:
            case Token.LITERAL2:
                addToken(lim - lastOffset, Token.INVALID);
                token = Token.NULL;
                break;
            case Token.KEYWORD2:
                addToken(lim - lastOffset, token);
                if (backslash == false) token = Token.NULL;
                // fall through
            default:
                // Emits whatever remains between lastOffset and the end of the line under the
                // current state.
                addToken(lim - lastOffset, token);
                break;
        }
        // The returned state is the token the next line's call receives.
        return token;
    }

    /**
     * Builds the table on the first call. KeywordMap(true) makes lookups ignore case, so DIM and
     * Dim both match dim. KEYWORD1 holds statement words, KEYWORD2 object and class names,
     * KEYWORD3 collection names, and LITERAL2 constant values.
     */
    public static KeywordMap getKeywords() {
        if (vbKeywords == null) {
            vbKeywords = new KeywordMap(true);
            vbKeywords.add("'", Token.COMMENT1);
            vbKeywords.add("rem", Token.COMMENT1);
            vbKeywords.add("function", Token.KEYWORD1);
            vbKeywords.add("dim", Token.KEYWORD1);
            vbKeywords.add("sub", Token.KEYWORD1);
            vbKeywords.add("exit", Token.KEYWORD1);
            vbKeywords.add("else", Token.KEYWORD1);
            vbKeywords.add("for", Token.KEYWORD1);
            vbKeywords.add("if", Token.KEYWORD1);
            vbKeywords.add("then", Token.KEYWORD1);
            vbKeywords.add("not", Token.KEYWORD1);
            vbKeywords.add("and", Token.KEYWORD1);
            vbKeywords.add("or", Token.KEYWORD1);
            vbKeywords.add("in", Token.KEYWORD1);
            vbKeywords.add("on", Token.KEYWORD1);
            vbKeywords.add("is", Token.KEYWORD1);
            vbKeywords.add("return", Token.KEYWORD1);
            vbKeywords.add("while", Token.KEYWORD1);
            vbKeywords.add("with", Token.KEYWORD1);
            vbKeywords.add("new", Token.KEYWORD1);
            vbKeywords.add("case", Token.KEYWORD1);
            vbKeywords.add("continue", Token.KEYWORD1);
            vbKeywords.add("call", Token.KEYWORD1);
            vbKeywords.add("const", Token.KEYWORD1);
            vbKeywords.add("do", Token.KEYWORD1);
            vbKeywords.add("loop", Token.KEYWORD1);
            vbKeywords.add("wend", Token.KEYWORD1);
            vbKeywords.add("next", Token.KEYWORD1);
            vbKeywords.add("error", Token.KEYWORD1);
            vbKeywords.add("goto", Token.KEYWORD1);
            vbKeywords.add("resume", Token.KEYWORD1);
            vbKeywords.add("option", Token.KEYWORD1);
            vbKeywords.add("explicit", Token.KEYWORD1);
            vbKeywords.add("redim", Token.KEYWORD1);
            vbKeywords.add("select", Token.KEYWORD1);
            vbKeywords.add("end", Token.KEYWORD1);
            vbKeywords.add("set", Token.KEYWORD1);
            vbKeywords.add("CreateObject", Token.KEYWORD2);
            vbKeywords.add("null", Token.LITERAL2);
            vbKeywords.add("nothing", Token.LITERAL2);
            vbKeywords.add("empty", Token.LITERAL2);
            vbKeywords.add("true", Token.LITERAL2);
            vbKeywords.add("false", Token.LITERAL2);

            vbKeywords.add("Process", Token.KEYWORD2);
            vbKeywords.add("Match", Token.KEYWORD2);
            vbKeywords.add("RegEx", Token.KEYWORD2);
            vbKeywords.add("Err", Token.KEYWORD2);
            vbKeywords.add("File", Token.KEYWORD2);
            vbKeywords.add("Drive", Token.KEYWORD2);
            vbKeywords.add("Folder", Token.KEYWORD2);
            vbKeywords.add("FTP", Token.KEYWORD2);
            vbKeywords.add("Mail", Token.KEYWORD2);
            vbKeywords.add("Scheduler", Token.KEYWORD2);
            vbKeywords.add("Scripting.FileSystemObject", Token.KEYWORD2);
            vbKeywords.add("Scripting.Dictionary", Token.KEYWORD2);
            vbKeywords.add("Files", Token.KEYWORD3);
            vbKeywords.add("Matches", Token.KEYWORD3);
            vbKeywords.add("Drives", Token.KEYWORD3);
            vbKeywords.add("Folders", Token.KEYWORD3);
        }
        return vbKeywords;
    }

    /**
     * Looks up the word from lastKeyword up to i. If the word is known, it first emits any plain
     * text between lastOffset and the word as NULL, then the word under its id. For example, with
     * line.offset 0 and "dim x", at the space (i = 3, lastKeyword = 0) "dim" is found, a KEYWORD1
     * token of length 3 is added, lastOffset becomes 3 and lastKeyword becomes 4.
     */
    private boolean doKeyword(Segment line, int i, char c) {
        int i1 = i + 1;
        int len = i - lastKeyword;
        byte id = keywords.lookup(line, lastKeyword, len);
        if (id != Token.NULL) {
            if (lastKeyword != lastOffset)
                addToken(lastKeyword - lastOffset, Token.NULL);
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
