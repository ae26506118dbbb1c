/*
 * Holds one XML file's in-memory state: its file name, its root record, a flat id-to-record map,
 * and a flag telling whether saving had to create the file.
 */
package com.allelia.jscheduler.business.preferences.converter;

import com.allelia.jscheduler.db.Record;

import java.util.HashMap;
import java.util.Map;

public class XMLStore {

	private Record root;
	private Map idIndex;
	private String file;
	private boolean firstCreated;

	public XMLStore(Record root, String file) {
		this.root = root;
		this.file = file;
		firstCreated = false;
		idIndex = new HashMap();
	}

	public Record getRoot() {
		return root;
	}

	public void setRoot(Record root) {
		this.root = root;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	/**
	 * Returns the live map, which XMLFileDb reads and changes in place.
	 */
	public Map idIndex() {
		return idIndex;
	}

	public boolean isFirstCreated() {
		return firstCreated;
	}

	public void setFirstCreated(boolean firstCreated) {
		this.firstCreated = firstCreated;
	}
}
