package com.allelia.jscheduler.business.jobtemplates;

/**
 * A %NAME% placeholder of a job template: its number in the template, its type code (1 text,
 * 2 yes/no, 3 file, 4 directory, 5 agent, 6 database profile), description and the value that
 * replaces it.
 */
public class TemplateVariable implements Cloneable {
	private int id;

	private String name;

	private int type;

	private String value;

	private String description;

	public TemplateVariable() {
	}

	public TemplateVariable(int type, String name, String value) {
		this.type = type;
		this.name = name;
		this.value = value;
	}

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

	public int getType() {
		return type;
	}

	/**
	 * The template file holds the type as text ("%NAME%=type,description").
	 */
	public void setType(String type) {
		this.type = Integer.parseInt(type.trim());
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

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
