/*
 * Imports settings that an older installation recorded in the Windows registry into the running
 * Master. isLegacyVersionInstalled finds the legacy key and keeps it in the static
 * legacyRegistryPath. The conversion steps read that key, or a fixed key when it is null.
 * convertLegacyVersion adds only agents, database profiles and queues whose names Master lacks,
 * then runs an external converter and waits for it. Every public method catches exceptions, logs
 * them at debug level and returns false or does nothing, without throwing.
 */
package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.business.Master;
import com.allelia.jscheduler.business.agent.JobAgent;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.business.queue.JobQueue;
import com.allelia.jscheduler.business.runner.RunnerUtils;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;

import java.io.File;

import org.apache.log4j.Logger;

public class LegacyCodeConvertionUtils {

	private static Logger log = Logger.getLogger(LegacyCodeConvertionUtils.class);
	
	/**
	 * Set by detection or by enableLegacyVersion, and read by every later call.
	 */
	private static String legacyRegistryPath = null;
	
	public static boolean isLegacyVersionInstalled() {
		
		try {
		
			String scheduleFile = null;
			String prefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\3.0";
			// Reads "ScheduleFile" first from the main key, then from the Wow6432Node key, where
			// 64-bit Windows keeps 32-bit entries.
			scheduleFile = (String)RegistryUtil.getKey(prefix, "ScheduleFile", "STRING");
			
			if (StringUtil.isNullOrEmpty(scheduleFile)) {
				prefix = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\SoftTree Technologies, Inc.\\24x7 Scheduler\\3.0";
				scheduleFile = (String)RegistryUtil.getKey(prefix, "ScheduleFile", "STRING");
				if (StringUtil.isNullOrEmpty(scheduleFile)) {
					return false;
				}
			}
			
			// Kept even if the recorded file does not exist, so later conversions still read this
			// key.
			legacyRegistryPath = prefix;
			
			return (new File(scheduleFile).exists());
			
		} catch (Exception e) {
			log.debug(e);
			return false;
		}				
	}	
	
	/**
	 * Points the legacy installation at the given job database before a conversion;
	 * disableLegacyVersion clears it again.
	 */
	public static void enableLegacyVersion(String scheduleFile) {
		try {
			// Falls back to Settings.LEGACY_REGISTRY_PATH when no detection has run.
			if (legacyRegistryPath == null)
				legacyRegistryPath = Settings.LEGACY_REGISTRY_PATH;
			RegistryUtil.setKey(legacyRegistryPath, "ScheduleFile", "STRING", scheduleFile);
		} catch (Exception e) {
			log.debug(e);
		}
	}

	public static void disableLegacyVersion() {
		
		try {
		
			String scheduleFile = null;
			scheduleFile = (String)RegistryUtil.getKey(legacyRegistryPath, "ScheduleFile", "STRING");
			
			// Writes only when a non-empty path is stored, and then clears it to "".
			if (StringUtil.isNullOrEmpty(scheduleFile)) {
				return;
			}
			
			RegistryUtil.setKey(legacyRegistryPath, "ScheduleFile", "STRING", "");
				
		} catch (Exception e) {
			log.debug(e);
		}				
	}
	
	public static boolean convertLegacyVersion(Master master) {
		try {
			convertAgents(master);
			convertProfiles(master);
			convertQueues(master);
			// The startup directory is concatenated directly, so it must end with a separator for
			// this to name its JAL subfolder.
			String jalPath = master.getStartupDir()+"JAL";
			// Runs jal.exe /CONVERT in that folder after the three in-memory conversions and
			// blocks until RunnerUtils.waitForProcess returns.
			RunnerUtils.waitForProcess(RunnerUtils.runProcess(new String[] {jalPath + "\\jal.exe", "/CONVERT"}, null, new File(jalPath)), 0, true);
			return true;
		} catch (Exception e) {
			log.debug(e);
			return false;
		}		
	}

	private static void convertAgents(Master master) throws Exception {
		String prefix = legacyRegistryPath!=null?legacyRegistryPath:"HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\3.0";
		String agentsPrefix = prefix + "\\Agents";
		String[] agentNames = new String[0];
		try {
			String agentNamesString = RegistryUtil.list(agentsPrefix, "SUBKEYS");
			if (!StringUtil.isNullOrEmpty(agentNamesString)) {
				// Subkey names come back as one comma-separated string; for example, "A, B"
				// becomes ["A","B"].
				agentNamesString = StringUtil.replaceAll(agentNamesString, ", ", ",");
				agentNames = agentNamesString.split(",");
			}
		} catch (Exception e) {
			log.debug(e);
		}
		
		for (String agentName: agentNames) {
			try {
				JobAgent currentAgent = master.getAgents().get(agentName);
				// A lookup that returns null or throws leads to creating the agent; existing
				// agents are left untouched.
				if (currentAgent == null) throw new Exception("Not found");
			} catch (Exception e) {
				try {
					JobAgent agent = new JobAgent();
					agent.setEncrypted(true);
					agent.setName(agentName);
					agent.setLocation((String)RegistryUtil.getKey(agentsPrefix + "\\" + agentName, "Location", "STRING"));
					// A missing or non-numeric port throws, and that agent is skipped after
					// logging.
					agent.setPort(Integer.parseInt((String)RegistryUtil.getKey(agentsPrefix + "\\" + agentName, "Port", "STRING")));
					master.getAgents().add(agent);
				} catch (Exception innerException) {
					log.debug(innerException);
				}
			}			
		}						
		
	}
	
	private static void convertProfiles(Master master) throws Exception {
		String prefix = legacyRegistryPath!=null?legacyRegistryPath:"HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\3.0";
		String profilePrefix = prefix + "\\Profiles"; 
		
		String[] profileTypes = new String[0];
		try {
			String profileTypeString = RegistryUtil.list(profilePrefix, "SUBKEYS");
			if (!StringUtil.isNullOrEmpty(profileTypeString)) {
				profileTypeString = StringUtil.replaceAll(profileTypeString, ", ", ",");
				profileTypes = profileTypeString.split(",");
			}
		} catch (Exception e) {
			log.debug(e);
		}
		
		for (String profileType: profileTypes) {
			String[] dbNames = new String[0];
			try {
				String dbNamesString = RegistryUtil.list(profilePrefix + "\\" + profileType, "SUBKEYS");
				if (!StringUtil.isNullOrEmpty(dbNamesString)) {
					dbNamesString = StringUtil.replaceAll(dbNamesString, ", ", ",");
					dbNames = dbNamesString.split(",");
				}
			} catch (Exception e) {
				log.debug(e);
			}
			// The label lets a matched profile jump straight to the next database name once it is
			// added.
			nextDb:
			for (String dbName: dbNames) {
				try {
					DbProfile currentProfile = master.getDbProfileManager().getProfile(dbName);
					if (currentProfile == null) throw new Exception("Not found");
				} catch (Exception e) {
					try {
						String dbNameKey = profilePrefix + "\\" + profileType + "\\" + dbName;
						String server = (String)RegistryUtil.getKey(dbNameKey, "Server", "STRING");
						String database = (String)RegistryUtil.getKey(dbNameKey, "Database", "STRING");
						String autocommit = (String)RegistryUtil.getKey(dbNameKey, "AutoCommit", "STRING");
						String login = (String)RegistryUtil.getKey(dbNameKey, "LoginID", "STRING");
						String password = (String)RegistryUtil.getKey(dbNameKey, "Password", "STRING");
						
						// Copy the profile settings to the 5.0 registry key
						try {
							String prefix5 = "HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\5.0";
							String confName = prefix5+"\\Profiles\\"+profileType+"\\"+dbName;							
							RegistryUtil.setKey(confName, "Server", "STRING", server);
							RegistryUtil.setKey(confName, "Database", "STRING", database);
							RegistryUtil.setKey(confName, "AutoCommit", "STRING", autocommit);
							RegistryUtil.setKey(confName, "LoginID", "STRING", login);
							RegistryUtil.setKey(confName, "Password", "STRING", password);
						} catch (Exception tmpException) {}
						
						DbProfile newProfile = new DbProfile();
						newProfile.setName(dbName);
						newProfile.setUsername(login);						
						newProfile.setPassword(password);
						// Only "Y" enables auto-commit; any other value, including null, disables
						// it.
						newProfile.setAutoCommit("Y".equals(autocommit)?true:false);
						
						// Builds the match key by upper-casing the type, removing "MS " and
						// cutting the result to three characters with StringUtil.left, so "ms abc
						// server" gives "ABC". The key is compared with the same prefix of each
						// interface name, and the first match wins.
						String shortTypeName = StringUtil.left(StringUtil.replaceAll(profileType.toUpperCase(), "MS ", ""), 3);												
						for (DbInterface currentInterface: (java.util.List<DbInterface>) master.getDbProfileManager().getInterfaceList()) {
							String tmpShortTypeName = StringUtil.left(currentInterface.getName().toUpperCase(), 3);						
							if (tmpShortTypeName.equals(shortTypeName)) {
								
								newProfile.setDatabaseUrl(dBProfileToURL(tmpShortTypeName, server, database, login));
								master.getDbProfileManager().addProfile(currentInterface.getId(), newProfile);
								continue nextDb;
							}
						}	
						
					} catch (Exception innerException) {
						log.debug(innerException);
					}
				}
			}			
		}	
		
	}

	private static String dBProfileToURL(String type, String server, String database, String user) {
		
		// Builds a JDBC URL from the three-letter type; an unknown type gives "".
		if ("ORA".equals(type)) {
			return "jdbc:oracle:thin:@"+server;
			
		} else if ("DB2".equals(type)) {
			return "jdbc:db2://"+server+(StringUtil.isNullOrEmpty(database)?"":"/"+database);

		} else if ("SQL".equals(type)) {		
			// The default port is added only when the server has no ':', so "h" becomes "h:1433".
			// An empty user appends integratedSecurity=true.
			return "jdbc:sqlserver://"+server+(server.indexOf(":")==-1?":1433":"")+(StringUtil.isNullOrEmpty(database)?"":";databaseName="+database)+(StringUtil.isNullOrEmpty(user)?";integratedSecurity=true":"");
		
		} else if ("MYS".equals(type)) {
			// Uses the same default-port rule with 3306, and a fixed database path when none is
			// given.
			return "jdbc:mysql://"+server+(server.indexOf(":")==-1?":3306":"")+(StringUtil.isNullOrEmpty(database)?"/mysql":"/"+database);	
			
		} else if ("SYB".equals(type)) {
			// Uses port 5000 by default and a fixed database path when none is given.
			return "jdbc:sybase:Tds:"+server+(server.indexOf(":")==-1?":5000":"")+(StringUtil.isNullOrEmpty(database)?"/master":"/"+database);												
							
		} else if ("ODB".equals(type)) {
			return "jdbc:odbc:"+server;
		}
		
		return "";
	}	
	
	private static void convertQueues(Master master) throws Exception {
		
		String prefix = legacyRegistryPath!=null?legacyRegistryPath:"HKEY_LOCAL_MACHINE\\SOFTWARE\\SoftTree Technologies, Inc.\\24x7 Scheduler\\3.0";
		String queuesPrefix = prefix + "\\Queues";
		String[] nodeNames = new String[0];
		try {
			String nodeNamesString = RegistryUtil.list(queuesPrefix, "SUBKEYS");
			if (!StringUtil.isNullOrEmpty(nodeNamesString)) {
				nodeNamesString = StringUtil.replaceAll(nodeNamesString, ", ", ",");
				nodeNames = nodeNamesString.split(",");
			}
		} catch (Exception e) {
			log.debug(e);
		}
		
		for (String nodeName: nodeNames) {
			try {
				JobQueue currentNode = master.getQueueSet().get(nodeName);
				if (currentNode == null) throw new Exception("Not found");
			} catch (Exception e) {
				try {
					JobQueue newJobQueue = new JobQueue();
					
					newJobQueue.setName(nodeName);
					
					// MaxJobs is read as a number, turned into text, parsed as a double and
					// truncated to int, so 4.0 gives 4.
					double dbMaxJobs = Double.valueOf((RegistryUtil.getKey(queuesPrefix + "\\" + nodeName, "MaxJobs", "NUMBER")).toString());
					int maxJobs = (new Double(dbMaxJobs)).intValue();
					String recipient = (String)RegistryUtil.getKey(queuesPrefix + "\\" + nodeName, "Recipients", "STRING");
					String account = (String)RegistryUtil.getKey(queuesPrefix + "\\" + nodeName, "Account", "STRING");
					String password = (String)RegistryUtil.getKey(queuesPrefix + "\\" + nodeName, "Password", "STRING");
					String queueAlertOnQLimit = (String)RegistryUtil.getKey(queuesPrefix + "\\" + nodeName, "AlertOnQLimit", "STRING");										
									
					newJobQueue.setSize(maxJobs);
					newJobQueue.setAlertRecipient(recipient);
					// Only "Y" enables the capacity alert; any other value, including null,
					// disables it.
					newJobQueue.setCapacityAlert("Y".equals(queueAlertOnQLimit)?true:false);
					newJobQueue.setEmailSender(account);
					newJobQueue.setEmailPassword(password);
					master.getQueueSet().add(newJobQueue);					
					
				} catch (Exception innerException) {
					log.debug(innerException);
				}
			}			
		}						
		
	}
	
}
