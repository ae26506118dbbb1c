/*
 * Declares the callback, dispatch id 1, that a COM debugger source fires when script execution
 * breaks. The implementation gets the break reason and line and reports back through the handled
 * and errorMessage references.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.GUID;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;

import java.util.HashMap;

public abstract interface __DebuggerEvent
{
  public static final HashMap mthsMap = new HashMap();
  public static final GUID proxyIID = new GUID("{7A6612C7-D953-48CD-AFD4-51EB9B25772A}");
  public static final int idDebuggerEvent = 1;
  
  public abstract void DebuggerEvent(Object sender, IntegerRef breakReason, IntegerRef line, BooleanRef handled, StringRef errorMessage)
    throws COMException;
}
