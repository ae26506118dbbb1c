package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.GUID;

/**
 * Opposite to ActiveX DLL <b>vb24x7.dll</b>. supply the information of mail object.
 */
public interface Mail  {
	/**
	 * Class id.
	 */
	static final GUID clsID = new GUID("{F36D790E-B173-4ED5-B260-0A8E07DDB389}");
	
	/**
	 * The program id.
	 */
	static final String progID = new String("vb24x7.Mail");
	
	/**
	 * The mail object name.
	 */
	static final String objName  = new String("Mail");
}
