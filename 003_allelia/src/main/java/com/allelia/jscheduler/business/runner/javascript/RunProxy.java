/*
 * Carries one debugger GUI action to whichever thread runs it. The constructor fixes the action
 * type, the caller fills the package-visible fields that action reads, and run() dispatches on the
 * type to compile, evaluate or stop a script, refresh a source window or enter an interrupt.
 * Compile and evaluation failures become error dialogs, and an evaluation failure also runs the
 * same stop sequence as EXIT_ACTION. Built through newScopeProvider, the same class serves as a
 * Rhino debugger ScopeProvider with a null GUI.
 */
package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.misc.MessageDialogWrapper;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Kit;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.WrappedException;

class RunProxy implements Runnable, org.mozilla.javascript.tools.debugger.ScopeProvider {

    private static Logger log = Logger.getLogger(RunProxy.class);


    /**
     * Action codes passed as type; run() throws IllegalArgumentException for any other value.
     */
    public static final int OPEN_FILE = 1;

    public static final int LOAD_FILE = 2;

    public static final int UPDATE_SOURCE_TEXT = 3;

    public static final int ENTER_INTERRUPT = 4;

    public static final int EXIT_ACTION = 5;


    public static final int SCOPE_PROVIDER = 6;


    private JavaScriptDebuggerGUI debugGUI;

    private int type;


    /**
     * Inputs set by the caller before run(); each action reads only its own subset, e.g. OPEN_FILE
     * uses fileName and text, ENTER_INTERRUPT uses lastFrame, threadTitle and alertMessage.
     */
    Scriptable scope;

    String fileName;

    String text;

    JavaScriptDebugger.SourceInfo sourceInfo;

    JavaScriptDebugger.StackFrame lastFrame;

    String threadTitle;

    String alertMessage;



    RunProxy(JavaScriptDebuggerGUI debugGUI, int type) {

        this.debugGUI = debugGUI;
        this.type = type;
    }


    /**
     * Has no GUI and its run() does nothing, so it is only usable through getScope().
     */
    public static org.mozilla.javascript.tools.debugger.ScopeProvider newScopeProvider(Scriptable scope)
    {
        RunProxy result = new RunProxy(null, SCOPE_PROVIDER);
        result.scope = scope;
        return result;
    }


    /**
     * Fails through Kit.codeBug unless this instance is a SCOPE_PROVIDER holding a non-null scope.
     */
    public Scriptable getScope()
    {
        if (type != SCOPE_PROVIDER) Kit.codeBug();
        if (scope == null) Kit.codeBug();
        return scope;
    }

    public void run() {

        switch (type) {

            case ENTER_INTERRUPT: {
                debugGUI.enterInterruptImpl(lastFrame, threadTitle, alertMessage);
                break;
            }

            // Reuses the open window for this source URL, otherwise opens a new one unless the
            // source is named "<stdin>"; threadTitle is overwritten with the source name as a side
            // effect.
            case UPDATE_SOURCE_TEXT: {
                String sourceName = sourceInfo.url();
                threadTitle = sourceName;
                FileWindow fw = debugGUI.getFileWindow(sourceName);
                if (fw != null) {
                    fw.updateText(sourceInfo);
                }
                else {
                    if (!sourceName.equals("<stdin>")) {
                        debugGUI.createFileWindow(sourceInfo, -1);
                    }
                }
                break;
            }

            case OPEN_FILE: {

                try {

                    // Missing inputs fall back to the GUI's job name and an empty script, so
                    // compileScript never receives null.
                    if (fileName == null) fileName = debugGUI.jobName;
                    if (text == null) text = "";
                    debugGUI.debugger.compileScript(fileName, text);
                }
                catch (RuntimeException rex)
                {
                    String msg = rex.getMessage();

                    if (msg == null)
                    {
                        msg = Resources.get("Debugger.unexpectedErrorTitle");
                    }
                    else
                    {
                        // Appends a line hint when the message ends in '#' plus a number once ')'
                        // is removed: for "...(job#12)" the stripped text ends "#12", so lineStr
                        // is "12". A non-numeric tail makes Integer.valueOf throw and the hint is
                        // skipped; the shown message is the original, not the stripped text.
                        String stripped = StringUtil.replaceAll(msg.trim(), ")", "");
                        int pos = stripped.lastIndexOf("#");
                        if (pos != -1)
                        {
                            String lineStr = stripped.substring(pos + 1);
                            try
                            {
                                lineStr = Integer.valueOf(lineStr).toString();
                                msg += "\n\n" + Resources.get("Debugger.syntaxErrorLine", lineStr);
                            }
                            catch (Exception ex)
                            {
                                // ignore
                            }
                        }
                    }

                    MessageDialogWrapper.showMessageDialog(debugGUI,
                                                           msg,
                                                           Resources.get("Debugger.syntaxErrorTitle"),
                                                           JOptionPane.ERROR_MESSAGE);

                    // After a compile failure the debugger window is queued for disposal on the
                    // Swing event thread rather than disposed inside this handler.
                    SwingUtilities.invokeLater(new Runnable()
                    {
                        public void run()
                        {
                            debugGUI.dispose();
                        }
                    });

                }
                catch (Exception ex)
                {
                    // Other exceptions are only logged at debug level and the window stays open.
                    log.debug("RunProxy - unknown exception in OPEN_FILE: " + ex.getMessage());
                }
                break;
            }

            case LOAD_FILE: {

                try {

                    debugGUI.debugger.evalScript(fileName, text);
                }
                catch (RuntimeException rex) {

                    // Prefers the cause's message over the wrapper's own, then strips the wrapped
                    // SchedException prefix so only the job's text remains.
                    String msg = (rex.getCause()!=null && rex.getCause().getMessage()!=null)?rex.getCause().getMessage():rex.getMessage();
                    if (msg == null) {

                        msg = Resources.get("Debugger.unexpectedErrorTitle");
                    }
                    else {

                        msg = StringUtil.replaceAll(msg, "Wrapped com.allelia.jscheduler.common.SchedException: ", "");
                    }

                    if (debugGUI != null) {
                        String title = Resources.get("Debugger.jobErrorTitle");


                        // A WrappedException also names the script source, which is added to the
                        // dialog title.
                        if (rex instanceof WrappedException) {
                            title += " - " + ((WrappedException) rex).sourceName();
                        }


                        MessageDialogWrapper.showMessageDialog(debugGUI,
                                msg,
                                title,
                                JOptionPane.ERROR_MESSAGE);

                        // Same stop sequence as EXIT_ACTION: set the break flag, record
                        // EXIT_ACTION as return value, clear the selected frame and stop the
                        // script; the return below skips the "finished" status.
                        debugGUI.debugger.breakFlag = true;
                        debugGUI.debugger.setReturnValue(EXIT_ACTION);

                        debugGUI.debugger.frameIndex = -1;
                        try {

                            debugGUI.updateEnabled(true, false);
                            ((JavaScriptContextFactory.JSCustomContext)debugGUI.debugger.cx).stopJScript();
                        } catch (Exception ignored) {
                        }
                    }
                    return;
                }
                catch (Exception ex) {
                    log.debug("RunProxy - unknown exception in LOAD_FILE: " + ex.getMessage());
                }

                // Reached on normal completion and also after a non-runtime exception that was
                // only logged.
                debugGUI.debugger.breakFlag = true;
                if (debugGUI.exitAction != null) debugGUI.exitAction.run();

                debugGUI.updateEnabled(true, true);
                debugGUI.statusBar.setText(Resources.get("Debugger.finished"));

                break;
            }

            case EXIT_ACTION: {

                debugGUI.debugger.breakFlag = true;
                // type is EXIT_ACTION here, so this records the same return value as the LOAD_FILE
                // failure path.
                debugGUI.debugger.setReturnValue(type);

                debugGUI.debugger.frameIndex = -1;

                try {

                    // Failures while updating controls or stopping the script are ignored so the
                    // action still completes; the cast expects the context to be a
                    // JavaScriptContextFactory.JSCustomContext.
                    debugGUI.updateEnabled(true, false);
                    ((JavaScriptContextFactory.JSCustomContext)debugGUI.debugger.cx).stopJScript();
                } catch (Exception ignored) {
                }

                break;
            }

            case SCOPE_PROVIDER: {
                // Nothing to run for a scope provider.
                break;
            }
            default: throw new IllegalArgumentException(String.valueOf(type));
        }
    }
}
