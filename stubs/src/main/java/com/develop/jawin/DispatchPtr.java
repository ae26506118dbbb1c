/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): an IDispatch pointer.
 * COM is a Windows host service; off Windows no object can be created or called, so every
 * constructor and call throws COMException. The callers check business.isWindows() before.
 */
package com.develop.jawin;

public class DispatchPtr extends IUnknown {
	private static COMException unavailable() {
		return new COMException("COM not available on " + System.getProperty("os.name"));
	}

	public DispatchPtr() throws COMException {
		throw unavailable();
	}

	public DispatchPtr(String progId) throws COMException {
		throw unavailable();
	}

	public DispatchPtr(IUnknown unknown) throws COMException {
		throw unavailable();
	}

	public DispatchPtr(GUID clsid) throws COMException {
		throw unavailable();
	}

	public Object invoke(String name) throws COMException {
		throw unavailable();
	}

	public Object invokeN(String name, Object[] args) throws COMException {
		throw unavailable();
	}

	public Object invokeN(String name, Object[] args, int argCount) throws COMException {
		throw unavailable();
	}

	public Object get(String name) throws COMException {
		throw unavailable();
	}

	public Object getN(String name, Object[] args) throws COMException {
		throw unavailable();
	}

	public void put(String name, Object value) throws COMException {
		throw unavailable();
	}

	public void addEventListener(Class eventInterface, Object listener) throws COMException {
		throw unavailable();
	}

	public int getUnknown() {
		return 0;
	}

	public void close() {
	}
}
