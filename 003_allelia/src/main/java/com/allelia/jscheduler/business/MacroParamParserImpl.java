/*
 * Expands macro tokens embedded in text, such as @T"mask", @V"job_id" or @SCRIPT: lines, into
 * current values. substituteParams finds every token with one precompiled regex and hands each to
 * getParamValue, which dispatches on the token prefix to date helpers, host and system lookups,
 * the job executor's last trigger or error data, or the contents of a file. Values are cached per
 * substitution call, so a repeated token yields the same text. Date tokens go through
 * formatDateWithMask, which turns a custom mask into output from the SimpleDateFormat fields.
 * Business-day helpers skip Saturdays, Sundays and holidays of the default job calendar taken from
 * BusinessInternal.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.calendar.JobCalendar;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.NotificationEvents;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.StringUtil;
import com.sybase.dpb.StringHolder;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MacroParamParserImpl implements MacroParamParser
{
	private static Logger log = Logger.getLogger(MacroParamParserImpl.class);

	private BusinessInternal business;
	
	/**
	 * Compiled once in the constructor and reused by every substituteParams call; only tokens this
	 * regex matches are ever substituted.
	 */
	private Pattern pattern;
	//date masks
	private SimpleDateFormat formatter_d = new SimpleDateFormat("d");
	/**
	 * One formatter per supported mask run. These are instance fields shared by all calls, so
	 * applyPatternPart reuses them instead of building a formatter per token.
	 */
	private SimpleDateFormat formatter_dd = new SimpleDateFormat("dd");
	private SimpleDateFormat formatter_ddd = new SimpleDateFormat("E");
	private SimpleDateFormat formatter_dddd = new SimpleDateFormat("EEEE");
	private SimpleDateFormat formatter_m = new SimpleDateFormat("M");
	private SimpleDateFormat formatter_mm = new SimpleDateFormat("MM");
	private SimpleDateFormat formatter_mmm = new SimpleDateFormat("MMM");
	private SimpleDateFormat formatter_mmmm = new SimpleDateFormat("MMMM");
	private SimpleDateFormat formatter_yy = new SimpleDateFormat("yy");
	private SimpleDateFormat formatter_yyyy = new SimpleDateFormat("yyyy");
	private SimpleDateFormat formatter_hh =  new SimpleDateFormat("hh");
	private SimpleDateFormat formatter_HH =  new SimpleDateFormat("HH");
	private SimpleDateFormat formatter_minutes =  new SimpleDateFormat("mm");
	private SimpleDateFormat formatter_ss =  new SimpleDateFormat("ss");
	private SimpleDateFormat formatter_ampm =  new SimpleDateFormat("a");
	private SimpleDateFormat formatter_fff =  new SimpleDateFormat("SSS");


	public MacroParamParserImpl(BusinessInternal business)
	{
		// @D\d only matches a digit after @D, so @DP, @DN and the like are never swallowed by that
		// branch. @SCRIPT: needs at least one character and a trailing newline, so the match
		// includes the newline and a @SCRIPT: on the last line without one stays literal.
		this.business = business;
		//all supported macro params
		pattern = Pattern.compile("@W|@Q|@T\"[^\"]*\"|@D\\d\"[^\"]*\"|@DP\"[^\"]*\"|@DN\"[^\"]*\"|@DL\"[^\"]*\"|@DB\"[^\"]*\"|@ML\"[^\"]*\"|@MF\"[^\"]*\"|@ME\"[^\"]*\"|@MS\"[^\"]*\"|@V\"[^\"]*\"|@SCRIPT:[^\n].*[\n]");
	}

	public String substituteParams(String text, JobProperties jobProps, JID jid)
	{
		if (text == null)
			return null;
		// Cache keyed by the exact token text, for this call only; a second @T"ss" in the same
		// text reuses the first result.
		Map macros = new HashMap();
		StringBuffer buf =  new StringBuffer(text.length());
		Matcher matcher = pattern.matcher(text);
		int end = 0;
		while (matcher.find())
		{
			if (matcher.start() > 0)
			{
				// Copies the literal text between the previous match and this one; when the match
				// starts at 0 nothing precedes it.
				buf.append(text.substring(end, matcher.start()));
			}
			buf.append(getParamValue(text.substring(matcher.start(), matcher.end()), macros, jobProps, jid));
			end = matcher.end();
		}
		// Appends whatever follows the last match, or the whole text when nothing matched.
		if (end < text.length())
			buf.append(text.substring(end, text.length()));

		return buf.toString();

	}

	/**
	 * Maps the five known notification event types to display words; any other type gives null,
	 * which getNotificationEvent turns into "[ERROR]".
	 */
	public String getStringForNotificationEventType(int type)
	{
		String s = null;
		
		switch (type)
		{
		case NotificationEvents.ON_START:
			s = "START";
			break;
		case NotificationEvents.ON_FINISH:
			s = "FINISH";
			break;
		case NotificationEvents.ON_FAILS:
			s = "ERROR";
			break;
		case NotificationEvents.ON_FILE_NOT_FOUND:
			s = "NOT FOUND";
			break;
		case NotificationEvents.ON_LATE_START:
			s = "LATE";
			break;
		}
		return s;
	}
	
	
	private String getParamValue(String paramStr, Map macros, JobProperties jobProps, JID jid)
	{

		// On a cache hit the lookup below is skipped entirely. A null result is never cached, so
		// it is recomputed on every occurrence.
		String s = (String)macros.get(paramStr);
		if (s == null)
		{
			
			// @DP, @DN, @DL, @DB and the M-prefixed tokens must be tested before the plain @D
			// branch, since they also start with "@D". Each mask is the text between the opening
			// quote and the final quote.
			if ("@W".equals(paramStr))
				s = Integer.toString(Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
			else if ("@Q".equals(paramStr))
				s = Integer.toString(getQuarter());
			else if (paramStr.startsWith("@DP"))//previous day
				s = formatDateWithMask(getPrevDay(), paramStr.substring("@DP\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@DN"))//next day
				s = formatDateWithMask(getNextDay(), paramStr.substring("@DN\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@DL"))//last business day
				s = formatDateWithMask(getLastBusinessDay(), paramStr.substring("@DL\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@DB"))//next business day
				s = formatDateWithMask(getNextBusinessDay(), paramStr.substring("@DB\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@ML"))//last day of the month
				s = formatDateWithMask(getLastMonthDay(), paramStr.substring("@ML\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@MF"))//first day of the month
				s = formatDateWithMask(getFirstMonthDay(), paramStr.substring("@MF\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@ME"))//last business day of the month
				s = formatDateWithMask(getLastMonthBusinessDay(), paramStr.substring("@ME\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@MS"))//first business day of the month
				s = formatDateWithMask(getFirstMonthBusinessDay(), paramStr.substring("@MS\"".length(), paramStr.length() -1));
			else if (paramStr.startsWith("@T"))
				s = formatDateWithMask(Calendar.getInstance().getTime(), paramStr.substring("@T\"".length(), paramStr.length() -1));

			else if (paramStr.startsWith("@D"))//day of week digit, then the mask
				s = formatDateWithMask(getTimeForDayOfWeek(paramStr.substring("@D".length(), "@D\"".length())), paramStr.substring(4, paramStr.length() -1));
			else if (paramStr.startsWith("@V"))
			{
				// For @V"job_id", strWhat is job_id; the prefix @V" and the closing quote are
				// removed.
				String strWhat = paramStr.substring("@V\"".length(), paramStr.length() -1);
				if ("computer".equals(strWhat))
				{
					s = getHostName();
				}
				else if ("job_id".equals(strWhat))
				{
					// Without job properties, placeholder values are used, as when the text
					// belongs to a job that is not saved yet.
					s = (jobProps == null) ? "-1" : jobProps.getId().toString();
				}
				else if ("job_name".equals(strWhat))
				{
					s = (jobProps == null) ? "<New Job>" : jobProps.getName();
				}
				else if ("24x7_home".equals(strWhat))
				{
					s = System.getProperty("user.dir");
				}
				else if ("file".equals(strWhat))
				{
					s = getTriggeredFiles(jid);
				}
				else if ("event".equals(strWhat))
				{
					s = getNotificationEvent(jid);
				}
				else if ("user".equals(strWhat))
				{
					s = System.getProperty("user.name");
				}
				else if ("subject".equals(strWhat) || "message".equals(strWhat) ||
					     "x-subject".equals(strWhat) || "x-message".equals(strWhat) ||
					     "sender".equals(strWhat) || "attachments".equals(strWhat))
				{
					s = getEmailProperty(strWhat, jid);
				}
				else if (strWhat.startsWith("env:"))
				{
					String envVar = strWhat.substring("env:".length());
					try
					{
						// A missing variable gives null, which leaves the token unchanged in the
						// output; any Throwable, such as a SecurityException, yields an empty
						// string instead.
						s = System.getenv(envVar);
					}
					catch (Throwable e)
					{
						s = "";
					}
				}
				else if ("err_code".equals(strWhat))
				{
					s = getLastJobError("err_code", jid);
				}
				else if ("err_message".equals(strWhat))
				{
					s = getLastJobError("err_message", jid);
				}
				else
					s = "[ERROR]";
			}
			else if (paramStr.startsWith("@SCRIPT:"))
			{
				//the file name runs up to the end of the line
				String strFileName = paramStr.substring("@SCRIPT:".length(), paramStr.length() - 1).trim();
				//remove quotes if we have before and after them
				if (strFileName.startsWith("\"") && strFileName.endsWith("\""))
					strFileName = strFileName.substring(1, strFileName.length() -1);
				// The holder starts empty and is filled by readFile only on success.
				StringHolder sth = new StringHolder("");
				if (new File(strFileName).exists())
				{
					if (readFile(strFileName, sth))
						s = sth.getValue().toString();
					else
						s = "<<Cannot read file>>";
				}
				else
				{
					s = "<<File not found>>";
				}
			}
			else
				throw new IllegalArgumentException("MacroParameter value error: " + paramStr);
			
			// Null results are neither cached nor substituted: the caller gets the raw token back.
			if (s != null)
				macros.put(paramStr, s);
		}
		return (s == null) ? paramStr : s;
	}

	/**
	 * Reads the whole file with FileReader, so the platform default charset applies. On
	 * IOException it logs the error, leaves newDocument untouched and returns false.
	 */
	public boolean readFile(String pathname, StringHolder newDocument)
	{
		
		try
		{
			File f = new File(pathname);
			FileReader input = new FileReader(new File(pathname));
			try
			{
				// The buffer holds the file length plus one, so a file that has not grown is
				// usually read in one call; the loop still reads until EOF either way.
				char c[] = new char[(int)f.length() + 1];
				StringBuffer sb = new StringBuffer(c.length);
				int n;
				while ((n = input.read(c)) != -1)
					sb.append(c, 0, n);
				newDocument.setValue(sb.toString());
			}
			finally
			{
				input.close();
			}
			return true;
		}
		catch (IOException e)
		{
			log.error(e.getMessage(), e);
			return false;
		}
	}

	private String formatDateWithMask(Date date, String mask)
	{
		if (date == null || "".equals(mask))
		{
			return "[ERROR]";
		}
		
		StringBuffer sb = new StringBuffer(mask.length());
		char[] masktokens = mask.toCharArray();
		char lastChar = 0;
		char prevChar = 0;
		int length = 0;
		// Trace of "hh:mm": h,h builds a run of 2 and is emitted as the 12-hour value, with
		// prevChar set to 'h'; ':' is copied; m,m then ends with prevChar 'h', so it becomes
		// minutes. In "mm/dd" the m run stays month.
		for (int i = 0; i < masktokens.length; i++)
		{
			switch (masktokens[i])
			{
			case 'd':
			case 'h':
			case 'H':
			case 'm':
			case 's':
			case 'y':
			case 'A':
			case 'P':
			case 'f':
				length++;
				lastChar = masktokens[i];
				break;
			}

			if (length > 0)
			{
				// A run ends at the last mask character or when the next character differs; length
				// is reset there, so a non-pattern character is only reached with length 0.
				if (i + 1 == masktokens.length || lastChar != masktokens[i + 1])
				{
					//'m' right after an hour part means minutes
					if (lastChar == 'm')
					{
						if (prevChar == 'h' || prevChar == 'H')
							lastChar = 'M';
					}

					// 'P' is emitted only right after an A run: applyPatternPart has no 'P' case
					// and returns "", so "AP" prints just the AM/PM marker. A lone P is copied
					// literally, and prevChar is not updated.
					if (lastChar != 'P' || prevChar == 'A')
					{
						sb.append(applyPatternPart(lastChar, length, date)); 
						length = 0;
						prevChar = lastChar;

					}
					else  //P without a preceding A is copied as is
					{
						sb.append(masktokens[i]);  
						length = 0;
					}
				}
			}
			else
			{
				sb.append(masktokens[i]);
			}
		}
		return sb.toString();

	}

	/**
	 * Unsupported run lengths yield an empty string, e.g. "yyy" or "ff". 'h', 'H', 's' and 'M'
	 * ignore the count and always print two digits; 'M' here is the minutes marker set by
	 * formatDateWithMask.
	 */
	private String applyPatternPart(char pp, int count, Date date)
	{

		String s = "";

		switch (pp)
		{
		case 'y':
			switch (count)
			{
			case 2:
				s = formatter_yy.format(date);
				break;
			case 4:
				s = formatter_yyyy.format(date);
				break;
			}
			break;
		case 'M':
			s = formatter_minutes.format(date);
			break;
		case 'm':
			switch (count)
			{
			case 1:
				s = formatter_m.format(date);
				break;
			case 2:
				s = formatter_mm.format(date);
				break;
			case 3:
				s = formatter_mmm.format(date);
				break;
			case 4:
				s = formatter_mmmm.format(date);
				break;
			}
			break;
		case 'd':
			switch (count)
			{
			case 1:
				s = formatter_d.format(date);
				break;
			case 2:
				s = formatter_dd.format(date);
				break;
			case 3:
				s = formatter_ddd.format(date);
				break;
			case 4:
				s = formatter_dddd.format(date);
				break;
			}
			break;
		case 'h':
			s = formatter_hh.format(date);
			break;
		case 'H':
			s = formatter_HH.format(date);
			break;
		case 's':
			s = formatter_ss.format(date);
			break;
		case 'A':
			s = formatter_ampm.format(date);
			break;
		case 'f':
			if (count == 3)
				s = formatter_fff.format(date);
			break;
		}
		return s;
	}

	/**
	 * Calendar months are zero-based, so MONTH 0 to 2 is quarter 1 and 9 to 11 is quarter 4; -1 is
	 * never expected.
	 */
	private int getQuarter()
	{
		int quarter = -1;
		int month = Calendar.getInstance().get(Calendar.MONTH);
		switch (month)
		{
		case Calendar.JANUARY:
		case Calendar.FEBRUARY:
		case Calendar.MARCH:
			quarter = 1;
			break;
		case Calendar.APRIL:
		case Calendar.MAY:
		case Calendar.JUNE:
			quarter = 2;
			break;
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.SEPTEMBER:
			quarter = 3;
			break;
		case Calendar.OCTOBER:
		case Calendar.NOVEMBER:
		case Calendar.DECEMBER:
			quarter = 4;
			break;	
		}
		return quarter;
	}

	/**
	 * Digits 1 to 7 are Calendar.DAY_OF_WEEK values, with 1 being Sunday, set within the current
	 * week as Calendar resolves it. Other digits or a parse failure return null, which becomes
	 * "[ERROR]".
	 */
	private Date getTimeForDayOfWeek(String strDayOfWeek)
	{
		Date time = null;
		try
		{
			int day = Integer.parseInt(strDayOfWeek);
			Calendar cal = Calendar.getInstance();

			if (day >0 && day < 8)
			{
				cal.set(Calendar.DAY_OF_WEEK, day);
				time = cal.getTime();
			}
		}
		catch (NumberFormatException e)
		{
		}

		return time;
	}

	private Date getPrevDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -1);
		return cal.getTime();
	}

	private Date getNextDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}

	/**
	 * Steps back at least one day, then keeps going while the day is a Saturday, a Sunday or a
	 * holiday in the default job calendar.
	 */
	private Date getLastBusinessDay()
	{
		JobCalendar cal = business.getJobCalendarSet().getDefault();
		Calendar calendar = Calendar.getInstance();
		do
		{
			calendar.add(Calendar.DAY_OF_MONTH, -1);
		}
		while (cal.isHoliday(calendar.getTime()) || (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
													calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));
		return calendar.getTime();
	}

	/**
	 * Mirror of getLastBusinessDay, stepping forward from tomorrow.
	 */
	private Date getNextBusinessDay()
	{
		JobCalendar cal = business.getJobCalendarSet().getDefault();
		Calendar calendar = Calendar.getInstance();
		do
		{
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		while (cal.isHoliday(calendar.getTime()) || (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ||
													calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY));
		return calendar.getTime();
	}

	private Date getLastMonthDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
		return cal.getTime();
	}

	private Date getFirstMonthDay()
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return cal.getTime();
	}
	
	/**
	 * Scans from the 1st for at most the month's length; if no day qualifies it returns null,
	 * which formats as "[ERROR]".
	 */
	private Date getFirstMonthBusinessDay()
	{
		Date result = null;
		JobCalendar cal = business.getJobCalendarSet().getDefault();
		Calendar calendar = Calendar.getInstance();
		int maxdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		while (maxdays > 0)
		{
			int dow = calendar.get(Calendar.DAY_OF_WEEK);
			Date d = calendar.getTime();
			if ((dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) && !cal.isHoliday(d))
			{
				result = d;
				break;
			}
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			maxdays--;
		}
		return result;
	}

	/**
	 * Same scan as getFirstMonthBusinessDay but backward from the month's last day.
	 */
	private Date getLastMonthBusinessDay()
	{
		Date result = null;
		JobCalendar cal = business.getJobCalendarSet().getDefault();
		Calendar calendar = Calendar.getInstance();
		int maxdays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, maxdays);
		while (maxdays > 0)
		{
			int dow = calendar.get(Calendar.DAY_OF_WEEK);
			Date d = calendar.getTime();
			if ((dow != Calendar.SATURDAY && dow != Calendar.SUNDAY) && !cal.isHoliday(d))
			{
				result = d;
				break;
			}
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			maxdays--;
		}
		return result;
	}

	/**
	 * Returns "[ERROR]" when the local host name cannot be resolved.
	 */
	private String getHostName()
	{
		try
		{
			return InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch (UnknownHostException e)
		{
			return "[ERROR]";
		}
	}

	/**
	 * Uses the executor's record of the last triggering event for this job; without one the macro
	 * yields "[ERROR]".
	 */
	private String getTriggeredFiles(JID jid)
	{
		TriggeringItem props = business.getJobExecutor().getLastTriggeredEventProperties(jid);
		return (props != null) ? props.getFiles() : "[ERROR]";
	}
	
	private String getNotificationEvent(JID jid)
	{
		TriggeringItem props = business.getJobExecutor().getLastTriggeredEventProperties(jid);
		String s = "[ERROR]";
		if (props != null)
		{
			int eventType = props.getNotificationEventType();
			String newEventType = getStringForNotificationEventType(eventType);
			if (newEventType != null)
				s = newEventType;
		}
		return s;
	}

	
	/**
	 * The x- variants pass the raw subject or message through StringUtil.normalize and then trim
	 * the result. Unknown names, or no trigger data, leave "[ERROR]".
	 */
	private String getEmailProperty(String what, JID jid)
	{
		TriggeringItem props = business.getJobExecutor().getLastTriggeredEventProperties(jid);
		String result = "[ERROR]";
		if (props != null)
		{
			if ("subject".equals(what))
				result = props.getEmailSubject();
			else if ("x-subject".equals(what))
				result = StringUtil.normalize(props.getEmailSubject()).trim();
			else if ("sender".equals(what))
				result = props.getEmailSender();
			else if ("message".equals(what))
				result = props.getEmailMessage();
			else if ("x-message".equals(what))
				result = StringUtil.normalize(props.getEmailMessage()).trim();
			else if ("attachments".equals(what))
				result = props.getEmailAttachments();
		}
		
		return result;
	}
	
	
	/**
	 * A null jid yields an empty string, while a job with no recorded error yields "[ERROR]".
	 * err_code comes from the record's job properties and err_message from the record itself.
	 */
	private String getLastJobError(String strWhat, JID jid)
	{
		if (jid == null)
			return "";
		LogRecord record = business.getJobExecutor().getLastErrorInfo(jid);
		String s = "[ERROR]";
		if (record != null)
		{
			if (strWhat.equalsIgnoreCase("err_code"))
				s = record.getJobProperties().getStringExitStatus();
			else if (strWhat.equalsIgnoreCase("err_message"))
				s = record.getMessage();
		}
		return s;
	}
	
}
