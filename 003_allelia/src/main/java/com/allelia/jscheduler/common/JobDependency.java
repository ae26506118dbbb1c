/*
 * Links a parent job to a child job and records, as boolean flags, which of five numbered
 * dependency kinds are active. equals compares parent, child and the whole flag array, while
 * jobsEquals ignores the flags. clone copies every flag into a new object that shares the same two
 * job references.
 */
package com.allelia.jscheduler.common;

import java.util.Arrays;

/**
 * Defines dependency between two jobs.
 *
 */
public class JobDependency {
	private JobProperties parent;
	private JobProperties child;
	
	/**
	 * Only indexes 0 to 4 exist; any other index passed to the constructor or to the flag
	 * accessors throws ArrayIndexOutOfBoundsException.
	 */
	private boolean[] dependencyTypes = new boolean[5];
	
	public JobDependency(JobProperties parent, JobProperties child, int dependencyType) {
		this.parent = parent;
		this.child = child;
		this.dependencyTypes[dependencyType] = true;
	}
	public JobDependency(JobProperties parent, JobProperties child) {
		this.parent = parent;
		this.child = child;
		// When no type is given, kind 1 is the one switched on.
		this.dependencyTypes[1] = true;
	}
	public JobProperties getParent() {
		return parent;
	}
	public void setParent(JobProperties parent) {
		this.parent = parent;
	}
	public JobProperties getChild() {
		return child;
	}
	public void setChild(JobProperties child) {
		this.child = child;
	}
	
	public boolean hasDependencyType(int dependencyType) {
		return dependencyTypes[dependencyType];
	}

	public void setDependencyType(int dependencyType, boolean isActive) {
		dependencyTypes[dependencyType] = isActive;
	}
	
	/**
	 * Matches on child and parent only, so two dependencies between the same jobs but with
	 * different flags count as equal here.
	 */
	public boolean jobsEquals(JobDependency curDependency) {
		if (!this.child.equals((Object)curDependency.child))
			return false;
		if (!this.parent.equals((Object)curDependency.parent))
			return false;
		
		return true;
	}
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		
		if (!(obj instanceof JobDependency))
			return false;
		
		JobDependency curDependency = (JobDependency)obj;
		
		if (!this.child.equals((Object)curDependency.child))
			return false;
		if (!Arrays.equals(this.dependencyTypes, curDependency.dependencyTypes))
			return false;
		if (!this.parent.equals((Object)curDependency.parent))
			return false;
		
		return true;
	}
	public Object clone() {
		// The two-argument constructor sets flag 1, but the loop below overwrites all five flags,
		// so the copy's flags match this object exactly.
		JobDependency dependency = new JobDependency(this.getParent(), this.getChild());
		
		for (int i=0; i<5;i++)
			dependency.setDependencyType(i, this.hasDependencyType(i));
	
		return dependency;
	}
	public String toString()
	{
		String str = "";

		// Each flag is followed by a comma; the default kind gives
		// "false,true,false,false,false,".
		for (int i = 0; i < dependencyTypes.length; i++)
			str += dependencyTypes[i] + ",";

		return  parent.getId() + ":" + parent.getName() +
                "->" +
                child.getId() + ":" + child.getName() +
                "(" + str + ")";
	}

	/**
	 * Builds exactly the same text as toString.
	 */
	public String toXMLString() {
		String str = "";

		for (int i = 0; i < dependencyTypes.length; i++)
			str += dependencyTypes[i] + ",";

		return  parent.getId() + ":" + parent.getName() +
				"->" +
				child.getId() + ":" + child.getName() +
				"(" + str + ")";
	}
}
