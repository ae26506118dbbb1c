/*
 * Carries one queued debugger action as a Runnable: the constructor fixes the action type, callers
 * fill the package fields it reads, and run dispatches on that type. Loading hands the script text
 * to the native ScriptDebugger, then falls through to the source update, which models the script
 * as VBScript objects and shows them in a file window of the debugger GUI. The start, interrupt
 * and exit actions drive the native debugger or the GUI's interrupt handling.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import javax.swing.JOptionPane;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.ui.misc.MessageDialogWrapper;

import org.mozilla.javascript.debug.DebuggableScript;

class RunProxy implements Runnable
{
    /**
     * Action codes passed to the constructor; OPEN_FILE and SCOPE_PROVIDER have no case in run, so
     * a proxy built with either throws IllegalArgumentException there.
     */
    public static final int OPEN_FILE = 1;
    public static final int LOAD_FILE = 2;
    public static final int UPDATE_SOURCE_TEXT = 3;
    public static final int ENTER_INTERRUPT = 4;
    public static final int EXIT_ACTION = 5;
    public static final int SCOPE_PROVIDER = 6;
    public static final int START_ACTION = 7;

    private VBScriptDebuggerGUI debugGUI;
    private int type;

    /**
     * Name that labels the script model and is used to look up an already open file window.
     */
    String fileName;

    String text;

    VBScriptDebugger.SourceInfo sourceInfo;

    String title;

    String alertMessage;

    /**
     * Break reason and line passed to enterInterruptImpl, read only by the ENTER_INTERRUPT action.
     */
    int breakReason;

    int stopLine;

    RunProxy(VBScriptDebuggerGUI debugGUI, int type)
    {
        this.debugGUI = debugGUI;
        this.type = type;
    }

    public void run()
    {
        FileWindow w;
        switch (type)
        {
            case LOAD_FILE:
            {
                try
                {
                    // The listener id comes from StartListener on the GUI's event listener; any
                    // exception here is shown as a syntax error.
                    ScriptDebugger.setScript(text, debugGUI.eventListener.StartListener());
                }
                catch (Exception e)
                {
                    MessageDialogWrapper.showMessageDialog(debugGUI,
                            e.getMessage(),
                            Resources.get("Debugger.syntaxErrorTitle"),
                            JOptionPane.ERROR_MESSAGE);
                    // Returning skips the fall-through, so a script that failed to load is never
                    // shown.
                    return;
                }

                // a successfully loaded script is then shown like updated source text
            }

            case UPDATE_SOURCE_TEXT:
            {
                if (text != null)
                {
                    DebuggableScript topVBScript = new VBScript(fileName, text);
                    debugGUI.debugger.registerTopScript(topVBScript, text);
                    DebuggableScript[] functions;
                    int count = topVBScript.getFunctionCount();
                    // One extra slot keeps the top-level script at index 0 ahead of its blocks;
                    // with two subs the array has three entries.
                    functions = new DebuggableScript[count + 1];
                    functions[0] = topVBScript;
                    if (count > 0)
                    {
                        for (int i = 0; i < count; i++)
                        {
                            functions[i + 1] = topVBScript.getFunction(i);
                        }
                    }
                    sourceInfo = new VBScriptDebugger.SourceInfo(text, functions, fileName);

                    // A window already open for the same file name is refreshed and shown instead
                    // of a second one being created.
                    w = debugGUI.getFileWindow(fileName);

                    if (w != null)
                    {
                        w.updateText(sourceInfo);
                        w.show();
                    }
                    else
                    {
                        debugGUI.createFileWindow(sourceInfo, -1);
                    }

                    debugGUI.updateEnabled(true, false);
                }
                break;
            }

            case START_ACTION:
            {
                try
                {
                    ScriptDebugger.debug(DebuggerCommand.START);
                }
                catch (Exception e)
                {
                    debugGUI.enterInterruptImpl(-1, 0);
                }

                break;

            }

            case ENTER_INTERRUPT:
            {
                try
                {
                    debugGUI.enterInterruptImpl(breakReason, stopLine);
                }
                catch (Exception e)
                {
                    // failures while entering the interrupt are ignored
                }

                break;
            }

            case EXIT_ACTION:
            {
                try
                {
                    debugGUI.enterInterruptImpl(-1, 0);
                }
                catch (Exception e)
                {
                    // failures while entering the interrupt are ignored
                }

                break;
            }

            default:
            {
                throw new IllegalArgumentException(String.valueOf(type));
            }

        }
    }
}
