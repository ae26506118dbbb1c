/*
 * Serializable value holding a template's name, file and data, returned by getJobTemplateData. Its
 * public constructor lets any package build one, and with no setters the three strings stay as
 * constructed.
 */
package com.allelia.jscheduler.ejb;

import java.io.Serializable;

//--------------------------------------------------------------------------------------------------

/**
 * JobTemplateContent class
 */

//--------------------------------------------------------------------------------------------------

public class JobTemplateContent implements Serializable {

	private String templateName = null;
	private String templateFile = null;
	private String data = null;

	//--------------------------------------------------
	
	public JobTemplateContent(String templateName, String templateFile,
			String data) {
		// Values are stored exactly as passed, nulls included; nothing checks templateFile against
		// templateName.
		this.templateName = templateName;
		this.templateFile = templateFile;
		this.data = data;
	}
	
	//--------------------------------------------------

	public String getTemplateName() {
		return templateName;
	}
	
	//--------------------------------------------------

	public String getTemplateFile() {
		return templateFile;
	}
	
	//--------------------------------------------------

	public String getData() {
		return data;
	}
	
}
