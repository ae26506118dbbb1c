/*
 * Unit checks for FTPUtil's date pattern conversion, DateUtil.parseReportDate, DirFile's INI key
 * lookup and update, and StringUtil.stringsToProperties.
 */
package com.allelia.jscheduler.common.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Properties;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void ftpTimeFormatKeepsMinutesAfterSeparator() {
		FTPUtil util = new FTPUtil();
		// In "hh:mm", hh becomes the 24-hour HH and the mm after the colon stays minutes. With
		// "am/pm", the hours stay hh and the marker becomes a. In a date part, mm is the month,
		// MM.
		assertEquals("HH:mm", util.convertCSchedulerPatternToDateFormat("hh:mm"));
		assertEquals("MM/dd/yyyy hh:mm a", util.convertCSchedulerPatternToDateFormat("mm/dd/yyyy hh:mm am/pm"));
		assertEquals("HH:mm MM/dd/yyyy", util.convertCSchedulerPatternToDateFormat("hh:mm mm/dd/yyyy"));
	}

	@Test
	public void reportDateIsParsedAsWritten() throws Exception {
		SimpleDateFormat monthFormat = new SimpleDateFormat("MMMM");
		Calendar expected = new GregorianCalendar(2024, Calendar.MARCH, 15);
		// The month name is formatted in the default locale, so the input follows whatever locale
		// the JVM runs with.
		Date march = DateUtil.parseReportDate("15-" + monthFormat.format(expected.getTime()) + "-2024");
		assertEquals(expected.getTime(), march);
		expected = new GregorianCalendar(2024, Calendar.JANUARY, 2);
		Date january = DateUtil.parseReportDate("02-" + monthFormat.format(expected.getTime()) + "-2024");
		assertEquals(expected.getTime(), january);
	}

	@Test
	public void iniKeysAreFoundWhateverTheirCase() throws Exception {
		File ini = File.createTempFile("keys", ".ini");
		try {
			Files.write(ini.toPath(), "[settings]\npath = /data\n".getBytes());
			// Section and key are given in a different case from the file. The update keeps the
			// file's own spelling of both and replaces only the value.
			assertEquals("/data", DirFile.iniFileGetKey(ini.getPath(), "Settings", "PATH"));
			DirFile.iniFileSetKey(ini.getPath(), "SETTINGS", "Path", "/backup");
			assertEquals("[settings]\npath = /backup", new String(Files.readAllBytes(ini.toPath())).trim());
		} finally {
			ini.delete();
		}
	}

	@Test
	public void stringsToPropertiesKeepsNonAsciiText() {
		// The value holds characters outside ASCII and the euro sign, which is outside Latin-1;
		// each must come back unchanged.
		Properties p = StringUtil.stringsToProperties(new String[] { "name=Gr\u00fc\u00dfe \u20ac" });
		assertEquals("Gr\u00fc\u00dfe \u20ac", p.getProperty("name"));
	}
}
