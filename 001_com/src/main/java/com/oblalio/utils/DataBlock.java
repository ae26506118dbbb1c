package com.oblalio.utils;

import com.oblalio.beans.Basic;

import java.util.ArrayList;
import java.util.List;

/**
 * A named block of data: an INI section with its name=value pairs, one such
 * pair, or one row of a list the server sends.
 */
public class DataBlock extends Basic {

	private String content = "";
	private List values = new ArrayList();
	private boolean state = false;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public List getValues() {
		return values;
	}

	public void setValues(List values) {
		this.values = values;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	/**
	 * The name as it may stand inside a JavaScript '...' literal.
	 */
	public String getNameForJS() {
		return forJS(getName());
	}

	/**
	 * The content as it may stand inside a JavaScript '...' literal.
	 */
	public String getContentForJS() {
		return forJS(getContent());
	}

	private static String forJS(String s) {
		if (s == null)
			return "";
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\"", "\\x22")
				.replace("\r", "\\r").replace("\n", "\\n");
	}
}
