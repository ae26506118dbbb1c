/*
 * Extends the JEditTextArea text area with script-editing behaviour. The constructor adds an undo
 * manager and a bookmark highlight only when the defaults enable them. It then builds the actions
 * and keeps the status bar in step with the caret. setMode picks the token marker and the
 * line-comment prefix that comment() and uncomment() use. editLines walks the selected lines and
 * brackets its edits with the undo manager's absorb switch, so they form one undo step.
 * validateScriptForErrors checks the text by mode. JavaScript checking labels errors with the
 * job's name, and VBScript checking passes the business link to its runner; setBusinessLink
 * supplies both.
 */
package com.allelia.jscheduler.ui.dialogs.editor;

import com.allelia.jal2js.JAL2JS;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptRunner;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptRuntimeException;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.BatchFileTokenMarker;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.JALScriptTokenMarker;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.SQLJTokenMarker;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TemplateFileTokenMarker;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.TextAreaDefaults;
import com.allelia.jscheduler.ui.dialogs.editor.syntax.VBScriptTokenMarker;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CompoundEdit;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.syntax.jedit.JEditTextArea;
import org.syntax.jedit.tokenmarker.JavaScriptTokenMarker;

/**
 * Script text area with syntax modes (0 SQL, 1 JavaScript, 2 VBScript, 3 JAL, 4 batch, 5 template),
 * line comments, indent, case change, one bookmark, undo and a status bar showing the caret
 * position and the insert mode.
 */
public class SimpleEditor extends JEditTextArea
{
    /**
     * Prefix of the resource keys for action names, mnemonics and status-bar texts.
     */
    private static final String RES_PREFIX = "SimpleEditor.";
    /**
     * Logs offset errors from document edits instead of passing them on.
     */
    private static Logger log = Logger.getLogger(SimpleEditor.class);

    /**
     * Created once in createActions(); names and mnemonics come from resources.
     */
    public AbstractAction cutAction;
    public AbstractAction copyAction;
    public AbstractAction pasteAction;
    public AbstractAction deleteAction;
    public AbstractAction undoAction;
    public AbstractAction redoAction;
    public AbstractAction lowerCaseAction;
    public AbstractAction upperCaseAction;
    public AbstractAction setBookmarkAction;
    public AbstractAction goToBookmarkAction;

    /**
     * May be null, in which case setStatusText does nothing.
     */
    private SimpleEditorDialog.EditorStatusBar statusBar;
    /**
     * Null unless undo is enabled in the defaults; the undo and redo actions and editLines all
     * check for that.
     */
    private EditorUndoManager undoManager;
    /**
     * Null unless bookmarks are enabled; both bookmark actions check for that.
     */
    private BookmarkHighlightImpl bookmark;
    /**
     * -1 until setMode is called; validateScriptForErrors then falls into its default case and
     * reports no error.
     */
    private int mode = -1;
    /**
     * Used by comment and uncomment; it stays "//" until setMode picks one for the language.
     */
    private String commentPrefix = "//";
    private BusinessInternal business;
    private JobProperties job;

    public SimpleEditor(TextAreaDefaults defaults, SimpleEditorDialog.EditorStatusBar statusBar)
    {
        super(defaults);
        this.statusBar = statusBar;
        if (defaults.enableUndo)
        {
            undoManager = new EditorUndoManager();
            // Every undoable edit on the document is passed to the manager.
            getDocument().addUndoableEditListener(undoManager);
        }
        if (defaults.enableBookmark)
        {
            bookmark = new BookmarkHighlightImpl();
            // The bookmark is drawn by the painter as a custom highlight.
            getPainter().addCustomHighlight(bookmark);
        }
        createActions();
        addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent e)
            {
                // The status bar is refreshed on every caret move, including moves caused by
                // typing.
                setStatusText();
            }
        });
        // Fills the status bar once for the starting caret position.
        setStatusText();
    }

    /**
     * Name and mnemonic come from keys such as "SimpleEditor.undo" and
     * "SimpleEditor.undoMnemonic". The accelerator is stored as an action property. A binding
     * string such as "C+Z" registers the action with the text area's own input handler; cut, copy
     * and paste pass none here.
     */
    private AbstractAction action(String name, KeyStroke keyStroke, String binding, AbstractAction action)
    {
        action.putValue(Action.NAME, Resources.get(RES_PREFIX + name));
        action.putValue(Action.MNEMONIC_KEY, Integer.valueOf(Resources.getMnemonic(RES_PREFIX + name + "Mnemonic")));
        if (keyStroke != null)
        {
            action.putValue(Action.ACCELERATOR_KEY, keyStroke);
        }
        if (binding != null)
        {
            getInputHandler().addKeyBinding(binding, action);
        }
        return action;
    }

    private void createActions()
    {
        cutAction = action("cut", KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK), null, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                cut();
            }
        });
        copyAction = action("copy", KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK), null, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                copy();
            }
        });
        pasteAction = action("paste", KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK), null, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                paste();
            }
        });
        // Delete has no key here and does nothing on a read-only area.
        deleteAction = action("delete", null, null, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (isEditable())
                {
                    setSelectedText("");
                }
            }
        });
        undoAction = action("undo", KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK), "C+Z", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Does nothing when undo is disabled, when there is nothing to undo or when the
                // area is read-only; redo below follows the same rule.
                if (undoManager != null && undoManager.canUndo() && isEditable())
                {
                    undoManager.undo();
                }
            }
        });
        redoAction = action("redo", KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK), "C+Y", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (undoManager != null && undoManager.canRedo() && isEditable())
                {
                    undoManager.redo();
                }
            }
        });
        lowerCaseAction = action("lowerCase", null, null, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                changeCase(false);
            }
        });
        upperCaseAction = action("upperCase", null, null, new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                changeCase(true);
            }
        });
        setBookmarkAction = action("setBookmark", KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK), "C+F2", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Ctrl+F2 does nothing when bookmarks are disabled.
                if (bookmark == null)
                    return;
                // toggles the bookmark on the caret line
                if (bookmark.getBookmarkLine() == getCaretLine())
                {
                    // Pressing again on the bookmarked line clears the bookmark.
                    bookmark.clearPos();
                    repaint();
                    return;
                }
                try
                {
                    // The stored position is the start offset of the caret's line, so
                    // go-to-bookmark jumps to column 0 of that line.
                    bookmark.setBookmarkPos(getLineStartOffset(getCaretLine()));
                }
                catch (BadLocationException ex)
                {
                    log.error(ex);
                }
            }
        });
        // F2 jumps to the bookmark. INVALID_POS marks the state where no bookmark is set, and then
        // nothing happens.
        goToBookmarkAction = action("goToBookmark", KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "F2", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                if (bookmark != null && bookmark.getBookmarkPos() != BookmarkHighlightImpl.INVALID_POS)
                {
                    setCaretPosition(bookmark.getBookmarkPos());
                }
            }
        });
    }

    /** A loaded text is shown from its start and starts a new undo history. */
    public void setText(String text)
    {
        super.setText(text);
        // The caret goes to the start of the new text.
        setCaretPosition(0);
        if (undoManager != null)
        {
            // Earlier edits are discarded so undo can't go back past the loaded text. The open
            // group is dropped as well so no earlier edit is merged into the next one.
            undoManager.discardAllEdits();
            undoManager.compoundEdit = null;
        }
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
        // Mode numbers follow the class comment. The default branch covers mode 5 and any other
        // value, giving the template marker and ";".
        switch (mode)
        {
            case 0:
                setTokenMarker(new SQLJTokenMarker());
                // The SQL prefix is taken from the token marker's own constant.
                commentPrefix = SQLJTokenMarker.commentLinePrefix;
                break;
            case 1:
                setTokenMarker(new JavaScriptTokenMarker());
                commentPrefix = "//";
                break;
            case 2:
                setTokenMarker(new VBScriptTokenMarker());
                commentPrefix = "'";
                break;
            case 3:
                setTokenMarker(new JALScriptTokenMarker());
                commentPrefix = "//";
                break;
            case 4:
                setTokenMarker(new BatchFileTokenMarker());
                // batch files on Windows, shell scripts elsewhere
                commentPrefix = File.separatorChar == '\\' ? "rem " : "#";
                break;
            default:
                setTokenMarker(new TemplateFileTokenMarker());
                commentPrefix = ";";
        }
    }

    /**
     * Kept only for validateScriptForErrors.
     */
    public void setBusinessLink(BusinessInternal business, JobProperties job)
    {
        this.business = business;
        this.job = job;
    }

    public void setStatusText()
    {
        if (statusBar == null)
            return;
        int line = getCaretLine();
        // The column is counted as an offset from the line start, so a tab counts as one column.
        int column = getCaretPosition() - getLineStartOffset(line);
        // Both values are shown 1-based. A caret at offset 25 on line index 2, whose line starts
        // at offset 20, shows "3:6".
        statusBar.setText((line + 1) + ":" + (column + 1),
                Resources.get(RES_PREFIX + (isOverwriteEnabled() ? "overwrite" : "insert")));
    }

    public void comment()
    {
        editLines(0);
    }

    public void uncomment()
    {
        editLines(1);
    }

    public void indent()
    {
        editLines(2);
    }

    public void unindent()
    {
        editLines(3);
    }

    /**
     * Changes each selected line (the caret line without a selection) as one undo step:
     * 0 comment, 1 uncomment, 2 indent, 3 unindent.
     */
    private void editLines(int op)
    {
        // Nothing changes on a read-only area.
        if (!isEditable())
            return;
        // With no selection both lines equal the caret line.
        int first = getSelectionStartLine();
        int last = getSelectionEndLine();
        // a selection ending at the start of a line leaves that line alone
        if (last > first && getSelectionEnd() == getLineStartOffset(last))
            last--;
        // Absorb mode tells the undo manager to collect the following document edits as one group
        // until it is switched off in finally.
        if (undoManager != null)
            undoManager.setAbsorb(true);
        try
        {
            for (int line = first; line <= last; line++)
            {
                // Offsets are read again for each line, because inserts and removals on earlier
                // lines shift them.
                int start = getLineStartOffset(line);
                String text = getLineText(line);
                // blank counts the leading whitespace. Uncomment uses it to look past the
                // indentation, and unindent uses it to see whether there is any indentation.
                int blank = 0;
                while (blank < text.length() && Character.isWhitespace(text.charAt(blank)))
                    blank++;
                if (op == 0)
                {
                    // The prefix goes at column 0, before any indentation, so nested comments
                    // stack, for example "////x".
                    getDocument().insertString(start, commentPrefix, null);
                }
                else if (op == 1 && text.regionMatches(true, blank, commentPrefix, 0, commentPrefix.length()))
                {
                    // The match ignores case and skips the indentation. With prefix "rem ", the
                    // line "  REM x" loses those four characters from offset start+2. Lines
                    // without the prefix are left alone.
                    getDocument().remove(start + blank, commentPrefix.length());
                }
                else if (op == 2)
                {
                    // Indent always inserts a tab character, whatever the tab size.
                    getDocument().insertString(start, "\t", null);
                }
                else if (op == 3 && blank > 0)
                {
                    // a tab, or up to one tab width of spaces
                    int n = 1;
                    // The tab size is read from the document property, which must be set as an
                    // Integer.
                    int tabSize = ((Integer) getDocument().getProperty(PlainDocument.tabSizeAttribute)).intValue();
                    // Counted only when the line starts with a space. With tab size 4 and six
                    // leading spaces, n stops at 4 and four spaces go; a leading tab gives n = 1
                    // and only the tab goes.
                    if (text.charAt(0) == ' ')
                        while (n < blank && n < tabSize && text.charAt(n) == ' ')
                            n++;
                    getDocument().remove(start, n);
                }
            }
            // Afterwards every affected line is selected whole; the -1 keeps the selection from
            // running past the end of the last line.
            select(getLineStartOffset(first), getLineEndOffset(last) - 1);
        }
        catch (BadLocationException e)
        {
            // A bad offset stops the loop, but finally still closes the undo group.
            log.error(e);
        }
        finally
        {
            if (undoManager != null)
            {
                // nothing changed: there is no open group for setAbsorb to close
                if (undoManager.compoundEdit == null)
                    undoManager.compoundEdit = new CompoundEdit();
                // Ends the group so later typing undoes separately.
                undoManager.setAbsorb(false);
            }
        }
    }

    private void changeCase(boolean upper)
    {
        String text = getSelectedText();
        // Nothing happens on a read-only area or when nothing is selected.
        if (!isEditable() || text == null || text.length() == 0)
            return;
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Replacing the selection removes it, so the original range is selected again afterwards.
        setSelectedText(upper ? text.toUpperCase() : text.toLowerCase());
        select(start, end);
    }

    /**
     * Checks the script with the engine of its job type: Rhino for JavaScript, the script control
     * for VBScript, the JAL translator's parser for JAL. Returns "" when no error is found.
     */
    public String validateScriptForErrors()
    {
        String text = getText();
        switch (mode)
        {
            case 1:
                // enter() is paired with exit() in finally, so the Rhino context is released on
                // success, syntax error or any other exception.
                Context cx = Context.enter();
                try
                {
                    // The script is only compiled, not run. The job name labels the source (empty
                    // without a job), line numbering starts at 1 and no security domain is given.
                    cx.compileString(text, job == null ? "" : job.getName(), 1, null);
                    return "";
                }
                catch (EvaluatorException e)
                {
                    // Rhino's line number and detail text are filled into the resource message.
                    return Resources.get(RES_PREFIX + "syntaxError", Integer.valueOf(e.lineNumber()), e.details());
                }
                finally
                {
                    Context.exit();
                }
            case 2:
                try
                {
                    // The text is passed to the VBScript runner built on the business link, and a
                    // runtime exception from it becomes the error message.
                    new VBScriptRunner(business).evalScript(text);
                    return "";
                }
                catch (VBScriptRuntimeException e)
                {
                    return Resources.get(RES_PREFIX + "syntaxError", Integer.valueOf(e.lineNumber()), e.getMessage());
                }
            case 3:
                try
                {
                    JAL2JS.translate(text);
                    return "";
                }
                catch (Exception e)
                {
                    // Any exception from the translator is reported by its message; String.valueOf
                    // turns a null message into the text "null".
                    return String.valueOf(e.getMessage());
                }
            default:
                // SQL, batch, template and an unset mode are not checked.
                return "";
        }
    }
}
