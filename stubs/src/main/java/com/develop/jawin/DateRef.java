/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): a by-reference Date argument.
 */
package com.develop.jawin;

public class DateRef {
	private java.util.Date value;

	public DateRef(java.util.Date value) {
		this.value = value;
	}

	public java.util.Date getValue() {
		return value;
	}

	public void setRef(java.util.Date value) {
		this.value = value;
	}
}
