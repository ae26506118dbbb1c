package com.allelia.jscheduler.business.runner.vbscript;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.mozilla.javascript.debug.DebuggableScript;

/**
 * State of a VBScript debugging session: the break settings, the script's source with its
 * breakpoints and functions, and the extension objects handed to the native script debugger.
 */
public class VBScriptDebugger
{
    boolean breakOnExceptions;

    boolean breakOnEnter;

    boolean breakOnReturn;

    /** True while the script is not running (not started, stopped or ended). */
    boolean breakFlag;

    /** True while the script is paused at a line. */
    boolean breakpointFlag;

    VBScriptDebuggerGUICallback callback;

    Throwable lastProcessedException;

    int frameIndex;

    int returnValue = -1;

    private List extensionObjects = new ArrayList();

    private Hashtable functionNames = new Hashtable();

    private Hashtable urlToSourceInfo = new Hashtable();

    void addObject(String name, int pUnknown)
    {
        extensionObjects.add(new ExtensionObject(name, pUnknown));
    }

    void registerExtensionObjects()
    {
        for (int i = 0; i < extensionObjects.size(); i++) {
            ExtensionObject obj = (ExtensionObject) extensionObjects.get(i);
            ScriptDebugger.addObject(obj.getName(), obj.getUnknown());
        }
    }

    /**
     * Registers the script's source and its subs and functions under the script's name.
     */
    void registerTopScript(DebuggableScript topScript, String source)
    {
        DebuggableScript[] functions = new DebuggableScript[topScript.getFunctionCount() + 1];
        functions[0] = topScript;
        for (int i = 0; i < topScript.getFunctionCount(); i++) {
            functions[i + 1] = topScript.getFunction(i);
        }
        SourceInfo sourceInfo = new SourceInfo(source, functions, topScript.getSourceName());
        urlToSourceInfo.put(sourceInfo.url(), sourceInfo);
        functionNames.clear();
        for (int i = 0; i < sourceInfo.functionSources.length; i++) {
            FunctionSource fs = sourceInfo.functionSources[i];
            if (fs.name().length() > 0) {
                functionNames.put(fs.name(), fs);
            }
        }
    }

    SourceInfo sourceInfo(String url)
    {
        return (SourceInfo) urlToSourceInfo.get(url);
    }

    void contextSwitch(int frameIndex)
    {
        this.frameIndex = frameIndex;
    }

    /**
     * Evaluates an expression in the paused script; returns the error text if it fails.
     */
    String eval(String expr)
    {
        try {
            String result = ScriptDebugger.execImmediate2(expr);
            return result == null ? "" : result;
        } catch (Throwable e) {
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }

    String[] functionNames()
    {
        return (String[]) functionNames.keySet().toArray(new String[functionNames.size()]);
    }

    FunctionSource functionSourceByName(String functionName)
    {
        return (FunctionSource) functionNames.get(functionName);
    }

    void setReturnValue(int returnValue)
    {
        this.returnValue = returnValue;
    }

    /**
     * Source text of a script, the lines of it that can hold a breakpoint and the breakpoints
     * set, both indexed by line number (from 1).
     */
    static class SourceInfo
    {
        private String source;

        private String url;

        boolean[] breakableLines;

        boolean[] breakpoints;

        FunctionSource[] functionSources;

        SourceInfo(String source, DebuggableScript[] functions, String url)
        {
            this.source = source;
            this.url = url;
            int lineCount = source.split("\n", -1).length;
            breakableLines = new boolean[lineCount + 1];
            functionSources = new FunctionSource[functions.length];
            for (int i = 0; i < functions.length; i++) {
                int[] lines = functions[i].getLineNumbers();
                int firstLine = lineCount;
                // the script's line numbers count from 0
                for (int j = 0; lines != null && j < lines.length; j++) {
                    int line = lines[j] + 1;
                    if (line > 0 && line <= lineCount) {
                        breakableLines[line] = true;
                        firstLine = Math.min(firstLine, line);
                    }
                }
                String name = functions[i].getFunctionName();
                functionSources[i] = new FunctionSource(this, firstLine, name == null ? "" : name);
            }
            breakpoints = new boolean[lineCount + 1];
        }

        String source()
        {
            return source;
        }

        String url()
        {
            return url;
        }

        boolean breakableLine(int line)
        {
            return line > 0 && line < breakableLines.length && breakableLines[line];
        }

        boolean breakpoint(int line)
        {
            return line > 0 && line < breakpoints.length && breakpoints[line];
        }

        /**
         * Sets or clears a breakpoint; returns whether it changed.
         */
        boolean breakpoint(int line, boolean value)
        {
            if (!breakableLine(line) || breakpoints[line] == value) {
                return false;
            }
            breakpoints[line] = value;
            return true;
        }
    }

    static class FunctionSource
    {
        private SourceInfo sourceInfo;

        private int firstLine;

        private String name;

        FunctionSource(SourceInfo sourceInfo, int firstLine, String name)
        {
            this.sourceInfo = sourceInfo;
            this.firstLine = firstLine;
            this.name = name;
        }

        SourceInfo sourceInfo()
        {
            return sourceInfo;
        }

        int firstLine()
        {
            return firstLine;
        }

        String name()
        {
            return name;
        }
    }
}
