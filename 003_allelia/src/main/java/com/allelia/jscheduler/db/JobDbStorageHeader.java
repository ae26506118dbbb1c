package com.allelia.jscheduler.db;

import java.util.LinkedList;
import java.util.List;

/**
 * Class that encapsulates database header info: version, uid, record types and the names and types
 * of their properties.
 */
public class JobDbStorageHeader {
    
    /**
     * version and uid are not used in equals or hashCode. Two headers with the same layout are
     * equal whatever their version or uid.
     */
    private int version;
    private String uid;

    /**
     * List of record types. List of all different classes persisted in storage (for example,
     * JobProperties, Folder).
     */
    private List objectTypes = new LinkedList();
    /**
     * List of  all fields for each record type.
     */
    private List objectPropertyNames = new LinkedList();
    /**
     * List of all field types for each record type.
     */
    private List objectPropertyTypes = new LinkedList();

    public JobDbStorageHeader(int version) {
    	this();
    	this.version = version;
    }
    
    public JobDbStorageHeader() {
    }

    public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
	
    /**
     * These getters return the live lists, not copies, and the setters store the given reference,
     * so changes are shared with callers.
     */
    public List getObjectTypes() {
        return objectTypes;
    }

    public void setObjectTypes(List objectTypes) {
        this.objectTypes = objectTypes;
    }

    public List getObjectPropertyNames() {
        return objectPropertyNames;
    }

    public void setObjectPropertyNames(List objectPropertyNames) {
        this.objectPropertyNames = objectPropertyNames;
    }

    public List getObjectPropertyTypes() {
        return objectPropertyTypes;
    }

    public void setObjectPropertyTypes(List objectPropertyTypes) {
        this.objectPropertyTypes = objectPropertyTypes;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof JobDbStorageHeader)) {
            return false;
        }

        JobDbStorageHeader storageHeader = (JobDbStorageHeader) obj;

        if (!objectPropertyNames.equals(storageHeader.objectPropertyNames)) {
            return false;
        }
        if (!objectPropertyTypes.equals(storageHeader.objectPropertyTypes)) {
            return false;
        }
        if (!objectTypes.equals(storageHeader.objectTypes)) {
            return false;
        }
        return true;
    }

    /**
     * hashCode uses the same three lists as equals, so equal headers get equal hash codes.
     */
    public int hashCode() {
        int result;
        result = objectTypes.hashCode();
        result = 29 * result + objectPropertyNames.hashCode();
        result = 29 * result + objectPropertyTypes.hashCode();
        return result;
    }
}
