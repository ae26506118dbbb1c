package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;

/** IScriptModule interface class.
* <p>
* <table border=1>
* <tr><td><b>GUID:</b></td><td>{70841C70-067D-11D0-95D8-00A02463AB28}</td></tr>
* </table>
* <p>
* Properties:
* <ul>
* <li> String  getName()
* <li> DispatchPtr  getCodeObject()
* <li> IScriptProcedureCollection  getProcedures()
* </ul>
* Methods:
* <ul>
* <li> void  AddCode(String)
* <li> Object  Eval(String)
* <li> void  ExecuteStatement(String)
* </ul>
*/
public class IScriptModule extends DispatchPtr {
    /**
     * IID of the COM module interface wrapped by this class; it must match that interface.
     */
    public static final GUID proxyIID = new GUID("{70841C70-067D-11D0-95D8-00A02463AB28}");
    /**
     * Registered once, when the class loads.
     */
    public static final int iidToken    = IdentityManager.registerProxy(proxyIID, IScriptModule.class);
    /**
     * No type-info token; always 0.
     */
    public int getTypeInfoToken()       { return 0; }
    public int getGuidToken()           { return iidToken; }
    /**
     * The constructors pass through to DispatchPtr. The collection's getItem and Add obtain
     * instances through the IUnknown form.
     */
    public IScriptModule() throws COMException { super(); }
    public IScriptModule(String str) throws COMException { super(str); }
    public IScriptModule(IUnknown unknown) throws COMException { super(unknown); }
    /**
     * AddCode, Eval and ExecuteStatement each pass exactly one argument by name. A wrong name or
     * argument count fails only when called.
     */
    public IScriptModule(GUID guid) throws COMException { super(guid); }
    // -- Property ---
    /** Name property.  */
    public String getName() throws COMException { return (String) get("Name"); }
    /** CodeObject property.  */
    public DispatchPtr getCodeObject() throws COMException { return (DispatchPtr) get("CodeObject"); }
    /** Procedures property.  */
    public IScriptProcedureCollection getProcedures() throws COMException { return new IScriptProcedureCollection((DispatchPtr) get("Procedures")); }
    /**
	Adds script code, contained in the string parameter, to the module.

	<p>
	JDOC: AddCode
*/
    public void AddCode(String Code) throws COMException { invokeN("AddCode", new Object[] {Code}, 1); }

    /**
	Evaluates an expression or statement and returns a Variant value.

	<p>
	JDOC: Eval
*/
    public Object Eval(String Expression) throws COMException { return invokeN("Eval", new Object[] {Expression}, 1); }

    /**
	Executes the statement given in the string.

	<p>
	JDOC: ExecuteStatement
*/
    public void ExecuteStatement(String Statement) throws COMException { invokeN("ExecuteStatement", new Object[] {Statement}, 1); }


}
