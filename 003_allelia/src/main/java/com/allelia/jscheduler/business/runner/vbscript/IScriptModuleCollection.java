package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;
import com.develop.jawin.ObjectRef;

/** IScriptModuleCollection interface class.
* <p>
* <table border=1>
* <tr><td><b>GUID:</b></td><td>{70841C6F-067D-11D0-95D8-00A02463AB28}</td></tr>
* </table>
* <p>
* Properties:
* <ul>
* <li> IUnknown  get_NewEnum()
* <li> IScriptModule  getItem(Object)
* <li> int  getCount()
* </ul>
* Methods:
* <ul>
* <li> IScriptModule  Add(String)
* <li> IScriptModule  Add(String, ObjectRef)
* </ul>
*/
public class IScriptModuleCollection extends DispatchPtr {
    /**
     * IID of the COM module-collection interface wrapped by this class; it must match that
     * interface.
     */
    public static final GUID proxyIID = new GUID("{70841C6F-067D-11D0-95D8-00A02463AB28}");
    /**
     * Registered once, when the class loads.
     */
    public static final int iidToken    = IdentityManager.registerProxy(proxyIID, IScriptModuleCollection.class);
    /**
     * No type-info token; always 0.
     */
    public int getTypeInfoToken()       { return 0; }
    public int getGuidToken()           { return iidToken; }
    /**
     * The constructors pass through to DispatchPtr. IScriptControl.getModules obtains an instance
     * by wrapping a DispatchPtr.
     */
    public IScriptModuleCollection() throws COMException { super(); }
    public IScriptModuleCollection(String str) throws COMException { super(str); }
    public IScriptModuleCollection(IUnknown unknown) throws COMException { super(unknown); }
    /**
     * getItem passes its index unchanged, and Count unboxes to int, so a null value throws
     * NullPointerException.
     */
    public IScriptModuleCollection(GUID guid) throws COMException { super(guid); }
    // -- Property ---
    /** _NewEnum property.  */
    public IUnknown get_NewEnum() throws COMException { return (IUnknown) get("_NewEnum"); }
    /** Item property.  */
    public IScriptModule getItem(Object index) throws COMException { return new IScriptModule((DispatchPtr) getN("Item", new Object[]{index}));}
    /** Count property.  */
    public int getCount() throws COMException { return (Integer) get("Count"); }
    /**
	Adds a Module to the Modules Collection.

	<p>
	JDOC: Add
*/
    public IScriptModule Add(String Name) throws COMException { return new IScriptModule((DispatchPtr) invokeN("Add", new Object[] {Name}, 1)); }

    /**
	Adds a Module to the Modules Collection.

	<p>
	JDOC: Add
*/
    public IScriptModule Add(String Name, ObjectRef pVar) throws COMException { return new IScriptModule((DispatchPtr) invokeN("Add", new Object[] {Name, pVar}, 2)); }


}
