package com.allelia.jscheduler.business.runner.javascript;

/**
 * A script run on its own thread, that the caller waits for and can stop.
 */
public interface JavaScriptThread {

	/**
	 * Runs the script and blocks until it ends; a script error is rethrown.
	 */
	public void evaluateScript() throws InterruptedException;

	public void stopJScript();

	public boolean isStoppedJScript();

	public Throwable getError();
}
