/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): COM exists only on a Windows host.
 * Every COM call in this stand-in fails with this exception.
 */
package com.develop.jawin;

public class COMException extends Exception {
	public COMException(String message) {
		super(message);
	}
}
