package com.allelia.jscheduler.ejb;

//--------------------------------------------------------------------------------------------------

/**
 * J24x7EJBException class: the application exception of J24x7EJB. Code 1: the call did not reach
 * the server (not connected, transport error); code 2: the server refused it, the message is its
 * last error.
 */

//--------------------------------------------------------------------------------------------------

public class J24x7EJBException extends Exception {

	private int code;

	//--------------------------------------------------

	public J24x7EJBException(int code) {
		this(code, "");
	}

	//--------------------------------------------------

	public J24x7EJBException(int code, String message) {
		super(message);
		this.code = code;
	}

	//--------------------------------------------------

	public int getCode() {
		return code;
	}
}
