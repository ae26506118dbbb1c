/*
 * Takes a one-time snapshot of a file or directory when constructed: its kind, its name, its
 * absolute path and, for regular files only, its last-modified time. Equality, hashing and
 * ordering all use the kind, the name ignoring case and that timestamp, but never the path. So
 * entries with the same name in different folders compare equal when those three match.
 */
package com.allelia.jscheduler.common.util;

import java.io.File;
import java.io.Serializable;

public class FileInfo implements Comparable, Serializable {

	private static final long serialVersionUID = -8441452295302891179L;

	private File file;
	private boolean isFile;
	private long timestamp;
	private String name;	
	private String path;

	public FileInfo(File file) {
		this.file=file;		
		isFile = file.isFile();
		// Directories always get timestamp 0, so two directories with the same name also match on
		// time.
		timestamp = (isFile ? file.lastModified() : 0);		
		name = file.getName();					
		path = file.getAbsolutePath();
		
	}

	
	public boolean equals(Object o) {
		return (compareTo(o) == 0);
	}
	
	public int hashCode() {
		int h = (isFile ? 1 : 0);
		if (name != null) {
			for (int i = 0; i < name.length(); i++) {
				// Folding each character through upper then lower case gives names that differ
				// only in case the same hash, which keeps hashCode in line with the
				// case-insensitive equals.
				h = 31 * h + Character.toLowerCase(Character.toUpperCase(name.charAt(i)));
			}
		}
		return 31 * h + (int) (timestamp ^ (timestamp >>> 32));
	}
	
	public int compareTo(Object obj)
	{
		// Zero if both describe the same entry (kind, name ignoring case, timestamp), non-zero otherwise
		
		// If we are comparing with a non-FileInfo object we can only indicate not equal
		if (obj == null || !(obj instanceof FileInfo)) 
		{
			return 1;
		}
		
		FileInfo other = (FileInfo) obj;
		
		if (isFile != other.isFile)
		{
			return (isFile ? 1 : -1);
		}
		
		if ((name == null && other.name != null) ||
			(name != null && other.name == null) ||	
		    (name != null && other.name != null && !name.equalsIgnoreCase(other.name)) ||		    
		    timestamp != other.timestamp)
		{
			// A null name sorts before a non-null one: null against "a" gives 0 - 1 = -1.
			int c = (name == null || other.name == null)
				? (name == null ? 0 : 1) - (other.name == null ? 0 : 1)
				: name.compareToIgnoreCase(other.name);
			if (c != 0)
			{
				return c;
			}
			// Reached only with equal names and different times, so the older entry sorts first;
			// for example, 100 against 200 gives -1.
			return (timestamp < other.timestamp ? -1 : 1);
		}
		
		return 0;
	}
	
	public File getFile() {
		return file;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getName() {
		return name;
	}

	public String getFullName() {
		return path;
	}
	
	public boolean isFile() {
		return isFile;
	}

	public boolean isDirectory() {
		return !isFile;
	}
	

}
