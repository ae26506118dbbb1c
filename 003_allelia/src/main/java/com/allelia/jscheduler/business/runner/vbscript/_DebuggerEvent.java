/*
 * Jawin dispatch proxy whose IID is registered with IdentityManager when the class loads. It calls
 * three COM methods by name: HandleEvent with two ints, which returns a Boolean; StartListener,
 * which returns an int; and CloseListener.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;

public class _DebuggerEvent extends DispatchPtr {
	// Class Constants
	public static final GUID proxyIID = new GUID("{180726E1-7085-4E8E-B950-4A6301B92CA3}");
	public static final int iidToken = IdentityManager.registerProxy(proxyIID,
			_DebuggerEvent.class);

	/**
	 * 0 is returned for the type info token, so the proxy doesn't identify a type-info entry.
	 */
	public int getTypeInfoToken() {
		return 0;
	}

	public int getGuidToken() {
		return _DebuggerEvent.iidToken;
	}

	public _DebuggerEvent() throws COMException {
	}

	/**
	 * The CLSID constructors create a new COM object, while the IUnknown constructor wraps an
	 * existing one.
	 */
	public _DebuggerEvent(String clsid) throws COMException {
		super(clsid);
	}

	public _DebuggerEvent(IUnknown unk) throws COMException {
		super(unk);
	}

	public _DebuggerEvent(GUID clsid) throws COMException {
		super(clsid);
	}

	public boolean HandleEvent(int lEvent, int lCookie) throws COMException {
		// Both ints are boxed for the dispatch call, and the Boolean result is unboxed. A
		// non-Boolean result would throw ClassCastException.
		return ((Boolean) invokeN("HandleEvent", new Object[] { new Integer(lEvent),
				new Integer(lCookie) }, 2)).booleanValue();
	}

	public int StartListener() throws COMException {
		// The dispatch result is cast to Integer and unboxed.
		return ((Integer) invoke("StartListener")).intValue();
	}

	public void CloseListener() throws COMException {
		invoke("CloseListener");
	}
}
