/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): a by-reference Boolean argument.
 */
package com.develop.jawin;

public class BooleanRef {
	private Boolean value;

	public BooleanRef(Boolean value) {
		this.value = value;
	}

	public Boolean getValue() {
		return value;
	}

	public void setRef(Boolean value) {
		this.value = value;
	}
}
