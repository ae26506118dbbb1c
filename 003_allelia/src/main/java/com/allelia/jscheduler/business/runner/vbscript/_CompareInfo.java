/*
 * Jawin dispatch proxy for a COM interface whose IID is registered with IdentityManager when the
 * class loads. Its methods are late-bound IDispatch calls by member name. CompareInfo passes two
 * StringRef arguments, and the two getters return string results.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.COMException;
import com.develop.jawin.DispatchPtr;
import com.develop.jawin.GUID;
import com.develop.jawin.IUnknown;
import com.develop.jawin.IdentityManager;
import com.develop.jawin.StringRef;

public class _CompareInfo extends DispatchPtr {
	// Class Constants
	public static final GUID proxyIID = new GUID("{D1214F7C-817A-4C70-B523-CE4C8CD22344}");
	/**
	 * The token returned here is what getGuidToken reports, linking this proxy class to the IID.
	 */
	public static final int iidToken = IdentityManager.registerProxy(proxyIID,
			_CompareInfo.class);

	public int getTypeInfoToken() {
		return 0;
	}

	public int getGuidToken() {
		return _CompareInfo.iidToken;
	}

	public _CompareInfo() throws COMException {
	}

	/**
	 * The CLSID constructors create a new COM object, while the IUnknown constructor wraps an
	 * existing one.
	 */
	public _CompareInfo(String clsid) throws COMException {
		super(clsid);
	}

	public _CompareInfo(IUnknown unk) throws COMException {
		super(unk);
	}

	public _CompareInfo(GUID clsid) throws COMException {
		super(clsid);
	}

	public void CompareInfo(StringRef leftlist, StringRef rightlist) throws COMException {
		// StringRef arguments let the COM method write strings back into leftlist and rightlist.
		invokeN("CompareInfo", new Object[] { leftlist, rightlist }, 2);
	}

	public String getLocalList() throws COMException {
		return (String) invoke("getLocalList");
	}

	public String getRemoteList() throws COMException {
		return (String) invoke("getRemoteList");
	}
}
