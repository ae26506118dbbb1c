/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): a by-reference String argument.
 */
package com.develop.jawin;

public class StringRef {
	private String value;

	public StringRef(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setRef(String value) {
		this.value = value;
	}
}
