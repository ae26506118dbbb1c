package com.allelia.jscheduler.business.runner.javascript;

import com.allelia.jscheduler.business.Business;

import org.apache.log4j.Logger;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.RhinoException;

/**
 * Thread that runs the actual script.
 */

public class JavaScriptThreadImpl extends Thread implements JavaScriptThread {

	private static Logger log=Logger.getLogger(JavaScriptThreadImpl.class);
	private JavaScriptRunner js;
	private String script;
	private Throwable ex;
	private Context cx; // the one and only context

	static {
		// Installs JavaScriptContextFactory as the global Rhino factory once per JVM. If a global
		// factory was already set, initGlobal throws IllegalStateException, which is ignored, and
		// the earlier factory stays in use.
		try {
			ContextFactory.initGlobal(new JavaScriptContextFactory());

		} catch (IllegalStateException e) {
			// the global factory has already been set
		}
	}


	public void evaluateScript() throws InterruptedException {
		String title="evaluateScript(): ";
		log.debug(title+"starting jsthread");

		// Blocks the caller until the script thread ends. Only a RhinoException is rethrown here;
		// any other error stays available through getError().
		start();

		log.debug(title+"waiting");
		join();

		
		if (getError() != null) {
			log.debug(title+"script terminated with exception: "+getError());
			if (getError() instanceof RhinoException) {
				log.debug(title+"rethrow instanceOf RhinoException");
				throw (RhinoException) getError();
			}

		}

	}	
	
	
	
	/**
	 * Constructor.
	 * 
	 * @param business The business object handed to the script runner.
	 * @param script The script to run.
	 */
	public JavaScriptThreadImpl(Business business, String script) {
	  js=new JavaScriptRunner(business);
	  this.script=script;		
		setPriority(MIN_PRIORITY + 1);
		setName("JavaScript");
	}

	/**
	 * Runs the script in this thread.
	 */
	public void run() {
		log.debug("jsthread started");
		try {
			cx=Context.enter();			
		
		 js.runScript(cx,script);
		

		} catch (Throwable e) {
			ex = e;
			log.debug(e);

		} finally {
			// Leaves the context entered on this thread in run(). The script itself never ends
			// without reaching this line.
			Context.exit();
			log.debug("jsthread stopped");
		}
	}

	/**
	 * Stops the entire debugger and javascript.
	 */
		public void stopJScript() {
		log.debug("stopJScript()");
		try {
			// cx is null until run() has entered the context. A null or a cast failure is only
			// logged here, and js.stop() still runs.
			JavaScriptContextFactory.JSCustomContext jsc = (JavaScriptContextFactory.JSCustomContext) cx;
			jsc.stopJScript();
		} catch (Exception e) {
			log.debug( e.getMessage());
		}
		js.stop();
	}

	public boolean isStoppedJScript() {
	
		JavaScriptContextFactory.JSCustomContext cx_ =(JavaScriptContextFactory.JSCustomContext) cx;

		return cx_.isStoppedJScript();
	}

	
	/**
	 * Returns a runtime error that's happened in the script.
	 */
	public Throwable getError() {
		return ex;
	}

}
