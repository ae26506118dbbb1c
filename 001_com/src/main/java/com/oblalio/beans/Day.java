/*
 * Day bean that pairs a date string with a description. The date is checked against a format
 * pattern and also parsed into a Calendar, which backs getYear, getMonth and getDay. The pattern
 * defaults to MM/dd/yyyy and can be replaced directly or by initDateFormat, which reads the
 * short-date format from the server registry through a script. Set the format before calling
 * setDate, because parsing uses whatever format is current.
 */
package com.oblalio.beans;

import com.oblalio.resources.SupplyResources;
import com.oblalio.utils.JDPBConnectException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Class that represents a day with a description.
 */
public class Day extends Basic {


	private String date = "";
	private String description = "";

	private String dateFormatString = "MM/dd/yyyy";


	private Calendar cal = Calendar.getInstance();

	/*
	* Gets the short date format string from the server registry
	* and uses it as the date format.
	*/
	public void initDateFormat(SupplyResources supplyResources,
	                           String DateFormatRegistryPath)
			throws JDPBConnectException {
		String serverFormatString = dateFormatString;
		String Script;
		String ErrorString = "";
		Script = "Dim( result, string )\n";
		Script
				+=
				"RegistryGetKey( " +
						"\"" + DateFormatRegistryPath +
						"\"" +
						", \"sShortDate\", \"STRING\", result )\n";
		Script += "FileSave( output, result )";
		// On failure the format is left unchanged and the caller gets a message naming the current
		// format; on success the text the script returns replaces the format as it is.
		try {
			serverFormatString = supplyResources.executeScript(Script);
		}
		catch (JDPBConnectException ex) {
			ErrorString =
					"Can't get date format string from 24x7 server<br>" +
							"Format string set to '" +
							dateFormatString + "'" +
							"<br><br>";
			throw new JDPBConnectException(ErrorString);
		}
		dateFormatString = serverFormatString;
	}

	public String getDateFormat() {
		return dateFormatString;
	}

	public void setDateFormat(String format) {
		dateFormatString = format;
	}

	/**
	 *
	 * @return date
	 */
	public String getDate() {
		return date;
	}

	/**
	 *
	 * @param date
	 * @throws JDPBConnectException
	 */
	public void setDate(String date) throws JDPBConnectException {
		SimpleDateFormat df = new SimpleDateFormat(dateFormatString);
		try {
			// The string is stored only after it parses, so a date that fails leaves both the
			// stored text and the calendar unchanged.
			Date d = df.parse(date);
			cal.setTime(d);
			this.date = date;
		} catch (ParseException e) {
			throw new JDPBConnectException(e.getMessage());
		}
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Integer getYear() {
		return new Integer(cal.get(cal.YEAR));
	}

	public Integer getMonth() {
		// Calendar months count from zero, so a March date gives 2 here.
		return new Integer(cal.get(cal.MONTH));
	}

	public Integer getDay() {
		return new Integer(cal.get(cal.DAY_OF_MONTH));
	}

}
