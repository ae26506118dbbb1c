package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;

/** IScriptControl interface class.
* <p>
* <table border=1>
* <tr><td><b>GUID:</b></td><td>{0E59F1D3-1FBE-11D0-8FF2-00A0D10038BC}</td></tr>
* </table>
* <p>
* Properties:
* <ul>
* <li> String  getLanguage()
* <li> void  setLanguage(String)
* <li> int  getState()
* <li> void  setState(int)
* <li> void  setSitehWnd(int)
* <li> int  getSitehWnd()
* <li> int  getTimeout()
* <li> void  setTimeout(int)
* <li> boolean  getAllowUI()
* <li> void  setAllowUI(boolean)
* <li> boolean  getUseSafeSubset()
* <li> void  setUseSafeSubset(boolean)
* <li> IScriptModuleCollection  getModules()
* <li> IScriptError  getError()
* <li> DispatchPtr  getCodeObject()
* <li> IScriptProcedureCollection  getProcedures()
* </ul>
* Methods:
* <ul>
* <li> void  _AboutBox()
* <li> void  AddObject(String, DispatchPtr, boolean)
* <li> void  Reset()
* <li> void  AddCode(String)
* <li> Object  Eval(String)
* <li> void  ExecuteStatement(String)
* </ul>
*/
public class IScriptControl extends DispatchPtr {
    /**
     * This IID identifies the COM interface that this wrapper dispatches to, and it must match
     * that interface.
     */
    public static final GUID proxyIID = new GUID("{0E59F1D3-1FBE-11D0-8FF2-00A0D10038BC}");
    /**
     * Registration runs once, when the class loads, and ties the IID to this class in
     * IdentityManager.
     */
    public static final int iidToken    = IdentityManager.registerProxy(proxyIID, IScriptControl.class);
    /**
     * No type-info token is supplied; 0 is returned.
     */
    public int getTypeInfoToken()       { return 0; }
    /**
     * Returns the token obtained from registration above.
     */
    public int getGuidToken()           { return iidToken; }
    /**
     * The constructors pass through to DispatchPtr. All property and method calls are late-bound
     * by name, so a misspelled name fails only at call time with a COMException.
     */
    public IScriptControl() throws COMException { super(); }
    public IScriptControl(String str) throws COMException { super(str); }
    /**
     * Wraps an existing object. The Modules, Error and Procedures getters use this path to wrap a
     * returned DispatchPtr.
     */
    public IScriptControl(IUnknown unknown) throws COMException { super(unknown); }
    /**
     * The int and boolean getters unbox the returned variant, so a null result throws
     * NullPointerException instead of COMException.
     */
    public IScriptControl(GUID guid) throws COMException { super(guid); }
    // -- Property ---
    /** Language property.  */
    public String getLanguage() throws COMException { return (String) get("Language"); }
    /** Language property.  */
    public void setLanguage(String parm) throws COMException { this.put("Language", parm); }
    /** State property.  */
    public int getState() throws COMException { return (Integer) get("State"); }
    /** State property.  */
    public void setState(int parm) throws COMException { this.put("State", new Integer(parm)); }
    /** SitehWnd property.  */
    public void setSitehWnd(int parm) throws COMException { this.put("SitehWnd", new Integer(parm)); }
    /** SitehWnd property.  */
    public int getSitehWnd() throws COMException { return (Integer) get("SitehWnd"); }
    /** Timeout property.  */
    public int getTimeout() throws COMException { return (Integer) get("Timeout"); }
    /** Timeout property.  */
    public void setTimeout(int parm) throws COMException { this.put("Timeout", new Integer(parm)); }
    /** AllowUI property.  */
    public boolean getAllowUI() throws COMException { return (Boolean) get("AllowUI"); }
    /** AllowUI property.  */
    public void setAllowUI(boolean parm) throws COMException { this.put("AllowUI", new Boolean(parm)); }
    /** UseSafeSubset property.  */
    public boolean getUseSafeSubset() throws COMException { return (Boolean) get("UseSafeSubset"); }
    /** UseSafeSubset property.  */
    public void setUseSafeSubset(boolean parm) throws COMException { this.put("UseSafeSubset", new Boolean(parm)); }
    /** Modules property.  */
    public IScriptModuleCollection getModules() throws COMException { return new IScriptModuleCollection((DispatchPtr) get("Modules")); }
    /** Error property.  */
    public IScriptError getError() throws COMException { return new IScriptError((DispatchPtr) get("Error")); }
    /** CodeObject property.  */
    public DispatchPtr getCodeObject() throws COMException { return (DispatchPtr) get("CodeObject"); }
    /** Procedures property.  */
    public IScriptProcedureCollection getProcedures() throws COMException { return new IScriptProcedureCollection((DispatchPtr) get("Procedures")); }
    /**
	Displays information about the ScriptControl

	<p>
	JDOC: AboutBox
*/
    public void _AboutBox() throws COMException { invoke("_AboutBox"); }

    /**
	Adds an object to this script document and makes its members available to your scripts.

	<p>
	JDOC: AddObject
*/
    public void AddObject(String KEY, com.develop.jawin.DispatchPtr Object, boolean AddMembers) throws COMException { invokeN("AddObject", new Object[] {KEY, Object, new Boolean(AddMembers)}, 3); }

    /**
	Resets this Script Control object to uninitialized state.

	<p>
	JDOC: Reset
*/
    public void Reset() throws COMException { invoke("Reset"); }

    /**
	Adds script code to your module or your Script Control object.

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
