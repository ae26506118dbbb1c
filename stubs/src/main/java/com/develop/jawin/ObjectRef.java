/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): a by-reference Object argument.
 */
package com.develop.jawin;

public class ObjectRef {
	private Object value;

	public ObjectRef(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}

	public void setRef(Object value) {
		this.value = value;
	}
}
