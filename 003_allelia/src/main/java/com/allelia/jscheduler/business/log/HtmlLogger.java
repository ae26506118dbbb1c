package com.allelia.jscheduler.business.log;

import com.allelia.jscheduler.common.util.DateUtil;
import com.allelia.jscheduler.common.util.Resources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogChute;

/**
 * <p>Title: JScheduler HtmlLogger</p>
 * <p>Description: This class implements HTML logger for JScheduler log file output</p>
 */

public class HtmlLogger implements LogChute
{
	/**
	* Logger for this class
	*/
	private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(HtmlLogger.class);

	private static final String DEFAULT_DIR = "com/allelia/jscheduler/business/log/res/";

	private String reportDir;

	/**
	 * One engine is shared by every HtmlLogger, and each constructor calls init() on it again, so
	 * the last instance's properties apply to all of them.
	 */
	private static VelocityEngine ve = new VelocityEngine();

	//============================================================================================================

	private DateComparator comparator = new DateComparator();

	public HtmlLogger(String reportDir)
	{
		this.reportDir = reportDir;
		init();
	}

	public String getReportDir()
	{
		return reportDir;
	}
	public void setReportDir(String reportDir)
	{
		this.reportDir = reportDir;
	}

	//============================================================================================================
	/**
	 * initialize the velocity template
	 */
	private void init()
	{
		ve.setProperty( "runtime.log.logsystem", this );
		ve.setProperty( "velocimacro.messages.on", "false");

		try
		{
			Properties p = new Properties();
			// Templates and static pages are loaded from the classpath, so the resource paths
			// below are relative to the classpath root.
			p.setProperty("resource.loader", "classpath");
			p.setProperty("classpath.resource.loader.class", "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");

			ve.init(p);
		}
		catch(Exception e)
		{
			e.printStackTrace();

		}

}

	/**
	 * Velocity logs through this object (runtime.log.logsystem) into the class's log4j logger.
	 */
	public void init(RuntimeServices rs)
	{
	}

	public void log(int level, String message)
	{
		log(level, message, null);
	}

	public void log(int level, String message, Throwable t)
	{
		if (level >= LogChute.WARN_ID)
			log.warn(message, t);
		else
			log.debug(message, t);
	}

	public boolean isLevelEnabled(int level)
	{
		return level >= LogChute.WARN_ID || log.isDebugEnabled();
	}

	/**
	 * Generate report files
	 * @param reportMap Date as Key and list of records (of the key date) as value.
	 */
	public void generateReportFiles(Map reportMap) throws Exception
	{
		// The reports and index pages are copied only when missing, but the banner is rewritten on
		// every call with the current time.
		generateReportsFile();

		generateIndexFile();

		generateBannerFile(new Date());

		SimpleDateFormat reportDateFormat = DateUtil.getReportDateFormat();

		Iterator iter = reportMap.keySet().iterator();

		ArrayList list = new ArrayList();

		Date today = new Date();
		Date thisDay = new Date(today.getYear(), today.getMonth(), today.getDay());
		Date max = null;
		ArrayList lastRecord = null;

		while(iter.hasNext())
		{
			Date logDate = (Date)iter.next();

			if( max == null)
			{
				max = logDate;
			}

			ArrayList recordList = (ArrayList)reportMap.get(logDate);
			if( lastRecord == null)
			{
				lastRecord = recordList;
			}

			// This name must fit the listing pattern below, or the report is written but never
			// appears in the contents page.
			String fileName = reportDateFormat.format(logDate) + ".htm";
			generateReport(logDate, recordList, fileName);

		}

		//now generate the Content file
		String[] fileNames = new File(reportDir).list(new PatternFilenameFilter("[0-3][0-9]-*-2[0-1][0-9][0-9].htm"));
		// The pattern matches a two-digit day starting 0-3, a dash, any text, a dash, a year from
		// 2000 to 2199, and ".htm". File.list returns null when reportDir is not a directory,
		// which would throw here.
		for(int i = 0; i < fileNames.length; i++)
		{
			//eliminate extension
			String fileName = fileNames[i].substring(0, fileNames[i].length() - 4);
			// The name without ".htm" is what DateComparator parses to order the entries.
			list.add(new ContentRecord(fileNames[i], fileName));
		}

		// Newest dates come first because the comparator reverses its arguments.
		Collections.sort(list, comparator);

		generateContentFile(list);

		copyIcons();
	}

	/**
	 * Generate a single report file for a given date and records list
	 * @param date Date for which this report is generated for
	 * @param list the ArrayList of records
	 * @param fileName The report file name
	 * @throws Exception
	 */
	public void generateReport(Date date, ArrayList list, String fileName) throws Exception
	{
			SimpleDateFormat dateFormat = DateUtil.getDateTextual();
			String logDate = dateFormat.format(date);

		    // get the Template from the engine.  The resource
		    // loaders already know where to find the templates.

		    Template t = ve.getTemplate("com/allelia/jscheduler/business/log/res/index.vm");

			// Any report already written for this date is overwritten.
			String fileFullPath = reportDir + File.separator + fileName;

		    BufferedWriter writer = new BufferedWriter(new FileWriter(fileFullPath));
		    try
		    {
			VelocityContext context = new VelocityContext();

		    context.put("date", logDate);
		    context.put("records", list);


		    //finally, render the template to the writer object
		    if( t != null)
		    	t.merge ( context, writer);

			writer.flush();
		    }
		    finally
		    {
			writer.close();
		    }
	}

	private void generateReportsFile() throws Exception
	{
		String message = "generateReportsFile(): ";

		String fileName = reportDir + File.separator + "reports.htm";

		File file = new File(fileName);
		// Existing copies are left untouched, so local edits to these pages survive regeneration.
		if( !file.exists())
		{
			String registerRes = DEFAULT_DIR + "reports.htm";
			// The resource is looked up through the class loader that loaded Resources.
			URL url = Resources.class.getClassLoader().getResource(registerRes);
			copyFile(file, getStream(url, registerRes));
		}
	}

	/**
	 * Generate the index file
	 * @throws Exception
	 */
	private void generateIndexFile() throws Exception
	{
		String fileName = reportDir + File.separator + "index.htm";

		File file = new File(fileName);
		if( !file.exists())
		{
			String registerRes = DEFAULT_DIR + "index.htm";
			URL url = Resources.class.getClassLoader().getResource(registerRes);
			copyFile(file, getStream(url, registerRes));
		}
	}

	/**
	 * Generate the banner file
	 * @throws Exception
	 */
	private void generateBannerFile(Date date) throws Exception
	{
		String fileName = reportDir + File.separator + "banner.htm";

	    Template t = ve.getTemplate("com/allelia/jscheduler/business/log/res/banner.vm");

	    VelocityContext context = new VelocityContext();

		BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
		try
		{

    	String now = DateUtil.getDateTimeWithoutAm().format(date);

	    context.put("date", now);

	    //finally, render the template to the writer object
	    if( t != null)
	    	t.merge ( context, writer);

		writer.flush();
		}
		finally
		{
		writer.close();
		}

	}

	/**
	 * Generate the Content file
	 * @throws Exception
	 */
	private void generateContentFile(ArrayList list) throws Exception
	{
		String fileName = reportDir + File.separator + "contents.htm";

	    Template t = ve.getTemplate("com/allelia/jscheduler/business/log/res/content.vm");

	    VelocityContext context = new VelocityContext();

		BufferedWriter writer = new BufferedWriter(new FileWriter(fileName));
		try
		{

	    context.put("records", list);

	    //finally, render the template to the writer object
	    if( t != null)
	    	t.merge ( context, writer);

		writer.flush();
		}
		finally
		{
		writer.close();
		}

	}

	/**
	 * Copy necessary icons
	 * @throws Exception
	 */
	private void copyIcons() throws Exception
	{
		copyImageFile("log_info.gif", "info.gif");
		copyImageFile("log_warning.gif", "excl.gif");
		copyImageFile("log_error.gif", "stop.gif");
		copyImageFile("report_clock.gif", "clock.gif");

	}

	/**
	 * Copy an image (usually gif) file.
	 * @param srcFileName Source image name within the UI resource directory
	 * @param destFileName destination file name within the report directory
	 */
	private void copyImageFile(String srcFileName, String destFileName) throws Exception
	{
			// The icon keeps its source bytes but is written under the destination name.
			String resName = "com/allelia/jscheduler/ui/res/" + srcFileName;

			File file = new File(reportDir + File.separator + destFileName);
			if( !file.exists())
			{
				URL iconUrl = Resources.class.getClassLoader().getResource(resName);
				copyFile(file, getStream(iconUrl, "com/allelia/jscheduler/ui/res/" + srcFileName));

			}

	}

	/**
	 * Copy the stream to destination file name
	 * @param file Destination file
	 * @param istream Source stream
	 */
	private void copyFile( File file, InputStream istream) throws Exception
	{
			// Copies one byte per read until end of stream and closes both streams, including the
			// caller's.
			FileOutputStream ostream = null;

			try
			{
				ostream = new FileOutputStream(file);
				int b;

				while((b = istream.read()) != -1)
				{
					ostream.write(b);
				}
			}
			finally
			{
				//close the streams
				try
				{
					istream.close();
				}
				finally
				{
					if (ostream != null)
						ostream.close();
				}
			}


	}

	/**
	 * Get a stream from a URL. if the given protocol is file, then the
	 * URL file is evaluated as File and a FileInputStream is returned.
	 * If it is jar, then it the file is in JScheduler.jar.
	 * @param url URL to get stream from
	 * @param registerFileName a register file name (only in jar protocol)
	 * @return InputStream or null
	 */
	private InputStream getStream(URL url, String registerFileName) throws Exception
	{
		String message = "getStream(): ";

			// A resource that was not found gives a null url, so this call throws.
			String protocol = url.getProtocol();
			InputStream istream = null;
			if( "file".equals(protocol))
			{
				File file = new File(url.getFile());
				istream = new FileInputStream(file);
			}
			//else if it is jar, we have to get the entry from the jar named in the URL
			else if( "jar".equals(protocol))
			{
					// The jar file is taken from the URL. Protocols other than file and jar
					// return null.
					JarFile jarFile = new JarFile(new File(((JarURLConnection)url.openConnection()).getJarFileURL().toURI()));
					ZipEntry jarEntry = jarFile.getEntry(registerFileName);
					istream = jarFile.getInputStream(jarEntry);
			}

			return istream;

	}


//============================================================================================================
//                                    CUSTOM CLASSES
//============================================================================================================
	class DateComparator implements Comparator
	{
		/**
		 * The order is descending by date because d2 is compared with d1.
		 */
		public int compare(Object o1, Object o2)
		{
			Date d1 = parseDate(((ContentRecord)o1).getDate());
			Date d2 = parseDate(((ContentRecord)o2).getDate());

			return d2.compareTo(d1);
		}

		private Date parseDate(String d)
		{
			try
			{
				return DateUtil.parseReportDate(d);
			}
			catch(ParseException e)
			{
				// The deprecated constructor adds 1900 to the year and counts months from zero, so
				// this is 1 February 3900. Unparseable names therefore sort ahead of every real
				// date.
				return new Date(2000, 1, 1);
			}
		}

	}

	class PatternFilenameFilter implements FilenameFilter
	{
		private Pattern pattern;
		// Constructor for a filtered list from a regular expression
		public PatternFilenameFilter(String wildcard) {
			// Only '.', '*' and '?' are translated, so character classes such as [0-9] pass
			// through as regex.
			String pstring = wildcard.replaceAll("\\.","\\\\."); // "." becomes "\."
   			pstring = pstring.replaceAll("\\*",".*"); // "*" becomes ".*"
   			pstring = pstring.replaceAll("\\?",".");  // "?" becomes "."
			pattern = Pattern.compile(pstring); // Create pattern
		}
		// accept() method determines whether the file matches.
		public boolean accept(File dir, String name) {
			// Dot files are rejected even when they match the pattern.
			return (name.charAt(0) != '.' &&  		    // Exclude dot files
					pattern.matcher(name).matches()); // and nonmatching names
		}

	}

}
