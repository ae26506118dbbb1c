package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;

/** IScriptError interface class.
* <p>
* <table border=1>
* <tr><td><b>GUID:</b></td><td>{70841C78-067D-11D0-95D8-00A02463AB28}</td></tr>
* </table>
* <p>
* Properties:
* <ul>
* <li> int  getNumber()
* <li> String  getSource()
* <li> String  getDescription()
* <li> String  getHelpFile()
* <li> int  getHelpContext()
* <li> String  getText()
* <li> int  getLine()
* <li> int  getColumn()
* </ul>
* Methods:
* <ul>
* <li> void  Clear()
* </ul>
*/
public class IScriptError extends DispatchPtr {
    /**
     * IID of the COM error interface wrapped by this class; it must match that interface.
     */
    public static final GUID proxyIID = new GUID("{70841C78-067D-11D0-95D8-00A02463AB28}");
    /**
     * Registered once, when the class loads.
     */
    public static final int iidToken    = IdentityManager.registerProxy(proxyIID, IScriptError.class);
    /**
     * No type-info token; always 0.
     */
    public int getTypeInfoToken()       { return 0; }
    public int getGuidToken()           { return iidToken; }
    /**
     * The constructors pass through to DispatchPtr. IScriptControl.getError obtains an instance by
     * wrapping a DispatchPtr.
     */
    public IScriptError() throws COMException { super(); }
    public IScriptError(String str) throws COMException { super(str); }
    public IScriptError(IUnknown unknown) throws COMException { super(unknown); }
    /**
     * The int getters unbox the returned variant, so a null value throws NullPointerException.
     * Clear is invoked by name and fails only at call time if that name is wrong.
     */
    public IScriptError(GUID guid) throws COMException { super(guid); }
    // -- Property ---
    /** Number property.  */
    public int getNumber() throws COMException { return (Integer) get("Number"); }
    /** Source property.  */
    public String getSource() throws COMException { return (String) get("Source"); }
    /** Description property.  */
    public String getDescription() throws COMException { return (String) get("Description"); }
    /** HelpFile property.  */
    public String getHelpFile() throws COMException { return (String) get("HelpFile"); }
    /** HelpContext property.  */
    public int getHelpContext() throws COMException { return (Integer) get("HelpContext"); }
    /** Text property.  */
    public String getText() throws COMException { return (String) get("Text"); }
    /** Line property.  */
    public int getLine() throws COMException { return (Integer) get("Line"); }
    /** Column property.  */
    public int getColumn() throws COMException { return (Integer) get("Column"); }
    /**
	Clears the contents of the scripting exception.

	<p>
	JDOC: Clear
*/
    public void Clear() throws COMException { invoke("Clear"); }


}
