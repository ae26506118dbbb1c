package com.oblalio.beans;

/**
 * A system option of the scheduler: its name, description, value type
 * ("text", "yesno", "long", "list" ...) and, for lists, the choices.
 */
public class SystemOption {

	private String name;
	private String description;
	private String type;
	private String[] variants = new String[0];

	public SystemOption(String name, String description, String type) {
		this.name = name;
		this.description = description;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getType() {
		return type;
	}

	public String[] getVariants() {
		return variants;
	}

	public void setVariants(String[] variants) {
		this.variants = variants;
	}
}
