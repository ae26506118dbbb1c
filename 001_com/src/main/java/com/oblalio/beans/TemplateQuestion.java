/*
 * Template question bean that renders itself as an HTML input chosen by its type: a select for
 * agent or profile lists, a yes/no radio pair, or a text box for any other type.
 */
package com.oblalio.beans;

import com.oblalio.utils.Utils;

/**
 * Bean to represent template questions.
 */

public class TemplateQuestion {

	private String name = "";
	private String type = "";
	private String value = "";
	private String description = "";
	private String[] listContent;

	public String[] getListContent() {
		return listContent;
	}

	public void setListContent(String[] listContent) {
		this.listContent = listContent;
	}


	public String getName() {
		return name;
	}

	/**
	 * Generating HTML for the question based on the type.
	 *
	 * @return an html snippet
	 */
	public String getHTMLQuestion() {
		// Type matching is exact and case-sensitive, so "yes/no" falls through to the text input.
		// The list types pass listContent twice, along with the current value, to the select
		// generator.
		if (getType().equals("REMOTE AGENT LIST") ||
				getType().equals("DB PROFILE LIST")) {
			return Utils.generateSelect(getName(), listContent,
					listContent,
					value,
					"", true);
		} else if (getType().equals("YES/NO")) {

			// Only an exact "Y" or "N" checks a button; any other value, including the default
			// empty string, leaves both buttons unchecked.
			String yesChecked = (value.equals("Y")) ? "checked" : "";
			String noChecked = (value.equals("N")) ? "checked" : "";
			return "<table>" +
					"<tr><td>Yes<td><input type=radio name=\""
					+ name
					+ "\" value=Y " + yesChecked + ">" +
					"<tr><td>No<td>" +
					"<input type=radio name=\""
					+ name
					+ "\" value=N " + noChecked + ">" +
					"</table>";

		} else {
			return Utils.generateTextInput(name, value,
					"30", "100");
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
