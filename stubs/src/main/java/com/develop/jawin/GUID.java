/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): a COM class or interface id.
 */
package com.develop.jawin;

public class GUID {
	private final String id;

	public GUID(String id) {
		this.id = id;
	}

	public String toString() {
		return id;
	}
}
