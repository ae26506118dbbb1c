/*
 * Wraps a COM dispatch object describing one script procedure and exposes its name, its argument
 * count and whether it returns a value, each read as a late-bound property through the Jawin
 * DispatchPtr base. The interface ID is registered with IdentityManager when the class loads, and
 * getGuidToken hands that token back to Jawin.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;

public class IScriptProcedure extends DispatchPtr
{
    public static final GUID proxyIID = new GUID("{70841C73-067D-11D0-95D8-00A02463AB28}");
    public static final int iidToken = IdentityManager.registerProxy(proxyIID, IScriptProcedure.class);
    public IScriptProcedure()
        throws COMException
    { }
    public IScriptProcedure(String progId) throws COMException
    { super(progId); }
    public IScriptProcedure(IUnknown unknown)
        throws COMException
    { super(unknown); }

    public IScriptProcedure(GUID iid)
     throws COMException
    {
        super(iid);
    }

    public int getTypeInfoToken()
    { return 0; }

    public int getGuidToken()
    { return iidToken; }

    // Properties

    public String getName()
     throws COMException
    {
       return (String) get("Name");
    }

    public int getNumArgs()
     throws COMException
    {
       // The property comes back as a boxed Object; the cast assumes an Integer and unboxes it.
       return ((Integer) get("NumArgs")).intValue();
    }

    public boolean getHasReturnValue()
     throws COMException
    {
       return ((Boolean) get("HasReturnValue")).booleanValue();
    }

}
