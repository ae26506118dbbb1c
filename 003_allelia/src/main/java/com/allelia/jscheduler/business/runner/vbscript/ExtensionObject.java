/*
 * Immutable holder pairing a name with an int value given as pUnknown, both set once in the
 * constructor.
 */
package com.allelia.jscheduler.business.runner.vbscript;

final class ExtensionObject {
	private String name = null;

	private int ptrUnknown = 0;

	public ExtensionObject(String name, int pUnknown) {
		this.name = name;
		ptrUnknown = pUnknown;
	}

	public String getName() {
		return name;
	}

	public int getUnknown() {
		return ptrUnknown;
	}
}
