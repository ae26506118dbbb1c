package com.allelia.jscheduler.business.runner.vbscript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.mozilla.javascript.debug.DebuggableScript;
import org.junit.Test;

/**
 * The debugger may break only on a script's statements: not on comments or the lines that open
 * and close a sub, also when the sub closes on the script's last line.
 */
public class VBScriptLinesTest {

	@Test
	public void breakableLinesOfSubClosingOnLastLine() {
		String text = "' job\nSub Main\n  MsgBox \"a\"\nEnd Sub";
		VBScript top = new VBScript("job", text);
		assertEquals(1, top.getFunctionCount());
		DebuggableScript[] functions = { top, top.getFunction(0) };
		VBScriptDebugger.SourceInfo info = new VBScriptDebugger.SourceInfo(text, functions, "job");
		assertFalse(info.breakableLine(1));
		assertFalse(info.breakableLine(2));
		assertTrue(info.breakableLine(3));
		assertFalse(info.breakableLine(4));
		assertEquals("main", info.functionSources[1].name());
		assertEquals(3, info.functionSources[1].firstLine());
	}
}
