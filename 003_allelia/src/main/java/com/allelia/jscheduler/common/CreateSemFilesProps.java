/*
 * Holds one semaphore-files string for a job, on top of what JobRTEvents supplies; it stays null
 * until set.
 */
package com.allelia.jscheduler.common;

/**
 * Represents properties for create semaphore files job
 */
public class CreateSemFilesProps extends JobRTEvents {

	private String semaphoreFiles;
	
	public CreateSemFilesProps() {
		semaphoreFiles = null;
	}
	
	public String getSemaphoreFiles() {
		return semaphoreFiles;
	}
	
	public void setSemaphoreFiles(String semaphoreFiles) {
		this.semaphoreFiles = semaphoreFiles;
	}
}
