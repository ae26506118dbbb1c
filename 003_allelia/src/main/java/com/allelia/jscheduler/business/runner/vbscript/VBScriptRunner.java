/*
 * Compiles or executes VBScript text in a Windows script control, or hands it to a separate
 * debugger window. evalScript and runScript each call loadEngine, which replaces the engine held
 * in the vbs field and publishes the Process, Mail, Scheduler and FTP objects to the script. COM
 * failures are read back through the engine's error object and rethrown as
 * VBScriptRuntimeException, with line, column and error number. debugScript builds the debugger
 * window once and reuses it while it stays valid, and creates its own extension objects for each
 * session. stop closes whatever engine is currently held.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.FTPUtil;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.allelia.jscheduler.ui.controller.UIController;
import com.allelia.jscheduler.ui.misc.CustomOptionPane;
import com.allelia.jscheduler.ui.misc.ModalFrameUtil;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Checks, runs and debugs VBScript jobs through the Windows script control,
 * exposing the Process, Mail, Scheduler and FTP extension objects to the script.
 */
public class VBScriptRunner {

    /**
     * Prefix for resource keys used to look up the debugger's dialog texts.
     */
    private static String DEBUG_PREFIX = "Debugger.";
    private static Logger log = Logger.getLogger(VBScriptRunner.class);
    private Business business;
    VBScriptDebuggerGUI debugGUI = null;
    private String jobName = "24x7 Scheduler";
    private JID jobId = null;
    private IScriptControl vbs = null;
    private FTPUtil ftpUtil;
    /**
     * Last error position and number, kept in the instance between calls and read from the
     * engine's error object when a call fails.
     */
    private int errNumber = 0, errLine = 0, errCol = 0;
    private _Process process = null;
    private _Mail mail = null;
    private __MailEventImpl mailEvents = null;
    private _Scheduler scheduler = null;
    private __SchedulerEventImpl schedulerEvents = null;
    private _FTP ftp = null;
    private __FTPEventImpl ftpEvents = null;

    /**
     * One FTPUtil is shared by every FTP event handler this runner creates, across all engine
     * reloads and debug sessions.
     */
    public VBScriptRunner(Business business) {
        this.business = business;
        ftpUtil = new FTPUtil();
        log.debug("VBScriptRunner: script COM class loaded");
    }

    /**
     * Used for syntax checking. Don't actually want to execute script.
     *
     * @param scriptString the script to check
     * @throws VBScriptRuntimeException
     */
    public void evalScript(String scriptString) throws VBScriptRuntimeException {
        // Script control support depends on the platform, so every entry point rejects non-Windows
        // hosts with line, column and number all 0.
        if (!((BusinessInternal) this.business).isWindows())
            throw new VBScriptRuntimeException(Resources.get(LogRecord.VBSCRIPT_NOTSUPPORTED), 0, 0, 0);

        if (scriptString == null)
            return;

        // A script holding only CR, LF, tabs or spaces has nothing to check, so it returns without
        // loading an engine.
        if (scriptString.replaceAll("\r", "").replaceAll("\n", "").replaceAll("\t", "").trim().equals(""))
            return;

        try {
            log.debug("evalScript: VBScriptRunner");
            // Each check gets a fresh engine. The prefix is joined to the script on the same line,
            // so line numbers the engine reports still match the user's lines.
            loadEngine();
            // the division by 0 stops the script before any of it is executed
            vbs.AddCode("Dim d__error__: d__error__ = 1/0: " + scriptString);
        } catch (COMException e) {
            log.error(e);
            String cause = e.getMessage();
            // Zeroing errLine means that if the error details can't be read, the line-1 test below
            // fails and the COM message is thrown instead of being ignored.
            errLine = 0;
            try {
                IScriptError error = vbs.getError();
                cause = error.getDescription();
                String source = error.getSource();
                // Some engine errors carry only a source and no description, so the source is used
                // as the message then.
                if (StringUtil.isNullOrEmpty(cause) && !StringUtil.isNullOrEmpty(source))
                    cause = source;
                errLine = error.getLine();
                errCol = error.getColumn();
                errNumber = error.getNumber();
            } catch (COMException e1) {
                // error details not available, keep the COM message
            }

            // ignore if this is the "divide by 0" error, as this will cause
            // exception even if the script has correct syntax
            if ((errLine == 1) && (errCol == 16)) {
            } else
                throw new VBScriptRuntimeException(cause, errLine, errCol, errNumber);
        }
    }

    /**
     * Executes the script synchronously on the calling thread and then resets the engine. On any
     * COM failure it always ends by throwing VBScriptRuntimeException.
     */
    public void runScript(String scriptString, long timeout) throws VBScriptRuntimeException {
        if (!((BusinessInternal) this.business).isWindows())
            throw new VBScriptRuntimeException(Resources.get(LogRecord.VBSCRIPT_NOTSUPPORTED), 0, 0, 0);

        try {
            log.debug("runScript: VBScriptRunner");
            loadEngine();

            // A timeout of zero or less becomes -1, which means no limit. Otherwise 2000 ms is
            // added, so a 30000 ms job gets an engine limit of 32000 ms.
            if (timeout <= 0)
                vbs.setTimeout(-1);
            else
                vbs.setTimeout((int) timeout + 2000); // add a couple seconds

            // AddCode runs the script's top-level statements immediately. Reset afterwards
            // discards the script's state and code.
            vbs.AddCode(scriptString);
            vbs.Reset();
        } catch (COMException e) {
            log.error(e);
            String cause = e.getMessage();
            try {
                IScriptError error = vbs.getError();
                cause = error.getDescription();
                String source = error.getSource();
                if (StringUtil.isNullOrEmpty(cause) && !StringUtil.isNullOrEmpty(source))
                    cause = "vb24x7 extension call [" + source + "] failed";
                errLine = error.getLine();
                errCol = error.getColumn();
                errNumber = error.getNumber();

                // The engine is reset after a failure as well, so no half-run script state stays
                // behind.
                vbs.Reset();
            } catch (COMException ignored) {
            }

            // for VBScriptRuntimeExceptions, the VBS line and column
            // are passed up the exception
            throw new VBScriptRuntimeException(cause, errLine, errCol, errNumber);
        }
    }

    /**
     * Opens the modal debugger for one job and blocks until the window is dismissed. Failures
     * during setup or the session are shown as dialogs and never propagate. The only exception
     * thrown is the platform one.
     */
    public void debugScript(UIController uiController, JFrame parentFrame, JID jobId, String jobName, String scriptString) {
        if (!((BusinessInternal) this.business).isWindows())
            throw new VBScriptRuntimeException(Resources.get(LogRecord.VBSCRIPT_NOTSUPPORTED), 0, 0, 0);

        log.debug("debugScript: init - " + jobName);
        this.jobName = jobName;

        // create a new debugger window unless a valid one already exists
        if ((debugGUI == null) || (!debugGUI.isValid())) {
            // The window is built only when none exists or the old one is no longer valid.
            // Otherwise the existing window is reused without checking the script for a Sub Main.
            try {
                log.debug("debugScript: VBScriptRunner");

                // debug only job containing sub main()
                if (!hasMainSub(scriptString)) {
                    CustomOptionPane.showMessageDialog(parentFrame,
                            Resources.get(DEBUG_PREFIX + "missingMainSub"),
                            Resources.get(DEBUG_PREFIX + "syntaxErrorTitle"),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }


                log.debug("debugScript: initializing debugger GUI");
                // Breaking on entry and on exceptions is forced on, and the matching menu items
                // are disabled so the user can't turn them off. breakFlag starts the session
                // paused.
                VBScriptDebugger debugger = new VBScriptDebugger();
                debugGUI = new VBScriptDebuggerGUI(uiController, debugger, jobId, jobName);
                debugger.breakOnExceptions = true;
                debugGUI.menubar.breakOnExceptions.setSelected(true);
                debugGUI.menubar.breakOnExceptions.setEnabled(false);
                debugger.breakOnEnter = true;
                debugGUI.menubar.breakOnEnter.setSelected(true);
                debugGUI.menubar.breakOnEnter.setEnabled(false);
                debugger.breakFlag = true;
                debugGUI.setSize(600, 460);
                debugGUI.pack();
                debugGUI.setExtendedState(JFrame.MAXIMIZED_BOTH);
            } catch (Exception e) {
                log.debug("debugJob error: " + e.getMessage());
                log.error(e);
                CustomOptionPane.showMessageDialog(parentFrame,
                        Resources.get(DEBUG_PREFIX + "debuggerError") + "\n\n" +
                                e.getMessage(),
                        jobName,
                        JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                // release the script engine
                try {
                    // This runs on every exit from the setup block, including the early returns,
                    // and closes any engine left from an earlier check or run.
                    stop();
                } catch (Exception ignored) {
                }
            }
        }

        debugGUI.setVisible(true);
        try {
            // The debugger gets its own extension objects, registered by their COM IUnknown
            // pointers rather than through loadEngine. The runner's fields are overwritten with
            // these new objects.
            process = new _Process(Process.progID);
            mail = new _Mail(Mail.progID);
            mailEvents = new __MailEventImpl();
            mail.addEventListener(__Mail.class, mailEvents);
            scheduler = new _Scheduler(Scheduler.progID);
            schedulerEvents = new __SchedulerEventImpl(this.business, this.jobName);
            scheduler.addEventListener(__Scheduler.class, schedulerEvents);
            ftp = new _FTP(FTP.progID);
            ftpEvents = new __FTPEventImpl(ftpUtil);
            ftp.addEventListener(__FTP.class, ftpEvents);
            debugGUI.debugger.addObject(Process.objName, process.getUnknown());
            debugGUI.debugger.addObject(Mail.objName, mail.getUnknown());
            debugGUI.debugger.addObject(Scheduler.objName, scheduler.getUnknown());
            debugGUI.debugger.addObject(FTP.objName, ftp.getUnknown());

            // Objects must be added before registerExtensionObjects and before the script is
            // loaded, or the script can't see them.
            debugGUI.debugger.registerExtensionObjects();
            debugGUI.debugScript(jobName, scriptString);

            ModalFrameUtil.showAsModal(debugGUI, parentFrame);

            // bring the parent window back to front after debugging
            try {
                // Failures while bringing the parent window forward are ignored, since the session
                // has already ended.
                parentFrame.toFront();
            } catch (Exception ignored) {
            }
        } catch (Throwable e) {
            log.debug("debugScript error: " + e.getMessage());
            log.error(e);
            CustomOptionPane.showMessageDialog(parentFrame,
                    Resources.get(DEBUG_PREFIX + "debuggerError") + "\n\n" +
                            e.getMessage(),
                    jobName,
                    JOptionPane.ERROR_MESSAGE);
        }

    }

    /**
     * Closes and forgets the current engine, if there is one. VBScriptThreadImpl calls this from a
     * different thread to end a running script.
     */
    public void stop() {
        if (vbs != null) {
            vbs.close();
            vbs = null;
        }
    }

    /**
     * Builds a VBScript engine with all four extension objects and their event listeners attached.
     * The new process, mail, scheduler and FTP objects replace those held in the fields.
     */
    private void loadEngine() throws COMException {
        // The new control is created before the old one is closed, so vbs is never left null if
        // creation throws.
        IScriptControl previous = this.vbs;
        this.vbs = new IScriptControl(ScriptControl.progID);
        if (previous != null)
            previous.close();
        this.vbs.setLanguage("VBScript");
        // The safe subset is turned off, so scripts may create any COM object.
        this.vbs.setUseSafeSubset(false);
        process = new _Process(Process.progID);
        mail = new _Mail(Mail.progID);
        mailEvents = new __MailEventImpl();
        mail.addEventListener(__Mail.class, mailEvents);
        scheduler = new _Scheduler(Scheduler.progID);
        schedulerEvents = new __SchedulerEventImpl(business, this.jobName);
        scheduler.addEventListener(__Scheduler.class, schedulerEvents);
        ftp = new _FTP(FTP.progID);
        ftpEvents = new __FTPEventImpl(ftpUtil);
        ftp.addEventListener(__FTP.class, ftpEvents);
        // Passing true adds each object's members to the script's global namespace, as well as the
        // object under its name.
        this.vbs.AddObject(Process.objName, process, true);
        this.vbs.AddObject(Mail.objName, mail, true);
        this.vbs.AddObject(Scheduler.objName, scheduler, true);
        this.vbs.AddObject(FTP.objName, ftp, true);
    }

    /**
     * Looks for a line declaring Sub Main, ignoring case and leading or trailing whitespace. It
     * returns as soon as one line matches.
     */
    public boolean hasMainSub(String scriptContent) {
        boolean hasMain = false;
        scriptContent = StringUtil.replaceAll(scriptContent, "\r", "");
        String[] lines = scriptContent.split("\n");

        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim().toLowerCase();
            if (line.startsWith("sub main")) {
                // accept only "sub main" or "sub main()", ignoring spaces and tabs
                line = line.substring("sub main".length()).replaceAll(" ", "").replaceAll("\t", "");
                if (line.equals("") || line.equals("()"))
                    return true;
            }
        }
        // Reached only when no line matched, so the result is false.
        return hasMain;
    }
}
