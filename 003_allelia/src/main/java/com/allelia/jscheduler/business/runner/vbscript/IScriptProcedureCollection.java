/*
 * Wraps a COM dispatch collection of script procedures. It reads the collection's count and
 * enumerator as late-bound properties and looks up single entries by a key the caller supplies.
 * Like IScriptProcedure, it registers its own interface ID with IdentityManager at class load and
 * returns that token from getGuidToken.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;

public class IScriptProcedureCollection extends DispatchPtr
{
    public static final GUID proxyIID = new GUID("{70841C71-067D-11D0-95D8-00A02463AB28}");
    public static final int iidToken = IdentityManager.registerProxy(proxyIID, IScriptProcedureCollection.class);
    public IScriptProcedureCollection()
        throws COMException
    { }
    public IScriptProcedureCollection(String progId) throws COMException
    { super(progId); }
    public IScriptProcedureCollection(IUnknown unknown)
        throws COMException
    { super(unknown); }

    public IScriptProcedureCollection(GUID iid)
     throws COMException
    {
        super(iid);
    }

    public int getTypeInfoToken()
    { return 0; }

    public int getGuidToken()
    { return iidToken; }

    // Properties

    public IUnknown get_NewEnum()
     throws COMException
    {
       // The enumerator is returned as a raw IUnknown and is not wrapped in a typed proxy.
       return (IUnknown) get("_NewEnum");
    }

    public IScriptProcedure getItem(Object procedurename)
     throws COMException
    {
       // Item is a parameterized property, so getN passes the key as its only argument; the
       // returned dispatch pointer is rewrapped through the IUnknown constructor to give named
       // access to the procedure's properties.
       return new IScriptProcedure((DispatchPtr) getN("Item", new Object[] {procedurename}));
    }

    public int getCount()
     throws COMException
    {
       return ((Integer) get("Count")).intValue();
    }

}
