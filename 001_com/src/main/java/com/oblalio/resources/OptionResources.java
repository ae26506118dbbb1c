/*
 * Builds a catalog of scheduler system options, each with a name, description and control type
 * (list options also carry allowed variants), and uses it to render HTML edit controls. It also
 * reads and writes option values through the remote control of the shared connection. The
 * constructor fills the catalog once and pulls database profile names from SupplyResources for the
 * LogDatabaseProfile list. getOptionDescription and putOptionVariableControl look options up by
 * case-insensitive name. getSystemOptions fetches the server-rendered option table and rewrites
 * its comment markers into edit cells, and setSystemOption sends a new value and logs the change;
 * remote failures surface as JDPBConnectException.
 */
package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.oblalio.beans.SystemOption;
import com.oblalio.utils.JDPBConnectException;
import com.oblalio.utils.Utils;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Option metadata lives in this object, while option values live on the server and are only passed
 * through by the get and set methods.
 */
public class OptionResources extends BasicResources {
	
	/**
	 * Catalog of SystemOption entries in insertion order; lookups scan it from the start, so the
	 * first entry whose name matches is the one used.
	 */
	private List options = new ArrayList();
	
	/**
	 * Builds the whole catalog eagerly, so each instance holds a snapshot made at construction,
	 * including the database profile list read at that time.
	 */
	public OptionResources(ConnectorWrapper connector){
		super(connector);
		// The third argument is the control type string that putOptionVariableControl compares
		// against, for example "long", "yesno", "text" or "list".
		SystemOption option = new SystemOption("DisplayTime", "Maximum message box display time (minutes). 0 value disables display of message boxes.","long");
		this.options.add(option);
		option = new SystemOption("ConfirmExit", "Ask confirmation on exit","yesno");
		this.options.add(option);
		option = new SystemOption("SaveOnExit", "Automatically save changes on exit","yesno");
		this.options.add(option);
		option = new SystemOption("ClearQueue", "Reset job queues on startup","yesno");
		this.options.add(option);
		option = new SystemOption("EmailInterface", "Email interface","list");
		// Variants without a "|" serve both as the submitted value and as the shown label.
		option.setVariants(new String[]{"MAPI", "Lotus Notes", "SMTP"});
		this.options.add(option);
		option = new SystemOption("EmailRecipientConfig", "MAPI send method","list");
		// Variants written as "value|label" are split at the last "|", so "Name|Send by name"
		// submits "Name" and shows "Send by name".
		option.setVariants(new String[]{"Address|Send by address", "Name|Send by name"});
		this.options.add(option);
		option = new SystemOption("SMTPFormat", "SMTP message content type", "list");
		option.setVariants(new String[]{"mime|MIME: Quoted-Printable", "uuencode|Uuencode", "base64|MIME: Base64", "none|Mime: None"});
		this.options.add(option);
		option = new SystemOption("SMTPServer", "SMTP (email) server","text");
		this.options.add(option);
		option = new SystemOption("SMTPSender", "SMTP sender address","text");
		this.options.add(option);
		option = new SystemOption("SNPPServer", "SNPP (pager) server","text");
		this.options.add(option);
		option = new SystemOption("LoadLog", "Load log on start up","yesno");
		this.options.add(option);
		option = new SystemOption("MaxLogEntries", "Maximum number of log records","long");
		this.options.add(option);
		option = new SystemOption("ClearLog", "Clear log on start up","yesno");
		this.options.add(option);
		option = new SystemOption("SystemEventLogEnabled", "Logging to NT Event Log enabled","yesno");
		this.options.add(option);
		option = new SystemOption("SyncTraceEnabled", "Trace enabled","yesno");
		this.options.add(option);
		option = new SystemOption("DBTraceEnabled", "Database trace enabled","yesno");
		this.options.add(option);
		option = new SystemOption("StatisticsEnabled", "Job execution statistics enabled","yesno");
		this.options.add(option);
		option = new SystemOption("ShowStatus", "Job execution status display enabled", "yesno");
		this.options.add(option);
		option = new SystemOption("GenerateReport", "Generate real-time status reports (HTML)", "yesno");
		this.options.add(option);
		option = new SystemOption("ReportDir", "Report directory","text");
		this.options.add(option);
		option = new SystemOption("FailSaveMode", "Distributed Server mode enabled","yesno");
		this.options.add(option);
		option = new SystemOption("SyncInterval", "Synhronization interval (seconds)", "longt");
		this.options.add(option);
		option = new SystemOption("SyncRetry", "Number of failed synchronizations before Standby scheduler takes over","long");
		this.options.add(option);
		option = new SystemOption("SyncDriver", "Driver","list");
		option.setVariants(new String[]{"WinSock", "NamedPipes"});
		this.options.add(option);
		option = new SystemOption("SyncPort", "Port","long");
		this.options.add(option);
		option = new SystemOption("SyncLocation", "Location","text");
		this.options.add(option);
		option = new SystemOption("SyncOptions", "Additional options","text");
		this.options.add(option);
		option = new SystemOption("ServiceAutomatic", "Service startup mode (automatic or manual)","yesno");
		this.options.add(option);
		option = new SystemOption("ServiceMode", "Service run mode (normal full mode or agent mode)","list");
		option.setVariants(new String[]{"Normal", "Agent"});
		this.options.add(option);
		option = new SystemOption("AutoSave", "Automatically save script recovery file","yesno");
		this.options.add(option);
		option = new SystemOption("AutoSaveInterval", "AutoSave interval (minutes)", "long");
		this.options.add(option);	
		option = new SystemOption("SpecialASCIIEnabled", "Substitute special ASCII characters","yesno");
		this.options.add(option);
		option = new SystemOption("SpecialASCIIChar", "Escape character","char");
		this.options.add(option);
		option = new SystemOption("ResourceMonitor", "Monitor free system memory","yesno");
		this.options.add(option);
		option = new SystemOption("LowResourcesRestart", "Automatically restart computer when free memory drops below 10%","yesno");
		this.options.add(option);
		option = new SystemOption("PeriodicRestart", "Enable periodic restarts","yesno");
		this.options.add(option);
		option = new SystemOption("RestartDays", "Restart on the following days of week","week");
		this.options.add(option);
		option = new SystemOption("RestartTime", "Restart time","time");
		this.options.add(option);
		option = new SystemOption("ShowTips", "Show tip of the day on scheduler startup","yesno");
		this.options.add(option);		
		option = new SystemOption("SaveReminder", "Show job save reminder","yesno");
		this.options.add(option);
		option = new SystemOption("DisplayTime", "Maximum message box display time (minutes). 0 value disables display of message boxes.","long");
		this.options.add(option);
		option = new SystemOption("ConfirmExit", "Ask confirmation on exit","yesno");
		this.options.add(option);
		option = new SystemOption("SaveOnExit", "Automatically save changes on exit","yesno");
		this.options.add(option);
		option = new SystemOption("ClearQueue", "Reset job queues on startup","yesno");
		this.options.add(option);
		option = new SystemOption("EmailInterface", "Email interface","list");
		option.setVariants(new String[]{"MAPI", "Lotus Notes", "SMTP"});
		this.options.add(option);
		option = new SystemOption("EmailRecipientConfig", "MAPI send method","list");
		option.setVariants(new String[]{"Address|Send by address", "Name|Send by name"});
		this.options.add(option);
		option = new SystemOption("SMTPServer", "SMTP (email) server","text");
		this.options.add(option);
		option = new SystemOption("SMTPSender", "SMTP sender address","text");
		this.options.add(option);
		option = new SystemOption("SNPPServer", "SNPP (pager) server","text");
		this.options.add(option);
		option = new SystemOption("LoadLog", "Load log on start up","yesno");
		this.options.add(option);
		option = new SystemOption("MaxLogEntries", "Maximum number of log records","long");
		this.options.add(option);
		option = new SystemOption("SystemEventLogEnabled", "Logging to NT Event Log enabled","yesno");
		this.options.add(option);
		option = new SystemOption("SyncTraceEnabled", "Trace enabled","yesno");
		this.options.add(option);
		option = new SystemOption("DBTraceEnabled", "Database trace enabled","yesno");
		this.options.add(option);
		option = new SystemOption("StatisticsEnabled", "Job execution statistics enabled","yesno");
		this.options.add(option);
		option = new SystemOption("ShowStatus", "Job execution status display enabled", "yesno");
		this.options.add(option);
		option = new SystemOption("GenerateReport", "Generate real-time status reports (HTML)", "yesno");
		this.options.add(option);
		option = new SystemOption("ReportDir", "Report directory","text");
		this.options.add(option);
		option = new SystemOption("FailSaveMode", "Distributed Server mode enabled","yesno");
		this.options.add(option);
		option = new SystemOption("SyncInterval", "Synhronization interval (seconds)", "longt");
		this.options.add(option);
		option = new SystemOption("SyncRetry", "Number of failed synchronizations before Standby scheduler takes over","long");
		this.options.add(option);
		option = new SystemOption("SyncDriver", "Driver","list");
		option.setVariants(new String[]{"WinSock", "NamedPipes"});
		this.options.add(option);
		option = new SystemOption("SyncPort", "Port","long");
		this.options.add(option);
		option = new SystemOption("SyncLocation", "Location","text");
		this.options.add(option);
		option = new SystemOption("SyncOptions", "Additional options","text");
		this.options.add(option);
		option = new SystemOption("ServiceAutomatic", "Service startup mode (automatic or manual)","yesno");
		this.options.add(option);
		option = new SystemOption("ServiceMode", "Service run mode (normal full mode or agent mode)","list");
		option.setVariants(new String[]{"Normal", "Agent"});
		this.options.add(option);
		option = new SystemOption("AutoSave", "Automatically save script recovery file","yesno");
		this.options.add(option);
		option = new SystemOption("AutoSaveInterval", "AutoSave interval (minutes)", "long");
		this.options.add(option);	
		option = new SystemOption("SpecialASCIIEnabled", "Substitute special ASCII characters","yesno");
		this.options.add(option);
		option = new SystemOption("SpecialASCIIChar", "Escape character","char");
		this.options.add(option);
		option = new SystemOption("ResourceMonitor", "Monitor free system memory","yesno");
		this.options.add(option);
		option = new SystemOption("LowResourcesRestart", "Automatically restart computer when free memory drops below 10%","yesno");
		this.options.add(option);
		option = new SystemOption("PeriodicRestart", "Enable periodic restarts","yesno");
		this.options.add(option);
		option = new SystemOption("RestartDays", "Restart on the following days of week","week");
		this.options.add(option);
		option = new SystemOption("RestartTime", "Restart time","time");
		this.options.add(option);
		option = new SystemOption("ShowTips", "Show tip of the day on scheduler startup","yesno");
		this.options.add(option);		
		option = new SystemOption("SaveReminder", "Show job save reminder","yesno");
		this.options.add(option);		
		option = new SystemOption("LogToDatabase", "Write to database table","yesno");
		this.options.add(option);		
		option = new SystemOption("LogDatabaseProfile", "Database profile","list");
		// Starts as an empty array so the option still gets a non-null variant list when the
		// profile lookup fails.
		String[] dbs = new String[]{};
		try{
			SupplyResources supplyResources = new SupplyResources(connector);
			// Asks SupplyResources for the profile names with the flag false; any exception thrown
			// here is caught, and the LogDatabaseProfile list then has no variants.
			dbs = supplyResources.getDatabasesForWizard(false);	
		}
		catch (Exception e){}
			option.setVariants(dbs);
		this.options.add(option);		
		option = new SystemOption("LogToSyslog", "Write to syslog","yesno");
		this.options.add(option);		
		option = new SystemOption("LogSyslogServer", "Syslog server","text");
		this.options.add(option);	
		option = new SystemOption("LogSyslogPort", "Syslog port","long");
		this.options.add(option);	
		option = new SystemOption("LogSyslogFacility", "Syslog facility","text");
		this.options.add(option);	
		option = new SystemOption("LogToWindowsEventlog", "Write to event log","yesno");
		this.options.add(option);	
		option = new SystemOption("LogWindowsServer", "Windows server","text");
		this.options.add(option);
	}
	
	/**
	 * Matches the name case-insensitively, so "displaytime" finds "DisplayTime"; unknown names
	 * fall back to the generic text "Option".
	 */
	public String getOptionDescription(String name){
		Iterator it = this.options.iterator();
		while (it.hasNext()){
			SystemOption option = (SystemOption) it.next();
			if (option.getName().equalsIgnoreCase(name))
				return option.getDescription();
		}
		return (new String("Option"));
	}
	
	/**
	 * Returns the HTML control for editing one option, chosen by the option's type. Every control
	 * is named 'newvalue', so the form that receives it reads a single parameter whatever the
	 * type.
	 */
	public String putOptionVariableControl(String name, String value){
		String ReturnStr = "";
		Iterator it = this.options.iterator();
		while (it.hasNext()){
			SystemOption option = (SystemOption) it.next();
			if (option.getName().equalsIgnoreCase(name)){
				if (option.getType().equals("text")){
					// The current value passes through Utils.encode before it is placed inside the
					// double-quoted value attribute.
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='text' value=\"" + Utils.encode(value) + "\" STYLE='width:100%'>\n";
					return ReturnStr;
				}
				else if (option.getType().equals("char")){
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='text' size='1' value=\"" + Utils.encode(value) + "\">\n";
					return ReturnStr;
				}
				else if (option.getType().equals("password")){
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='password' value=\"" + Utils.encode(value) + "\" STYLE='width:100%'>\n";
					return ReturnStr;
				}
				else if (option.getType().equals("long")){
					// Numeric options get a text box whose blur handler calls the page script
					// check_PositiveNumber with the option name.
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='text' value=\"" + Utils.encode(value) + "\" STYLE='width:100%' onblur='check_PositiveNumber(this,\"" + name + "\");'>\n";
					return ReturnStr;
				}
				else if (option.getType().equals("yesno")){
					// Renders a Yes/No radio pair; a button is pre-checked only when value is
					// exactly "Y" or "N", case-sensitive, so "y" leaves both unchecked.
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='radio' value='Y'";
					if (value.equals("Y"))
						ReturnStr = ReturnStr + " checked";
					ReturnStr = ReturnStr + ">Yes<br>\n";
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='radio' value='N'";
					if (value.equals("N"))
						ReturnStr = ReturnStr + " checked";
					ReturnStr = ReturnStr + ">No\n";
					return ReturnStr;
				}
				else if (option.getType().equals("time")){
					// Time options use a plain text box whose blur handler calls the page script
					// check_Time with the option name.
					ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='text' value=\"" + Utils.encode(value) + "\" STYLE='width:100%' onblur='check_Time(this,\"" + name + "\");'>\n";
					return ReturnStr;
				}
				else if (option.getType().equals("list")){
					// The SELECT carries the option name as its id but submits as 'newvalue', like
					// the other controls.
					ReturnStr = ReturnStr + "<SELECT id=" + name + " name=" + "newvalue" + " STYLE='width:100%'>\n";
					String[] variants = option.getVariants();
					for (int j=0; j<variants.length; j++){
						String ValueToShow = variants[j];
						String ValueToProceed = ValueToShow;
						// Splits at the last "|", so for "mime|MIME: Quoted-Printable" the label
						// becomes "MIME: Quoted-Printable" and the submitted value becomes "mime".
						if (ValueToShow.lastIndexOf("|")!=-1) {
							ValueToShow = ValueToShow.substring(ValueToShow.lastIndexOf("|")+1);
							ValueToProceed = ValueToProceed.substring(0, ValueToProceed.lastIndexOf("|"));
						}					
						String SelectedStr;
						// make an exception for SMTPFormat
						if ("SMTPFormat".equals(name)) {
							// For SMTPFormat the current value is matched against the shown label
							// rather than the submitted value. A stored "MIME: Base64" selects the
							// base64 entry, while a stored "base64" selects nothing.
							SelectedStr = (ValueToShow.equalsIgnoreCase(value))?" selected":"";
						}
						else {
							// Other lists select the entry whose submitted value equals the
							// current value, ignoring case, so "address" selects "Address|Send by
							// address".
							SelectedStr = (ValueToProceed.equalsIgnoreCase(value))?" selected":"";
						}
						ReturnStr = ReturnStr + "<option value='" + ValueToProceed + "'" +  SelectedStr + ">" + ValueToShow + "</option>\n";
					}
					ReturnStr = ReturnStr + "</SELECT>\n"; 
					return ReturnStr;
				}
			}
		}
		// Reached when no option has this name, or when its type matches none of the branches
		// above (for example "week" or "longt"), so the value is edited in a plain full-width text
		// box.
		ReturnStr = ReturnStr + "<input name='newvalue' id='newvalue' type='text' value=\"" + Utils.encode(value) + "\" STYLE='width:100%'>\n";
		return ReturnStr;
	}
	

	/**
	 * Returns an HTML table of system options, one row per option, where
	 * the option markers are replaced with an edit (or disabled) control cell.
	 * 
	 *  @param optionName name of the option
	 *  @param HTMLFormat true if result format is HTML, false otherwise
	 *  @param jscheduler true if JScheduler page is requested
	 *  @return string with HTML table, each row of which defines one
	 *  option
	 */	
	public String getSystemOptions(String optionName, boolean HTMLFormat, boolean jscheduler) throws JDPBConnectException{
		// Output holder that the remote getoptions call fills with the server-rendered HTML.
		StringHolder buffer = new StringHolder("");
		try {
			Integer result = this.con.getRemoteControl().getoptions(optionName, buffer, new Boolean(HTMLFormat));
			// The remote layer signals success with 1; any other result is turned into an
			// exception carrying the server's last error text.
			if(result.intValue() != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			JDPBConnectException ex = new JDPBConnectException(e.getMessage());
			// Keeps the remote exception's stack trace on the wrapper so the original failure
			// point stays visible.
			ex.setStackTrace(e.getStackTrace());
			throw ex;
		}
		String newHTML = (String) buffer.getValue();
		// Carriage returns are stripped first, so the non-jscheduler branch can match markers that
		// end in "-->\n" even when the server sent "\r\n".
		newHTML = newHTML.replaceAll("\r", "");
		// Widens spanning cells from two columns to three to make room for the edit-control column
		// inserted after each option row.
		newHTML = newHTML.replaceAll("colspan=\"2\"", "colspan=\"3\"");
		if (jscheduler) {
			// need to do additional processing
			int index = 0;
			// Each "<!--Name-->" marker is replaced in place. The replacement never contains
			// "<!--", so searching again from the same index finds the next marker, and the loop
			// ends when none is left.
			while (index!=-1) {
				// find first occurrence of <!--
				index = newHTML.indexOf("<!--", index);
				if (index!=-1) {
					// found -- get the request parameters
					int endIndex = newHTML.indexOf("-->", index);
					// The option name is the text between "<!--" and "-->"; each opening marker
					// must be followed by a closing "-->" for this substring to be valid.
					String propertyName = newHTML.substring(index+4, endIndex);
					String firstPart = newHTML.substring(0, index);
					String lastPart = newHTML.substring(endIndex+3, newHTML.length());
					// EmailInterface and SyncDriver get a disabled icon instead of an edit link on
					// JScheduler pages.
					if (propertyName.equals("EmailInterface") ||
						propertyName.equals("SyncDriver")) {
						// this property can't be changed
						newHTML = firstPart + 
									"<td width=20><img src=\"images/b_disable.gif\" border=\"0\"></td>"
									+ lastPart;
					}
					else
						newHTML = firstPart + 
							"<td width=20><a href=\"javascript:EditOption('" + propertyName + "', " + 
								Utils.replacePx("350px") + ", " + 
								Utils.replacePx("200px") + ");\">" +
							"<img src=\"images/b_edit.gif\" border=\"0\"></a></td>" + 
							lastPart;
					
				}
			}
		}
		else {
			
			// Turns each marker into a link by textual substitution: "<!--SMTPServer-->\n" becomes
			// the start of EditOption(' followed by SMTPServer and then the closing '); link and
			// icon. Here the popup sizes and the disabled cases of the jscheduler branch are not
			// applied.
			newHTML = newHTML.replaceAll("<!--", "<td width=20><a href=\"javascript:EditOption('");
			newHTML = newHTML.replaceAll("-->\n", "');\"><img src=\"images/b_edit.gif\" border=\"0\"></a></td>\n");
		}
		return newHTML; 
	}


	/**
	 * Returns only after the server accepts the value, so a normal return always yields 1;
	 * failures throw instead of returning -1.
	 */
	public int setSystemOption(String name, String value) throws JDPBConnectException{
		int ret = -1;
		// special case: empty database profile is sent as "-1"
		if ("LogDatabaseProfile".equals(name) && 
			(value==null || "".equals(value)))
			value = "-1";
		// An empty or missing database profile is sent as "-1" rather than as an empty string.
		try {
			Integer result = this.con.getRemoteControl().setoptions(name, value);
			ret = result.intValue();
			if (ret != 1)
				throw new JDPBConnectException(this.con.getRemoteControl().getLasterror());
		}
		catch (RemoteException e){
			throw new JDPBConnectException(e.getMessage());
		}
		// The change is logged only after the remote update succeeded, because every failure path
		// throws before this line.
		logMessage(null, null, "modified system option " + name);
		return ret;
	}

}
