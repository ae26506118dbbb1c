/*
 * Forwards each debugger break to the VBScript debugger GUI and tells the COM caller through its
 * reference arguments whether the break was handled.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.IntegerRef;
import com.develop.jawin.StringRef;

import org.apache.log4j.Logger;

public class __DebuggerEventImpl
  implements __DebuggerEvent
{
  /**
   * Logs under the interface's class, not under this implementation class.
   */
  private static Logger log = Logger.getLogger(__DebuggerEvent.class);
  private VBScriptDebuggerGUI debugGUI = null;
  
  public __DebuggerEventImpl(VBScriptDebuggerGUI debugGUI)
  {
    this.debugGUI = debugGUI;
  }
  
  @Override
  public void DebuggerEvent(Object sender, IntegerRef breakReasonRef, IntegerRef lineRef, BooleanRef handled, StringRef errorMessage)
    throws COMException
  {
    try
    {
      int breakReason = breakReasonRef.getValue();
      
      int line = lineRef.getValue();
      
      log.debug("DebuggerEvent: breakReason=" + breakReason + "; line=" + line);
      
      this.debugGUI.enterInterrupt(breakReason, line);
      
      log.debug("Event handled");
      
      handled.setRef(Boolean.TRUE);
      // On success the error message is set to an empty string, so the caller gets no error text.
      errorMessage.setRef("");
    }
    catch (Exception e)
    {
      log.debug(e.getMessage());
      
      handled.setRef(Boolean.FALSE);
      errorMessage.setRef(e.getMessage());
      
      // After a failure has been reported, the GUI is still entered with the fixed values 2 and
      // -1. An exception thrown by this second call is not caught here.
      this.debugGUI.enterInterrupt(2, -1);
    }
  }
}
