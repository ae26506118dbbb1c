/*
 * Stand-in for the Jawin Windows COM bridge (com.develop.jawin): base of the COM object wrappers.
 */
package com.develop.jawin;

public class IUnknown {
}
