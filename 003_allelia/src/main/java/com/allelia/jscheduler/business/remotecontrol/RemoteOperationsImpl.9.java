package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.runner.javascript.JavaScriptCommand;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;
import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import org.apache.log4j.Logger;

/**
 * Every call returns a status code and passes its data out through holder arguments. On failure
 * the reason is left in lastError.
 */
public class RemoteOperationsImpl implements RemoteOperations {

	/**
	 * Only failures overwrite this field; no shown path clears it on success.
	 */
	private String lastError;
	private Logger log = Logger.getLogger(RemoteOperationsImpl.class);

	/**
	 * System line separator
	 */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * This holds the outcome of parseDbProfile. Callers must test the result code against
	 * OPERATION_FAILED before reading the parsed interface and profile names.
	 */
	private class DbProfileParseResult {
		private String lastError;
		private Integer resultCode;
		private String interfaceNameParsed;
		private String profileNameParsed;
		
		public String getLastError() {
			return lastError;
		}
		public void setLastError(String lastError) {
			this.lastError = lastError;
		}
		public String getInterfaceNameParsed() {
			return interfaceNameParsed;
		}
		public void setInterfaceNameParsed(String interfaceNameParsed) {
			this.interfaceNameParsed = interfaceNameParsed;
		}
		public String getProfileNameParsed() {
			return profileNameParsed;
		}
		public void setProfileNameParsed(String profileNameParsed) {
			this.profileNameParsed = profileNameParsed;
		}
		public Integer getResultCode() {
			return resultCode;
		}
		public void setResultCode(Integer resultCode) {
			this.resultCode = resultCode;
		}
	}


	/**
	 * Only "[background]" is looked up. Any other name succeeds with a size of -1, so an unknown
	 * name cannot be told apart from a non-background queue. A null name throws.
	 */
	@Override
	public Integer getJobQueueSize(String name, IntegerHolder size) throws RemoteException {

		// only the background queue reports a size; every other name yields -1
		if (name.equals("[background]")) {
			JobQueue jobQueue = getJobQueue(name);
			if (jobQueue == null) {
				lastError = Resources.get("RemoteOperationsImpl.queueNotFound");
				return NOT_FOUND;
			} else {
				size.setValue(new Integer(jobQueue.getSize()));
				return OPERATION_SUCCESSED;
			}
		} else {
			size.setValue(new Integer(-1));
			return OPERATION_SUCCESSED;
		}
	}


	@Override
	public Integer getAgentProfileEx(String name, StringHolder properties, Boolean crlf) throws RemoteException {
		// Holders are checked before the agent lookup, so a null holder yields OPERATION_FAILED
		// even for an unknown agent.
		if ((null == properties) || (null == crlf)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		JobAgent jobAgent = getJobAgent(name);
		if (null == jobAgent) {
			lastError = Resources.get("RemoteOperationsImpl.agentNotFound", name);
			return NOT_FOUND;
		}

		String result = null;
		if (crlf.booleanValue()) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(PROPERTY_HEADER); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Profile Name"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			buffer.append(StringUtil.encodeHTML(jobAgent.getName())); buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Communication Method"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); 
			buffer.append("WinSock"); buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Location"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			// An empty location becomes &nbsp; so the table cell is not left blank.
			buffer.append("".equals(jobAgent.getLocation()) ? "&nbsp;" : StringUtil.encodeHTML(jobAgent.getLocation()));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Port"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			// z/OS agents show no port, matching the empty port field in the tab form.
			buffer.append(jobAgent.isZos() ? "&nbsp;" : Integer.toString(jobAgent.getPort()));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">"); buffer.append("Options"); 
			buffer.append("</TD>"); buffer.append("<TD ALIGN=\"left\" valign=\"top\" bgcolor=\"#FFFFFF\">");
			// The "[local]" name is matched case-insensitively and takes precedence over every
			// agent flag.
			if (jobAgent.getName().equalsIgnoreCase("[local]")) {
				buffer.append("24x7 Scheduler Multi-platform Edition");
			} else if (jobAgent.isCsheduler()){
				buffer.append("".equals("3.x") ? "&nbsp;" : "24x7 Scheduler/Agent Windows Edition");
			} else if (jobAgent.isZos()) {
				buffer.append("".equals("z/os") ? "&nbsp;" : "z/OS (or OS/390) FTP Daemon");	
			} else if (jobAgent.isEncrypted()){
				buffer.append("".equals("encrypt") 
									? "&nbsp;" : "24x7 Agent Multi-platform Edition (Encrypted Communications)");
			} else {
				buffer.append("24x7 Agent Multi-platform Edition");
			}
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);

			buffer.append("</TABLE>"); 
			result = buffer.toString();
		} else {
			// The tab form has the fields name, protocol, location, port and platform tag. For
			// z/OS the port field is empty but its tab stays, so column positions do not shift.
			result = jobAgent.getName() + "\t" + "WinSock" + "\t" + jobAgent.getLocation() + "\t" 
					+ (jobAgent.isZos() ? "" : Integer.toString(jobAgent.getPort()));
			if (jobAgent.isCsheduler()){
				result += "\t" + "3.x";
			} else if (jobAgent.isZos()) {
				result += "\t" + "z/os";	
			}else if (jobAgent.isEncrypted()){
				result += "\t" + "encrypt";
			} else {
				// The trailing tab keeps the platform field present, though empty, when no tag
				// applies.
				result += "\t";
			}
		}
		log.debug("result " + result); 
		properties.setValue(result);
		return OPERATION_SUCCESSED;
	}

	/**
	 * Unlike getAgentProfileEx, the port is filled in for z/OS agents as well.
	 */
	@Override
	public Integer getAgentProfile(String name, StringHolder protocol, StringHolder address, StringHolder portNumber,
			StringHolder platform) throws RemoteException {

		if ((null == protocol) || (null == address) || (null == portNumber) || (null == platform)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		JobAgent jobAgent = getJobAgent(name);
		if (null == jobAgent) {
			lastError = Resources.get("RemoteOperationsImpl.agentNotFound", name);
			return NOT_FOUND;
		}

		protocol.setValue("WinSock");
		address.setValue(jobAgent.getLocation());
		portNumber.setValue(String.valueOf(jobAgent.getPort()));
		// The check order (3.x, then z/OS, then encrypt) matches getAgentProfileEx, so both
		// methods report the same tag for an agent with several flags.
		if (jobAgent.isCsheduler()){
			platform.setValue("3.x");
		} else if (jobAgent.isZos()) {
			platform.setValue("z/os");	
		} else if (jobAgent.isEncrypted()){
			platform.setValue("encrypt");
		} else {
			platform.setValue("");
		}
		
		return OPERATION_SUCCESSED;
	}

	/**
	 * A name without '/' is an ODBC profile, and a missing one returns NOT_FOUND. Any lookup miss
	 * in the "interface/profile" branch returns OPERATION_FAILED instead.
	 */
	@Override
	public Integer getDatabaseProfileEx(String name, StringHolder properties, Boolean crlf) throws RemoteException {

		if ((null == properties) || (null == crlf)) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		String profileName, driverName = null, driverUrl = null, dbUrl = null;
		String user = null, password = null;

		// names without '/' refer to ODBC profiles, others are "interface/profile"
		if (name.indexOf('/') == -1) {
			DbProfile dbProfile = getOdbcDbProfileByName(name);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
				return NOT_FOUND;
			}

			profileName = dbProfile.getName();
			driverName = "ODBC";
			driverUrl = "ODBC";
			dbUrl = dbProfile.getDatabaseUrl();
			// The prefix match is case-sensitive: "JDBC:ODBC:Sales" becomes "Sales", while
			// "jdbc:odbc:Sales" is kept whole. A null URL throws here.
			if (dbUrl.startsWith("JDBC:ODBC:")) {
				dbUrl = dbUrl.substring("JDBC:ODBC:".length(), dbUrl.length());
			}
			user = dbProfile.getUsername();
			password = dbProfile.getPasswordWithEncryption();

		} else {
			DbProfileParseResult parseResult1 = parseDbProfile(name, new DbProfileParseResult(), false);
			if (OPERATION_FAILED.equals(parseResult1.getResultCode())) {
				lastError = parseResult1.getLastError();
				return OPERATION_FAILED;
			}
			String interfaceName = parseResult1.getInterfaceNameParsed();
			String dbProfileName = parseResult1.getProfileNameParsed();

			DbInterface dbInterface = getDbInterfaceByName(interfaceName);
			if (null == dbInterface) {
				lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
				return OPERATION_FAILED;
			}

			DbProfile dbProfile = getDbProfileByName(dbInterface.getId(), dbProfileName);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", dbProfileName);
				return OPERATION_FAILED;
			}

			// The displayed name is rebuilt as "interface/profile" from the stored names rather
			// than taken from the request.
			profileName = dbInterface.getName() + "/" + dbProfile.getName();
			driverName = dbInterface.getDriverClassName();
			driverUrl = dbInterface.getDriverPath();
			dbUrl = dbProfile.getDatabaseUrl();
			user = dbProfile.getUsername();
			password = dbProfile.getPasswordWithEncryption(); 
		}

		String result = null;
		StringBuffer buffer = new StringBuffer();
		if (crlf.booleanValue()) {
			buffer.append(PROFILES_EX_HEADER); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Profile Name"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append(StringUtil.encodeHTML(profileName)); buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Database Driver"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append((driverName == null || "".equals(driverName)) ? "&nbsp;" : StringUtil.encodeHTML(driverName));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Driver Path"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append((driverUrl == null || "".equals(driverUrl)) ? "&nbsp;" : StringUtil.encodeHTML(driverUrl));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); 
			buffer.append("Database URL"); buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append((dbUrl == null || "".equals(dbUrl)) ? "&nbsp;" : StringUtil.encodeHTML(dbUrl));
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); buffer.append("AutoCommit"); 
			buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			// AutoCommit is always reported as true.
			buffer.append(Boolean.TRUE.toString()); 
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); buffer.append("User"); 
			buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			buffer.append(((user == null) || ("".equals(user))) ? "&nbsp;" : StringUtil.encodeHTML(user)); 
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("<TR>"); buffer.append("<td align=\"left\" valign=\"top\">"); buffer.append("Password"); 
			buffer.append("</TD>"); buffer.append("<td align=\"left\" valign=\"top\">");
			// the password itself is masked
			if ((password != null) && (!"".equals(password))) {
				int length = password.length();
				for (int i = 0; i < length; i++){
					buffer.append('*');
				}
			} else if ((user != null) && (!"".equals(user))) {
				buffer.append("*****");
			} else {
				buffer.append("&nbsp;");
			}
			buffer.append("</TD></TR>"); buffer.append(LINE_SEPARATOR);
			buffer.append("</TABLE>");  
			result = buffer.toString();
		} else {
			// StringBuffer appends a null field as the text "null". The field order is name,
			// driver, path, URL, autocommit, user, password.
			buffer.append(profileName);
			buffer.append("\t"); 
			buffer.append(driverName);
			buffer.append("\t"); 
			buffer.append(driverUrl);
			buffer.append("\t"); 
			buffer.append(dbUrl);
			buffer.append("\t"); 
			buffer.append(Boolean.TRUE.toString());
			buffer.append("\t"); 
			buffer.append(user);
			buffer.append("\t");
			buffer.append(password);
			result = buffer.toString();
		}
		properties.setValue(result);
		log.debug(result);
		return OPERATION_SUCCESSED;
	}

	/**
	 * In the ODBC branch the driverName and driverUrl holders are never set. On success, updatable
	 * is always true.
	 */
	@Override
	public Integer getDatabaseProfile(String name, StringHolder driverName, StringHolder driverUrl, StringHolder dbUrl,
			BooleanHolder updatable, StringHolder user, StringHolder password) throws RemoteException {

		if (null == driverName || null == driverUrl || null == dbUrl || null == updatable || null == user
				|| null == password) {
			lastError = Resources.get("RemoteOperationsImpl.requiredPropertyNull");
			return OPERATION_FAILED;
		}

		// The failure codes match getDatabaseProfileEx: OPERATION_FAILED here, NOT_FOUND only for
		// a missing ODBC profile.
		if (name.indexOf('/') != -1) {
			DbProfileParseResult parseResult2 = parseDbProfile(name, new DbProfileParseResult(), false);
			if (OPERATION_FAILED.equals(parseResult2.getResultCode())) {
				lastError = parseResult2.getLastError();
				return OPERATION_FAILED;
			}
			String interfaceName = parseResult2.getInterfaceNameParsed();
			String dbProfileName = parseResult2.getProfileNameParsed();

			DbInterface dbInterface = getDbInterfaceByName(interfaceName);
			if (null == dbInterface) {
				lastError = Resources.get("RemoteOperationsImpl.dbInterfaceNotFound", interfaceName);
				return OPERATION_FAILED;
			}

			DbProfile dbProfile = getDbProfileByName(dbInterface.getId(), dbProfileName);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.dbProfileNotFound", dbProfileName);
				return OPERATION_FAILED;
			}

			driverName.setValue(dbInterface.getDriverClassName());
			driverUrl.setValue(dbInterface.getDriverPath());
			dbUrl.setValue(dbProfile.getDatabaseUrl());
			user.setValue(dbProfile.getUsername());
			password.setValue(dbProfile.getPasswordWithEncryption());
		} else {
			DbProfile dbProfile = getOdbcDbProfileByName(name);
			if (null == dbProfile) {
				lastError = Resources.get("RemoteOperationsImpl.profileNotFound");
				return NOT_FOUND;
			}

			String url = dbProfile.getDatabaseUrl();
			if (url.startsWith("JDBC:ODBC:")) {
				dbUrl.setValue(url.substring("JDBC:ODBC:".length(), url.length()));
			} else {
				dbUrl.setValue(url);
			}
			user.setValue(dbProfile.getUsername());
			password.setValue(dbProfile.getPasswordWithEncryption());
		}
		updatable.setValue(Boolean.TRUE);
		return OPERATION_SUCCESSED;
	}

	
	/**
	 * With commaseparated true the list is returned as an HTML table; with false, as the trimmed
	 * raw text. A SchedException maps to OPERATION_FAILED, and a null commaseparated throws on
	 * unboxing.
	 */
	@Override
	public Integer getProcessList(StringHolder processname, Boolean commaseparated) throws RemoteException {
		try {
			JavaScriptCommand command = new JavaScriptCommand();
			String ps = command.execProcessList().trim();
	

			if (commaseparated) {
				String processlist = ps.replaceAll("\r\n", "\n");
				if (processlist.endsWith("\n")) {
					// Line breaks are reduced to "\n" first, so the split below also works on CRLF
					// output.
					processlist = processlist.substring(0, processlist.length() - 2);
				}
				// turn each line into a table row and each tab into a cell boundary
				String tablecode = "</td></tr>" + LINE_SEPARATOR + "<tr><td>";
				// Each line becomes a row and each tab a cell boundary, so "a\t1\nb\t2" gives
				// <tr><td>a</td><td>1</td></tr>, then <tr><td>b</td><td>2</td></tr>, then
				// </table>.
				processlist = PROCESS_HEADER + "<tr><td>" + processlist.replaceAll("\n", tablecode)
						.replaceAll("\t", "</td><td>") + "</td></tr>" + LINE_SEPARATOR + "</table>";
				processname.setValue(processlist);
			} else {
				processname.setValue(ps);
			}

			return OPERATION_SUCCESSED;
		} catch (SchedException e) {
			this.lastError = Resources.get("RemoteOperationsImpl.processListError");
			return OPERATION_FAILED;
		}
	}


	// ****************** EventLog ****************** //

	@Override
	public Integer getEventLog(String ipAddress, Integer lines, StringHolder lastMsgInfo, Boolean crlf)
			throws RemoteException {
		return OPERATION_SUCCESSED;
	}

	@Override
	public Integer restartServer() throws RemoteException {
		return OPERATION_SUCCESSED;
	}
}
