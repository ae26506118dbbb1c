package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

/**
 * Opposite to <b>vb24x7.dll</b>, it supply some method to operate process entity.
 */
public interface Process {
	/**
	 * The class ID.
	 */
	static final GUID clsID = new GUID("{B584E32F-21B9-4831-A14D-733FFA689C44}");
	
	/**
	 * The program id.
	 */
	static final String progID = new String("vb24x7.Process");
	
	/**
	 * The process object name.
	 */
	static final String objName = new String("Process");
}
