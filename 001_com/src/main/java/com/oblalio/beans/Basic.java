package com.oblalio.beans;

import com.oblalio.utils.Utils;

/**
 * Base bean of the items the server lists: an id and a name.
 */
public class Basic {

	private int id = 0;
	private String name = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The name made safe to put into HTML.
	 */
	public String getFilteredName() {
		return Utils.stringToHTMLString(getName());
	}
}
