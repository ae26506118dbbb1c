/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): a by-reference Integer argument.
 */
package com.develop.jawin;

public class IntegerRef {
	private Integer value;

	public IntegerRef(Integer value) {
		this.value = value;
	}

	public Integer getValue() {
		return value;
	}

	public void setRef(Integer value) {
		this.value = value;
	}
}
