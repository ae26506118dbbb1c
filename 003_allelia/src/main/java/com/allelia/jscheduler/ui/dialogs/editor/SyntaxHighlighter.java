/*
 * Splits one line of text into typed spans for highlighting and prepares the styles those spans
 * could be drawn with. Single-character tests (letters, digits, operator-like characters, the
 * quote, whitespace) drive Tokenizer, a state machine in which exactly one r-flag is true at a
 * time. Each state helper records where a run begins in the shared start field, and some helpers
 * append a Token running from start to the current pos when the run ends. tokenize returns these
 * Token objects, each an index range into the input with one of the type constants. Every
 * StyleGroup style resolves to the base style built in the constructor, so attributes a group
 * leaves unset fall back to black, 12-point text.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;

import org.w3c.dom.Document;

/**
 * It analyzes text in the document and set appropriate attributes to it
 */
public class SyntaxHighlighter {

    // Parent style shared by all style groups
    private Style baseStyle;

    /**
     * Set of characters forming number besides numbers itself
     */
    private final static char[] DigitFriendlySet = {'>', '<', '=', '+', '-', '*', '/',
        '(', ')', '[', ']', '&', '%', '$', '#'};

    /**
     * Characters preceding comments (from comment till the end of line)
     */
    public static String commentLinePrefix = "--";

    /**
     * Class constructor
     */
    public SyntaxHighlighter(Document doc) {
        /**
         * Create attributes
         */
        StyleContext sc = new StyleContext();
        // The style comes from a private StyleContext and has no parent of its own; every
        // StyleGroup style resolves to it.
        baseStyle = sc.new NamedStyle();
        StyleConstants.setForeground(baseStyle, Color.black);
        StyleConstants.setFontSize(baseStyle, 12);
    }

    /*------------------------------------------------------------------------*/
    public static boolean isNumber(final char ch) {
        // Uses Character.isDigit, so non-ASCII Unicode digits also start or extend a number run.
        return (Character.isDigit(ch));
    }	// end isNumber()
    /*------------------------------------------------------------------------*/
    public static boolean isKeyword(final char ch) {
        // Any Unicode letter counts, and a keyword run holds letters only: a digit or an
        // underscore ends it.
        return (Character.isLetter(ch));
    }	// end isKeyword()
    /*------------------------------------------------------------------------*/
    public static boolean isSpace(final char ch) {
        // Besides blank, newline and tab, any character accepted by
        // Character.isIdentifierIgnorable counts as space (most other control characters and
        // format characters). Carriage return, vertical tab and form feed are not among them, so
        // they lead to the garbage state.
        return (Character.isIdentifierIgnorable(ch) || (ch == ' ') || (ch == '\n') || (ch == '\t'));
    }	// end isSpace()
    /*------------------------------------------------------------------------*/
    public static boolean isStringSeparator(final char ch) {
        // Only the single quote delimits strings; a double quote is treated as garbage.
        return (ch == '\'');
    }	// end isStringSeparator()
    /*------------------------------------------------------------------------*/
    public static boolean isNumberFriendly(final char ch) {
        // Linear scan of the fifteen-character set that returns true on the first equal entry.
        for (int i = 0; i < DigitFriendlySet.length; i++) {
            if (DigitFriendlySet[i] == ch) {
                return (true);
            } // end if
        } // end for
        return (false);
    }	// end isNumberFriendly()
    /*----------------------------------------------------------------------------*/
    /*----------------------------------------------------------------------------*/
    public static final int COMMENT = 0;
    /**
     * Values stored in Token.type by tokenize and the Tokenizer state helpers.
     */
    public static final int NUMBER = 1;
    public static final int STRING = 2;
    /**
     * Given to a string whose closing quote is not reached before the scan stops.
     */
    public static final int STRING_NOT_COMPLETE = 3;
    public static final int KEYWORD = 4;
    public static final int SPACES = 5;

    /*------------------------------------------------------------------------*/
    public class Tokenizer {

        /**
         * Scanner state flags. Exactly one is true between characters, starting with rSpaces, and
         * it decides which branch handles the next character.
         */
        private boolean rNumber = false;
        private boolean rNumberFriendly = false;
        private boolean rKeyword = false;
        private boolean rString = false;
        private boolean rGarbage = false;
        private boolean rSpaces = true;
        /**
         * tokenList yaratishda ishlatamiz
         */
        private int pos;
        /**
         * Index where the current run began. Every state's entry helper overwrites it, and the
         * exit helpers use it as the start of a token.
         */
        private int start;
        /**
         * The character at pos, kept in a field because rNumber(false) and rKeyword(false) inspect
         * it to decide whether the finished run becomes a token.
         */
        private char charPos;
        /**
         * Output of the current tokenize call. init replaces it with a new list, so a list
         * returned earlier is not changed by a later call.
         */
        private ArrayList tokenList;

        /*------------------------------------------------------------------------*/
        private void init() {
            // Resets to the space state so each tokenize call starts fresh; pos is set by the
            // scanning loop itself.
            rNumber = false;
            rNumberFriendly = false;
            rKeyword = false;
            rString = false;
            rGarbage = false;
            rSpaces = true;

            tokenList = new ArrayList(20);
            start = 0;
        } // end init()
        /*------------------------------------------------------------------------*/

        public ArrayList tokenize(String str) {
            init();
            int length = str.length();
            // The first "--" anywhere in the string starts the comment, even inside quotes.
            int indexCommentLine = str.indexOf(commentLinePrefix);
            if (indexCommentLine != -1) {
                // Added before any other token, so when a comment exists the returned list is not
                // in position order.
                tokenList.add(new Token(COMMENT, indexCommentLine, length));
                // The scan stops at the comment, and any run still open at the end is closed at
                // this index.
                length = indexCommentLine;
            }
            for (pos = 0; pos < length; pos++) {
                charPos = str.charAt(pos);

                // From the space state, the first non-space character picks the next state in this
                // priority: letter, digit, operator-like character, quote, anything else. Leaving
                // the space state never emits a token.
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
                    } // end if
                } // end if
                else if (rGarbage) {
                    // Garbage lasts through letters, digits and other characters. It ends only at
                    // a space, a quote or an operator-like character, and it never produces a
                    // token.
                    if (isSpace(charPos)) {
                        rGarbage(false);
                        rSpaces(true);
                    } else if (isStringSeparator(charPos)) {
                        rGarbage(false);
                        rString(true);
                    } else if (isNumberFriendly(charPos)) {
                        rGarbage(false);
                        rNumberFriendly(true);
                    }
                } // end if
                else if (rNumber) {
                    // A number ends at the first non-digit. rNumber(false) emits it only if that
                    // character is operator-like or a space, so in "12ab" the digits get no token
                    // and the letters become garbage.
                    if (!isNumber(charPos)) {
                        rNumber(false);
                        if (isNumberFriendly(charPos)) {
                            rNumberFriendly(true);
                        } else if (isKeyword(charPos)) {
                            rGarbage(true);
                        } else if (isSpace(charPos)) {
                            rSpaces(true);
                        } else if (isStringSeparator(charPos)) {
                            rString(true);
                        } else {
                            rGarbage(true);
                        }
                    } // end if
                } // stop rNumber
                else if (rNumberFriendly) {
                    // Operator-like runs never become tokens. A digit right after one starts a
                    // number, so in "-5" only "5" is marked, as the range 1 to 2.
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
                    } // end if
                } // end if
                else if (rKeyword) {
                    // A letter run is emitted as KEYWORD only when a space or an operator-like
                    // character ends it; when a digit, a quote or any other character ends it, the
                    // run gets no token.
                    if (!isKeyword(charPos)) {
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
                    } // end if
                } // end if
                else if (rString) {
                    // Everything up to the next single quote belongs to the string, spaces
                    // included. The closing quote switches to garbage starting at that quote, so
                    // letters glued after it are garbage too.
                    if (isStringSeparator(charPos)) {
                        rString(false);
                        rGarbage(true);
                    } // end if
                } // end if

            } // end for
            // Open number, string and keyword runs are closed at length; open garbage, space and
            // operator-like runs add nothing. For "ab 12'x'", the space gives KEYWORD [0,2], "12"
            // is dropped when the quote follows it, and the closing quote gives STRING [5,8].
            if (rNumber) {
                tokenList.add(new Token(NUMBER, start, length));
            }
            if (rString) {
                tokenList.add(new Token(STRING_NOT_COMPLETE, start, length));
            }
            if (rKeyword) {
                tokenList.add(new Token(KEYWORD, start, length));
            }



            return (tokenList);
        }

        /*------------------------------------------------------------------------*/
        /*------------------------------------------------------------------------*/
        /*------------------------------------------------------------------------*/
        private void rNumber(boolean enter) {
            // Entering records the start. Leaving emits NUMBER from start up to but not including
            // pos, which holds the character that ended the run.
            if (enter) {
                start = pos;
            } // end if
            else {
                if (isNumberFriendly(charPos) || isSpace(charPos)) {
                    tokenList.add(new Token(NUMBER, start, pos));
                } // end if
            } // end else
            rNumber = enter;
        } // end rNumber stage
        /*------------------------------------------------------------------------*/
        private void rNumberFriendly(boolean enter) {
            // Only the start is recorded; this run never produces a token.
            if (enter) {
                start = pos;
            }

            rNumberFriendly = enter;

        } // end rNumberFriendly stage
        /*------------------------------------------------------------------------*/
        private void rKeyword(boolean enter) {
            if (enter) {
                start = pos;
            } // end if
            else {
                // Same rule as for numbers: the letters become a token only when ended by an
                // operator-like character or a space.
                if (isNumberFriendly(charPos) || isSpace(charPos)) {
                    tokenList.add(new Token(KEYWORD, start, pos));
                } // end if
            } // end else
            rKeyword = enter;
        } // end rKeyword stage
        /*------------------------------------------------------------------------*/
        private void rString(boolean enter) {
            if (enter) {
                start = pos;
            } // end if
            else {

                // The end is pos + 1 so the token covers both quotes: "'ab'" starting at 0 gives
                // [0,4].
                tokenList.add(new Token(STRING, start, pos + 1));

            } // end else
            rString = enter;
        } // end rString stage
        /*------------------------------------------------------------------------*/
        private void rSpaces(boolean enter) {
            if (enter) {
                start = pos;
            } // end if
            rSpaces = enter;
        } // end rSpaces stage
        /*----------------------------------------------------------------------------*/
        private void rGarbage(boolean enter) {
            if (enter) {
                start = pos;
            } // end if
            rGarbage = enter;
        } // end rGarbage stage
        /*------------------------------------------------------------------------*/
    } // end class Tokenizer
    /*------------------------------------------------------------------------*/

    public class Token {

        /**
         * Type code from the constants above. start is inclusive and end exclusive, so length() is
         * end minus start.
         */
        public int type;
        public int start = -1;
        public int end = -1;

        public Token(int type, int start, int end) {
            this.start = start;
            this.end = end;
            this.type = type;
        }

        public int length() {
            return (end - start);
        }

        @Override
        public String toString() {
            // Prints only the range, not the type.
            return ("[ " + start + "," + end + " ]");
        }
    } // end class Token
    /*----------------------------------------------------------------------------*/
    /**
     * Class encapsulating basic style
     */
    /*----------------------------------------------------------------------------*/

    public class StyleGroup {

        public String name;
        public StyleContext.NamedStyle style;

        StyleGroup(final String name) {
            this.name = name;
            // Each group gets its own NamedStyle from a fresh StyleContext and resolves to
            // baseStyle, so attributes not set on the group come from the base style.
            StyleContext sc = new StyleContext();
            style = sc.new NamedStyle();
            style.setResolveParent(baseStyle);

        } // end constructor
    } // end class StyleGroup
    /*----------------------------------------------------------------------------*/
    /**
     * Below are possible styles
     */
    public StyleGroup defaultStyleGroup;
    public StyleGroup stringsStyleGroup;
    public StyleGroup numbersStyleGroup;
    public StyleGroup commentsStyleGroup;
    public StyleGroup stringsNotCompleteStyleGroup;
}
