/*
 * Each check passes one crontab field expression to a CronField constant's getMatchingValues and
 * compares the result as a list. Values must therefore come back in ascending order without
 * duplicates, whatever their order in the entry.
 */
package com.allelia.jscheduler.business.importers.cron;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.ArrayList;

import org.junit.Test;

/**
 * The crontab field rules the cron importer rests on: lists, ranges, steps and day names.
 */
public class CronFieldTest {

	private static String values(CronField field, String entry) throws Exception {
		return new ArrayList(field.getMatchingValues(entry)).toString();
	}

	@Test
	public void listsRangesAndSteps() throws Exception {
		assertEquals("[0, 15, 30, 45]", values(CronField.MINUTES, "*/15"));
		// 1-5/2 gives 1, 3 and 5, then 8 is added. The extra 3 is already present, and the result
		// is sorted.
		assertEquals("[1, 3, 5, 8]", values(CronField.HOURS, "1-5/2,8,3"));
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20,
				21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31),
				new ArrayList(CronField.DAY_OF_MONTH.getMatchingValues("*")));
	}

	@Test
	public void dayOfWeekNamesAndSeven() throws Exception {
		assertEquals("[1]", values(CronField.DAY_OF_WEEK, "Mon"));
		// 7 is read as Sunday, 0, so "6,7" yields [0, 6], and a range ending in 7 covers all seven
		// days.
		assertEquals("[0, 6]", values(CronField.DAY_OF_WEEK, "6,7"));
	}

	@Test
	public void dayOfWeekRangeEndingInSeven() throws Exception {
		assertEquals("[0, 1, 2, 3, 4, 5, 6]", values(CronField.DAY_OF_WEEK, "1-7"));
	}

	/**
	 * The timeout turns an endless loop on step 0 into a failure instead of a hang.
	 */
	@Test(timeout = 5000, expected = CrontabParsingException.class)
	public void zeroStepIsRejected() throws Exception {
		CronField.MINUTES.getMatchingValues("*/0");
	}
}
