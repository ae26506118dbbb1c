/*
 * Builds a line-based model of VBScript source for Rhino's DebuggableScript interface. The
 * top-level constructor parses the text, and each Sub or Function block it finds becomes a child
 * VBScript with its own line range and executable lines. Parsing lowercases the text, normalizes
 * whitespace, blanks out lines holding no statement, joins continuation lines, then carves out the
 * blocks; the lines that remain form the top script's executable lines. Line numbers are 0-based
 * indices into the normalized text. Parameter and variable queries report nothing, so the debugger
 * sees only names, the source name and lines.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import java.util.ArrayList;

import org.mozilla.javascript.debug.DebuggableScript;

final class VBScript implements DebuggableScript
{
    static final int TYPE_SUB = 0;

    static final int TYPE_FUNCTION = 1;

    static final int TYPE_TOP_LEVEL = 2;

    /**
     * True only for the script built from full source text; isFunction is its negation.
     */
    boolean topLevel;

    /**
     * One of TYPE_SUB, TYPE_FUNCTION or TYPE_TOP_LEVEL.
     */
    int itsFunctionType;

    VBScript parent;

    int languageVersion;

    String itsName;

    String itsSourceFile;

    String[] argNames;

    int itsMaxVars;

    int itsMaxLocals;

    int itsMaxStack;

    static final int INITIAL_MAX_ICODE_LENGTH = 1 << 10;

    static final int INITIAL_STRINGTABLE_SIZE = 64;

    static final int INITIAL_NUMBERTABLE_SIZE = 64;

    private ArrayList functions;

    /**
     * Ascending 0-based indices of the executable lines; stays null when the top-level constructor
     * gets null text.
     */
    int[] lineNumbers;

    public VBScript(String fileName, String text)
    {
        // The list must exist before parseScript runs, since parsing adds each block found to it.
        functions = new ArrayList();
        this.parent = null;
        this.itsName = null;
        this.itsSourceFile = "";
        this.topLevel = true;
        this.itsFunctionType = TYPE_TOP_LEVEL;
        this.itsSourceFile = fileName;
        this.itsName = "";
        parseScript(text);
    }

    /**
     * Builds a block found by parseScript; it is not parsed itself, so it has no child blocks, and
     * its lines are given by the caller.
     */
    public VBScript(VBScript parent, int itsFunctionType, String itsSourceFile,
                    String itsName, int firstLinePC, int lastLinePC, int[] lineNumbers)
    {
        functions = new ArrayList();
        this.parent = null;
        this.itsName = null;
        this.itsSourceFile = "";
        this.topLevel = false;

        this.parent = parent;
        this.itsSourceFile = itsSourceFile;
        this.itsName = itsName;
        this.itsFunctionType = itsFunctionType;
        this.firstLinePC = firstLinePC;
        this.lastLinePC = lastLinePC;
        this.lineNumbers = lineNumbers;
    }

    public boolean isTopLevel()
    {
        return topLevel;
    }

    public boolean isFunction()
    {
        return !isTopLevel();
    }

    public String getFunctionName()
    {
        return itsName;
    }

    /**
     * Always 0, as are the variable counts below, since no names are extracted from the source.
     */
    public int getParamCount()
    {
        return 0;
    }


    public int getParamAndVarCount()
    {
        return 0;
    }


    public String getParamOrVarName(int index)
    {
        return null;
    }

    public String getSourceName()
    {
        return itsSourceFile;
    }

    public boolean isGeneratedScript()
    {
        return false;
    }

    public int[] getLineNumbers()
    {
        return lineNumbers;
    }

    public int getFunctionCount()
    {
        return functions.size();
    }

    /**
     * Blocks are indexed in the order they appear in the source, top to bottom.
     */
    public DebuggableScript getFunction(int index)
    {
        return (VBScript) functions.get(index);
    }

    public DebuggableScript getParent()
    {
        return parent;
    }


    // first and last source line covered by this script
    int firstLinePC;
    int lastLinePC;

    Object[] literalIds;

    private boolean isLineNumberUsed(int i)
    {
        int c = getFunctionCount();
        VBScript s;
        for (int j = 0; j < c; j++)
        {
            s = (VBScript) getFunction(j);
            if (s.firstLinePC <= i && i <= s.lastLinePC)
            {
                return true;
            }
        }
        return false;
    }

    private void parseScript(String text)
    {
        // With null text no lines or blocks are set up.
        if (text == null)
        {
            return;
        }

        // The leading newline keeps index 0 from ever holding a double space, so the indexOf check
        // below can test for greater than 0; substring(1) removes it again.
        String tmp = "\n" + text.replaceAll("\r", "").replaceAll("\t", " ");

        // Lowercasing makes every keyword test below case-insensitive.
        tmp = tmp.toLowerCase();

        if (!tmp.endsWith("\n"))
        {
            tmp = tmp + "\n";
        }

        // Each pass halves runs of spaces, e.g. five spaces become three, then two, then one.
        while (tmp.indexOf("  ") > 0)
        {
            tmp = tmp.replaceAll("  ", " ");
        }

        // Each array index is a line number in the normalized text, counted from 0 once the
        // prepended newline is cut off. Dropped lines become null instead of being removed, so
        // the indices stay aligned.
        String[] lines = tmp.substring(1).split("\n");
        int maxLine = lines.length;

        // blank out lines that carry no executable statement
        for (int i = maxLine - 1; i >= 0; i--)
        {
            // Walking backwards means line i is already trimmed and merged when it is appended to
            // line i - 1, so chains of continuation lines collapse bottom-up.
            lines[i] = lines[i].trim();
            if (lines[i].equals(""))
            {
                lines[i] = null;
            }
            else if (lines[i].startsWith("'"))
            {
                lines[i] = null;
            }
            else if (lines[i].startsWith("end "))
            {
                // Closing lines such as end if are dropped, but end sub and end function stay
                // because the block scan below needs them.
                if (!(lines[i].endsWith("end sub") || lines[i].endsWith("end function")))
                {
                    lines[i] = null;
                }
            }
            else if (lines[i].startsWith("option "))
            {
                lines[i] = null;
            }
            else if (lines[i].startsWith("dim "))
            {
                lines[i] = null;
            }
            else if (lines[i].startsWith("const "))
            {
                lines[i] = null;
            }
            else if (lines[i].startsWith("on error "))
            {
                lines[i] = null;
            }
            else if (lines[i].startsWith("rem "))
            {
                lines[i] = null;
            }

            if (i > 0 && lines[i] != null && lines[i - 1] != null)
            {
                if (lines[i - 1].endsWith(" _"))
                {
                    // Removes the trailing space and underscore and appends the next line; e.g. "x
                    // = 1 + _" and "2" give "x = 1 +2". The next line keeps its text and index.
                    lines[i - 1] = lines[i - 1].substring(0, lines[i - 1].length() - 2) + lines[i];
                }
            }
        }

        int start = -1;
        int end = -1;
        for (int i = 0; i < maxLine; i++)
        {
            if (lines[i] == null)
            {
                continue;
            }

            VBScript f = null;

            if (lines[i].startsWith("function "))
            {
                // Everything after the keyword becomes the name, so "function add(a, b)" is named
                // "add(a, b)"; only lines starting with function or sub open a block.
                String fname = lines[i].substring("function ".length());
                start = i;
                end = i;
                lines[i] = null;
                // Scans ahead to the closing line, with end tracking the last non-blank line seen;
                // if no end function exists, end is the last non-blank line of the text. The outer
                // loop then resumes after it.
                for (i = i + 1; i < maxLine; i++)
                {
                    if (lines[i] != null)
                    {
                        end = i;
                        if (lines[i].equals("end function"))
                        {
                            lines[i] = null;
                            break;
                        }
                    }
                }
                int c = 0;
                // Only the header and closing lines are nulled, so body lines stay in the array
                // and are also counted for the top script below.
                for (int j = start; j < end; j++)
                {
                    if (lines[j] != null)
                    {
                        c++;
                    }
                }
                // Collects lines strictly between header and end; e.g. "sub foo" at 3, "x = 1" at
                // 4 and "end sub" at 5 give lines [4] with range 3 to 5.
                int[] sc = new int[0];
                int index = -1;
                if (c > 0)
                {
                    sc = new int[c];
                    for (int j = start; j < end; j++)
                    {
                        if (lines[j] != null)
                        {
                            sc[++index] = j;
                        }
                    }
                }
                f = new VBScript(this, TYPE_FUNCTION, this.itsSourceFile, fname, start, end, sc);
                functions.add(f);
            }
            else if (lines[i].startsWith("sub "))
            {
                // Same scan as the function branch, closed by end sub and typed TYPE_SUB.
                String fname = lines[i].substring("sub ".length());
                start = i;
                end = i;
                lines[i] = null;
                for (i = i + 1; i < maxLine; i++)
                {
                    if (lines[i] != null)
                    {
                        end = i;
                        if (lines[i].equals("end sub"))
                        {
                            lines[i] = null;
                            break;
                        }
                    }
                }                
                int c = 0;
                for (int j = start; j < end; j++)
                {
                    if (lines[j] != null)
                    {
                        c++;
                    }
                }
                int[] sc = new int[0];
                int index = -1;
                if (c > 0)
                {
                    sc = new int[c];
                    for (int j = start; j < end; j++)
                    {
                        if (lines[j] != null)
                        {
                            sc[++index] = j;
                        }
                    }
                }
                f = new VBScript(this, TYPE_SUB, this.itsSourceFile, fname, start, end, sc);
                functions.add(f);
           }
        }

        // Every line still non-null, body lines included, becomes an executable line of the top
        // script.
        int maxl = 0;
        int l = -1;
        for (int i = 0; i < maxLine; i++)
        {
            if (lines[i] != null)
            {
                maxl++;
            }
        }
        if (maxl > 0)
        {
            lineNumbers = new int[maxl];
   
            for (int i = 0; i < maxLine; i++)
            {
                if  (lines[i] != null)
                {
                    lineNumbers[++l] = i;
                }
            }
            // The range runs from the first to the last executable line, e.g. lines [0, 2, 7] give
            // 0 and 7.
            firstLinePC = lineNumbers[0];
            lastLinePC = lineNumbers[lineNumbers.length - 1];
        }
        else
        {
            // With no executable lines the range collapses to 0 and 0 with an empty array.
            lineNumbers = new int[0];
            firstLinePC = 0;
            lastLinePC = 0;
        }
    }
}
