/*
 * Folder bean that collects jobs in the order they are added; getJobsList returns the list itself,
 * so changes made through it change the count.
 */
package com.oblalio.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represent folder in 24x7.
 */
public class Folder extends Basic {

	private List jobsList = new ArrayList();

	public int getJobsCount() {
		return jobsList.size();
	}

	public void addJob(Job job) {
		jobsList.add(job);
	}

	public List getJobsList() {
		return jobsList;
	}

}
