/*
 * Checked exception that carries only a caller-supplied message text.
 */
package com.oblalio.utils;

public class JDPBConnectException
    extends Exception {

    public JDPBConnectException (String message) {
        super(message);
    }

    
}
