package com.allelia.jscheduler.business;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/** Date macros in a job's text. */
public class MacroParamParserImplTest {

	/** A P without a preceding A is copied as is and the part after it keeps its own length. */
	@Test
	public void loneP() {
		String year = Integer.toString(Calendar.getInstance().get(Calendar.YEAR));
		assertEquals("P " + year, new MacroParamParserImpl(null).substituteParams("@T\"P yyyy\"", null, null));
	}
}
