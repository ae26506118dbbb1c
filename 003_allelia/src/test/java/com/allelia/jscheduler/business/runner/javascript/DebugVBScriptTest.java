/*
 * Checks that VBScriptRunner, on a business whose isWindows answers false, throws
 * VBScriptRuntimeException for evalScript, runScript and debugScript alike, with the resource text
 * of LogRecord.VBSCRIPT_NOTSUPPORTED as its message.
 */
package com.allelia.jscheduler.business.runner.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptRunner;
import com.allelia.jscheduler.business.runner.vbscript.VBScriptRuntimeException;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Checking, running and debugging a VBScript need the Windows script host: on another system the
 * runner refuses each with "VBScript not supported" before it reaches COM.
 */
public class DebugVBScriptTest {

	@Test
	public void vbscriptRefusedOffWindows() {
		BusinessInternal business = (BusinessInternal) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BusinessInternal.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("isWindows"))
							return Boolean.FALSE;
						// Every other business call throws, so the test also fails if any entry
						// point goes past the isWindows check before refusing.
						throw new UnsupportedOperationException(method.getName());
					}
				});
		VBScriptRunner runner = new VBScriptRunner(business);
		String expected = Resources.get(LogRecord.VBSCRIPT_NOTSUPPORTED);
		// Runs the three entry points in turn, i = 0, 1 and 2. Each must throw before fail is
		// reached.
		for (int i = 0; i < 3; i++) {
			try {
				if (i == 0)
					runner.evalScript("MsgBox 1");
				else if (i == 1)
					runner.runScript("MsgBox 1", 0);
				else
					runner.debugScript(null, null, null, "job", "Sub Main\nEnd Sub");
				fail("VBScript accepted off Windows");
			} catch (VBScriptRuntimeException e) {
				assertEquals(expected, e.getMessage());
			}
		}
	}
}
