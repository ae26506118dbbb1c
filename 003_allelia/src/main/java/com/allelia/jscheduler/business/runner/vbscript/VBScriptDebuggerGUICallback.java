package com.allelia.jscheduler.business.runner.vbscript;

/**
 * What the VBScript debugger calls back in its GUI.
 */
public interface VBScriptDebuggerGUICallback
{
    void updateSourceText(VBScriptDebugger.SourceInfo sourceInfo);

    void enterInterrupt(int breakReason, int line);

    boolean isGuiEventThread();

    void dispatchNextGuiEvent() throws InterruptedException;
}
