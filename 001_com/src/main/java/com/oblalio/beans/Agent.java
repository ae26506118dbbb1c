/*
 * Agent bean whose setters pass each string through handleString, so values stored through them
 * are never null. getTypes gives the selectable agent types for a platform as "key|label" strings,
 * where the key before the bar may be empty.
 */
package com.oblalio.beans;

public class Agent extends Basic {

	private String method = "WinSock";
	private String location = "";
	private String port = "1096";
	private String options = "";
	private String newName = "";
	private String type = "24x7 Agent Multi-platform " +
			"Edition";

	public String getNewName() {
		return newName;
	}

	public void setNewName(String newName) {
		this.newName = handleString(newName);
	}

	public void setName(String name) {
		super.setName(handleString(name));
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = handleString(method);
	}

	/**
	 * Null becomes "" and surrounding whitespace is removed, so " x " is stored as "x".
	 */
	private String handleString(String method) {
		return method == null ? "" : method.trim();
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = handleString(location);
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = handleString(port);
	}

	public String getOptions() {
		return options;
	}

	public void setOptions(String options) {
		this.options = handleString(options);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = handleString(type);
	}

	public String[] getTypes(String platform) {

		// Only the platform "java", in any letter case, gets all four types; any other value gets
		// just the Windows edition entry. The platform must be non-null, since equalsIgnoreCase is
		// called on it.
		if (platform.equalsIgnoreCase("java")) {
			return new String[]{"|24x7 Agent Multi-platform " +
					"Edition",
					"encrypt|24x7 Agent Multi-platform Edition (Encrypted " +
							"Communications)",
					"3.x|24x7 Scheduler/Agent Windows " +
							"Edition", "z/os|z/OS (or OS/390) FTP Daemon"
			};
		} else {
			return new String[]{"3.x|24x7 Scheduler/Agent " +
					"Windows " +
					"Edition"};
		}


	}
}
