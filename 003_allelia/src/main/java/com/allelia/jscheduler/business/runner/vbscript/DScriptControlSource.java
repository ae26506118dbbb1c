/*
 * Declares a COM event-source interface with its proxy interface GUID, a shared map, and dispatch
 * ids 3000 and 3001 for the Error and Timeout callbacks.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.GUID;

import java.util.HashMap;

public interface DScriptControlSource {

    static final HashMap mthsMap = new HashMap();

    static final GUID proxyIID = new GUID("{8B167D60-8605-11D0-ABCB-00A0C90FFFC0}");
    static final int idError = 3000;
    static final int idTimeout = 3001;

    public void Error(Object description)
            throws COMException;

    public void Timeout(Object timeoutName)
            throws COMException;

}
