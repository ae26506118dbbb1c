package com.allelia.jscheduler.business.importers.cron;

import com.allelia.jscheduler.business.Business;
import com.allelia.jscheduler.common.Folder;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Imports jobs from crontab files of all users. Must be called with administrator privileges, otherwise import fails
 * due to IOExceptions.
 */
public final class CronJobImporter
{

  private static Logger log = Logger.getLogger(CronJobImporter.class);

  //------------------------------------------------STATIC FIELDS
  public static final String FOLDER_NAME_PATTERN = "Cron jobs for {1}";
  public static final String FOLDER_DESCRIPTION_PATTERN = "Cron jobs for user \"{1}\" imported from \"{0}\" file.";
  // parameters: {0} job number, {1} crontab file path, {2} crontab owner ("user")
  public static final String JOB_NAME_PATTERN = "Cron job #{0}";

  /**
   * Prefix of resource keys used by this class
   */
  private static final String RES_PREFIX = "CronJobImporter.";

  /**
   * Directories in which user-defined crontabs could be located, checked in this order.
   */
  private static final String[] SUPPORTED_USER_CRONTABS_LOCATIONS =
          new String[]{ "/var/spool/cron/tabs",
                        "/var/spool/cron/crontabs",
                        "/var/cron/tabs",
                        "/var/spool/cron",
                        "/usr/spool/cron",
                        "/usr/spool/cron/crontabs"
                      };
  /**
   * Locations of passwd files which are used only to determine users' home
   * dirs and shells.
   */
  private static final String[] SUPPORTED_PASSWD_LOCATIONS = new String[]{ "/etc/passwd" };
  
  private static final String[] DEFAULT_SHELLS = new String[] {"/bin/sh", "/usr/bin/sh"};
  
  private static final String DEFAULT_SHELL = "/bin/sh";
  
  //------------------------------------------------END OF: STATIC FIELDS

  /**
   * @return first readable non-directory file of SUPPORTED_PASSWD_LOCATIONS, or NULL if there is none
   */
  public static File getPasswdFile()
  {
    File file;
    for (int i = 0; i < SUPPORTED_PASSWD_LOCATIONS.length; i++)
    {
      file = new File(SUPPORTED_PASSWD_LOCATIONS[i]);
      if (file.exists() && !file.isDirectory() && file.canRead())
      {
        return file;
      }
    }
    return null;
  }
  
  /**
   * @return first of SUPPORTED_USER_CRONTABS_LOCATIONS which contains importable crontabs, or NULL if there is none
   */
  public static File getUserCrontabsDir()
  {
    File file;
    for (int i = 0; i < SUPPORTED_USER_CRONTABS_LOCATIONS.length; i++)
    {
      file = new File(SUPPORTED_USER_CRONTABS_LOCATIONS[i]);
      if (containsImportableCrontabs(file))
      {
        return file;
      }
    }
    return null;
  }
 
  /**
   * @return TRUE if specified directory exists and all its entries are non-directory files readable by the current
   * user
   */
  private static boolean containsImportableCrontabs(File dir)
  {
    if (!dir.exists())
    {
      return false;
    }

    // listFiles returns null for a non-directory or on an I/O error. An empty directory passes the
    // loop below and counts as importable.
    File[] children = dir.listFiles();
    if (children == null)
    {
      return false;
    }

    for (int i = 0; i < children.length; i++)
    {
      File child = children[i];
      // One subdirectory or unreadable entry disqualifies the whole location, and the caller tries
      // the next one.
      if (child.isDirectory() || !child.canRead())
      {
        return false;
      }
    }
    return true;
  }

  /**
   * Doesn't allow null settings (except passwd file).
   *
   * @param passwdFile only user home dirs and shells are taken from this file
   */
  public CronJobImporter(Business business,
                         File userCrontabsDir,
                         File passwdFile,
                         String folderNamePattern,
                         String folderDescriptionPattern,
                         String jobNamePattern,
                         String jobDescriptionPattern
                        )
  {
    this.business = business;
    this.userCrontabsDir = userCrontabsDir;
    this.passwdFile = passwdFile;
    this.folderNamePattern = folderNamePattern;
    this.folderDescriptionPattern = folderDescriptionPattern;
    this.jobNamePattern = jobNamePattern;
    this.jobDescriptionPattern = jobDescriptionPattern;
  }

  public void importJobs() throws SchedException
  {
    try
    {
      // Count and skipped lines are reset on every call, so the getters report only the latest
      // run.
      successfullyImportedJobsCount = 0;
      skippedCronJobs.clear();

      // Read before any crontab, since each job's shell and start directory come from it.
      parsePasswd();
      
      File crontabFiles[] = userCrontabsDir.listFiles();
      if (crontabFiles == null)
      {
        throw new FileNotFoundException(Resources.get(RES_PREFIX + "cannotEnumCrontabs", userCrontabsDir));
      }

      for (int i = 0; i < crontabFiles.length; i++)
      {
        File crontabFile = crontabFiles[i];
        // The crontab file name is taken as the user name; it keys the passwd lookups, the skipped
        // map and the job's security user.
        userName = crontabFile.getName();
        crontabFilePath = crontabFile.getAbsolutePath();
        // Job numbering restarts at 1 for each user's folder.
        jobNumber = 1;
        // An exception for one user stops the remaining files.
        importUserJobs();
      }
    }
    catch (IOException ioe)
    {
      throw new SchedException(SchedException.INPUT_OUTPUT_ERROR, ioe);
    }
  }

  /**
   * Parses all passwd entries and assigns users' home dirs and shells.
   */
  private void parsePasswd() throws IOException
  {
    // init settings in case of failure
    userHomeDirs.clear();
    // Cleared before the file check so a missing passwd leaves no entries from an earlier run.
    userShells.clear();
    defaultShell = getDefaultShell();
    
    if (passwdFile == null || !passwdFile.exists() || !passwdFile.canRead())
    {
      return;
    }
    
    BufferedReader reader = null;
    try
    {
      reader = new BufferedReader(new FileReader(passwdFile));
      String line;
      while ((line = reader.readLine()) != null)
      {
        // Limit -1 keeps trailing empty fields, so a line with an empty shell still has 7 fields;
        // lines with any other field count are skipped.
        String[] fields = line.split(":", -1);
        if (fields.length != 7)
        {
          continue;
        }
        String userName = fields[0];
        String homeDir = fields[5];
        String shell = fields[6];
        // An empty shell falls back to the default shell; an empty home dir is stored as is.
        if (shell == null || shell.trim().length() == 0)
        {
          shell = defaultShell;
        }
        userHomeDirs.put(userName, homeDir);
        userShells.put(userName, shell);
      }
    }
    finally
    {
      if (reader != null)
      {
        try { reader.close(); } catch (IOException e) { /* ignore*/ }
      }
    }
  }
  
  private String getDefaultShell()
  {
    File shellFile;
    for (int i = 0; i < DEFAULT_SHELLS.length; i++)
    {
      shellFile = new File(DEFAULT_SHELLS[i]);
      if (shellFile.exists())
      {
        return shellFile.getAbsolutePath();
      }
    }
    // Returned even when neither candidate exists.
    return DEFAULT_SHELL;
  }

  private void importUserJobs() throws IOException, SchedException
  {
    try
    {
      // The folder is created before the crontab is opened, so a user gets a folder even if the
      // file holds no importable lines or cannot be read.
      JID folderID = createFolder();
      openCrontab();
      String cronJob;
      while ((cronJob = readNextCronJob()) != null)
      {
        JobProperties properties = CronJobFactory.createJob(cronJob);
        if (properties == null)
        {
          addSkippedCronJob(cronJob);
          continue;
        }

        // properties contains only the real command; fill other data
        addJob(folderID, properties);

        jobNumber++;
        successfullyImportedJobsCount++;
      }
      closeCrontab();
    }
    finally
    {
      try
      {
        // Also runs after the normal close; closing an already closed BufferedReader has no
        // effect.
        closeCrontab();
      }
      catch (IOException ioe)
      {
        // ignore
      }
    }
  }

  private void addSkippedCronJob(String cronJob)
  {
    List skippedCronJobs = (List)this.skippedCronJobs.get(userName);
    if (skippedCronJobs == null)
    {
      skippedCronJobs = new ArrayList();
      this.skippedCronJobs.put(userName, skippedCronJobs);
    }

    skippedCronJobs.add(cronJob);
  }

  private JID createFolder() throws SchedException
  {
    String name = MessageFormat.format(folderNamePattern, getFolderPatternParameters());
    String description = MessageFormat.format(folderDescriptionPattern, getFolderPatternParameters());
    Folder folder = new Folder(name, description);
    return business.getJobDb().createFolder(folder);
  }

  private void openCrontab() throws IOException
  {
    crontabReader = new BufferedReader(new FileReader(crontabFilePath));
  }

  private void closeCrontab() throws IOException
  {
    if (crontabReader != null)
    {
      crontabReader.close();
    }
  }

  private String readNextCronJob() throws IOException
  {
    String cronJob;
    do
    {
      cronJob = crontabReader.readLine();
      // Blank lines and lines whose first non-space character is # are skipped; any other line is
      // returned untrimmed.
      if (cronJob == null || !(cronJob.trim().length() == 0 || cronJob.trim().startsWith("#")))
      {
        // EOF or parsable line
        break;
      }
    } while (true);

    return cronJob;
  }

  /**
   * Creates a job with the specified schedule_attributes in the specified folder.
   */
  private void addJob(JID folderID, JobProperties properties)
          throws SchedException
  {
    properties.setFolderId(folderID);
    // Uses jobNumber before it is incremented, so the first job is #1.
    properties.setName(MessageFormat.format(jobNamePattern, getJobPatternParameters()));
    // Imported jobs are created disabled.
    properties.setEnabled(false);
    properties.setDescription(MessageFormat.format(jobDescriptionPattern, getJobPatternParameters()));

    properties.setType(JobProperties.TYPE_PROGRAM);
    // E.g. command echo hi with shell /bin/sh becomes /bin/sh -c "echo hi"; the command text is
    // inserted unchanged.
    properties.setText(getUserShell() + " -c \"" + properties.getText() + "\"");
    // Empty string when passwd gave no home directory for this user.
    properties.setStartIn(getUserHomeDir());
    properties.setSecurityEnabled(true);
    properties.setSecurityUsername(userName);
    // can't get to passwords
    properties.setSecurityPassword("");
    business.getJobDb().createJob(properties);
  }

  private Object[] getFolderPatternParameters()
  {
    // Folder pattern arguments: {0} crontab path, {1} user name.
    return new Object[]{crontabFilePath, userName};
  }

  private Object[] getJobPatternParameters()
  {
    return new Object[]{new Integer(jobNumber), crontabFilePath, userName};
  }

  
  /**
   * @return home directory of the current user if determinable from passwd, otherwise empty string
   */
  private String getUserHomeDir()
  {
    String homeDir = (String)userHomeDirs.get(userName);
    return homeDir != null ? homeDir : "";
  }
  
  private String getUserShell()
  {
    String shell = (String)userShells.get(userName);
    return shell != null ? shell : defaultShell;
  }

  public int getSuccessfullyImportedJobsCount()
  {
    return successfullyImportedJobsCount;
  }

  /**
   * @return (unmodifiable) map<user_name, list<string>> containing for each user the command entries which were not
   * imported
   */
  public Map getSkippedCronJobs()
  {
    // Read-only view of the live map, so a later importJobs call clears and refills what callers
    // see.
    return Collections.unmodifiableMap(skippedCronJobs);
  }

  private final Business business;
  /**
   * Contains user crontabs, i.e. multiple crontab files, one per each user.
   */
  private final File userCrontabsDir;
  /**
   * NULL => users' home dirs and shells are unknown
   */
  private final File passwdFile;

  private final String folderNamePattern;
  private final String folderDescriptionPattern;
  private final String jobNamePattern;
  private final String jobDescriptionPattern;

  /**
   * name of the user currently being processed
   */
  private String userName;
  private String crontabFilePath;
  private int jobNumber;
  /**
   * Stream used to read entries in the user's crontab file
   */
  private BufferedReader crontabReader;
  private final Map userHomeDirs = new HashMap(); //<String(user name), String(home dir)>
  private final Map userShells = new HashMap(); //<String(user name), String(shell cmd)>
  /**
   * path of the default shell, e.g. /bin/sh
   */
  private String defaultShell;

  private int successfullyImportedJobsCount;
  private final Map skippedCronJobs = new HashMap(); //<String(user name), List(String(command))>

}
