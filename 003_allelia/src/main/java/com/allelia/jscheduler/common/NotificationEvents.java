/*
 * Records which notification channels are turned on for each kind of job event, together with the
 * settings those channels use. Each of the seven channel lists holds one Boolean per event,
 * indexed by the ON_ constants from 0 to TOTAL_TYPES - 1, so a flag is read with the channel's is
 * method and an event index, and isNotificationExistsFor asks all channels at once. Free-text
 * settings are kept raw, and getParsedFileNames and getParsedEmailRecepients split them into lists
 * on demand. The copy constructor gives the new object cloned flag lists while sharing the other
 * field values.
 */
package com.allelia.jscheduler.common;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Class represents what types of notification were configured for job
 */
public class NotificationEvents implements Serializable
{
  /**
   * Not one of the list positions the constructor fills, which run from 0 to TOTAL_TYPES - 1.
   */
  public static final int NO_EVENT = -1; 
  
  public static final int ON_START = 0;

  public static final int ON_FINISH = 1;

  public static final int ON_FAILS = 2;

  public static final int ON_FILE_NOT_FOUND = 3;
  
  public static final int ON_LATE_START = 4;

  /**
   * Count of event indexes 0 to 4; the constructor fills this many entries in each list, so a new
   * event index needs this raised too.
   */
  public static final int TOTAL_TYPES = 5;
  
  public static final String SOFTTREE_SNMP_ID = ".1.3.6.1.4.1.15277.4.1"; //$NON-NLS-1$

  /**
   * Per-event flags for the email channel: position i says whether email is on for event i. The
   * other six lists use the same layout.
   */
  private PrimitiveList email = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  private PrimitiveList database = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  private PrimitiveList semaphoreFile = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  private PrimitiveList script = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  private PrimitiveList snmp = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  private PrimitiveList job = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  private PrimitiveList program = new PrimitiveList(BusinessObject.BOOLEAN_TYPE);

  /**
   * Raw comma-separated list of names, optionally double-quoted; getParsedFileNames splits it.
   */
  private String semaphoreFileNames;

  private String runProgram;

  private String runJob;

  private String sendTrap;
  
  private int scriptType;
  
  private String jsScript;
  
  private String sqlScript;
  
  private String dbProfileName;

  private JID dbProfileId;
  
  private String emailAccount;
  
  private String emailPassword;

  /**
   * Raw recipient string separated by commas or semicolons; getParsedEmailRecepients splits it.
   */
  private String emailRecepients;
  
  private String emailAttachments;

  public NotificationEvents()
  {
    // Fills positions 0 to TOTAL_TYPES - 1 of every list with FALSE, so each event reads as off
    // until a setter turns it on, and set(index, ...) has an entry to replace.
    for (int i = 0; i < TOTAL_TYPES; i++)
    {
      email.add(i, Boolean.FALSE);
      database.add(i, Boolean.FALSE);
      semaphoreFile.add(i, Boolean.FALSE);
      script.add(i, Boolean.FALSE);
      snmp.add(i, Boolean.FALSE);
      job.add(i, Boolean.FALSE);
      program.add(i, Boolean.FALSE);
    }
  }

  public NotificationEvents(NotificationEvents events)
  {
    // Each flag list becomes its clone() result rather than a shared reference, while the strings
    // and dbProfileId keep the same references as in events; a null list in events stays null
    // here.
    this.email = events.email == null ? null : (PrimitiveList) events.email.clone();
    this.database = events.database == null ? null : (PrimitiveList) events.database.clone();
    this.semaphoreFile = events.semaphoreFile == null ? null : (PrimitiveList) events.semaphoreFile.clone();
    this.script = events.script == null ? null : (PrimitiveList) events.script.clone();
    this.snmp = events.snmp == null ? null : (PrimitiveList) events.snmp.clone();
    this.job = events.job == null ? null : (PrimitiveList) events.job.clone();
    this.program = events.program == null ? null : (PrimitiveList) events.program.clone();
    this.semaphoreFileNames = events.semaphoreFileNames;
    this.runProgram = events.runProgram;
    this.runJob = events.runJob;
    this.sendTrap = events.sendTrap;
    this.sqlScript = events.sqlScript;
    this.jsScript = events.jsScript;
    this.scriptType = events.scriptType;
    this.dbProfileName = events.dbProfileName;
    this.dbProfileId = events.dbProfileId;
    this.emailAccount = events.emailAccount;
    this.emailPassword = events.emailPassword;
    this.emailRecepients = events.emailRecepients;
    this.emailAttachments = events.emailAttachments;
  }

  public boolean isEmail(int index)
  {
    // A null or empty list reads as false for every index, so a list replaced through
    // setEmail(PrimitiveList) with null turns the channel off; otherwise the stored Boolean at
    // index is unboxed. The other is methods follow the same pattern.
    if (email == null)
    {
      return false;
    }
    if (email.isEmpty())
    {
      return false;
    }
    return ((Boolean) email.get(index)).booleanValue();
  }

  public void setEmail(int index, boolean isEmail)
  {
    // Has none of the null or empty checks of isEmail and relies on the list being non-null, as
    // the constructor leaves it.
    email.set(index, isEmail);
  }

  public boolean isDatabase(int index)
  {
    if (database == null)
    {
      return false;
    }
    if (database.isEmpty())
    {
      return false;
    }
    return ((Boolean) database.get(index)).booleanValue();
  }

  public void setDatabase(int index, boolean isDatabase)
  {
    database.set(index, isDatabase);
  }

  public boolean isSemaphoreFile(int index)
  {
    if (semaphoreFile == null)
    {
      return false;
    }
    if (semaphoreFile.isEmpty())
    {
      return false;
    }
    return ((Boolean) semaphoreFile.get(index)).booleanValue();
  }

  public void setSemaphoreFile(int index, boolean isSemaphoreFile)
  {
    semaphoreFile.set(index, isSemaphoreFile);
  }

  public boolean isScript(int index)
  {
    if (script == null)
    {
      return false;
    }
    if (script.isEmpty())
    {
      return false;
    }
    return ((Boolean) script.get(index)).booleanValue();
  }

  public void setScript(int index, boolean isScript)
  {
    script.set(index, isScript);
  }

  public boolean isSnmp(int index)
  {
    if (snmp == null)
    {
      return false;
    }
    if (snmp.isEmpty())
    {
      return false;
    }
    return ((Boolean) snmp.get(index)).booleanValue();
  }

  public void setSnmp(int index, boolean isSnmp)
  {
    snmp.set(index, isSnmp);
  }

  public boolean isJob(int index)
  {
    if (job == null)
    {
      return false;
    }
    if (job.isEmpty())
    {
      return false;
    }
    return ((Boolean) job.get(index)).booleanValue();
  }

  public void setJob(int index, boolean isJob)
  {
    job.set(index, isJob);
  }

  public boolean isProgram(int index)
  {
    if (program == null)
    {
      return false;
    }
    if (program.isEmpty())
    {
      return false;
    }
    return ((Boolean) program.get(index)).booleanValue();
  }

  public void setProgram(int index, boolean isProgram)
  {
    program.set(index, isProgram);
  }

  public boolean isNotificationExistsFor(int type)
  {
    // True when at least one of the seven channels is on for event type; null or empty lists count
    // as off.
    return (isEmail(type) || isProgram(type) || isSnmp(type) || isJob(type) || isSemaphoreFile(type) || isDatabase(type) || isScript(type));
  }

  public Collection getParsedFileNames()
  {
    // Returns an empty list, never null, when semaphoreFileNames is null.
    List fileNameList = new Vector();
    if (semaphoreFileNames != null)
    {
      // Without quotes the string is a plain comma list: tokens are trimmed and empty ones
      // dropped, e.g. "a.txt, ,b.txt" gives [a.txt, b.txt].
      if (semaphoreFileNames.indexOf("\"") == -1) //$NON-NLS-1$
      {
        String[] tokens = semaphoreFileNames.split(","); //$NON-NLS-1$
        for (int i = 0; i < tokens.length; i++)
        {
          String readName = tokens[i].trim();
          if (readName.length() > 0)
          {
            fileNameList.add(readName);
          }
        }
      }
      else
      {
        try
        {
          String fileNameString = semaphoreFileNames;
          // With quotes, each pass cuts one name off the front, and every path either shortens the
          // remainder or empties it, so the loop ends. E.g. a, "b,c",d gives a, then "b,c" with
          // its quotes kept, then d. Unlike the unquoted branch, names here are not trimmed and an
          // empty name between adjacent commas is kept.
          while (fileNameString.length() > 0)
          {
            String fileName = ""; //$NON-NLS-1$
            // When no comma is left, indexOf gives -1 and the else branch takes the rest as the
            // last name. With no quote left but a comma present, -1 is smaller, so this branch
            // runs with an empty quoted part and simply cuts at the comma.
            if (fileNameString.indexOf("\"") < fileNameString.indexOf(",") ) //$NON-NLS-1$ //$NON-NLS-2$
            {
              String beginFileNameString = fileNameString.substring(0, fileNameString.indexOf("\"") + 1); //$NON-NLS-1$
              String endFileNameString = fileNameString.substring(fileNameString.indexOf("\"") + 1, fileNameString.length()); //$NON-NLS-1$

              // Keeps any text before the opening quote, along with the quote itself, as part of
              // the name.
              fileName += beginFileNameString;

              // If we found enclosing string, we know that the last symbol 
              // after enclosed string must be "," or string end
              String enclosedFileName = endFileNameString.substring(0, endFileNameString.indexOf("\"") + 1); //$NON-NLS-1$
              String endingForFile = endFileNameString.substring(endFileNameString.indexOf("\"") + 1, endFileNameString.length()); //$NON-NLS-1$
              fileName += enclosedFileName;
  
              // Text after the closing quote, up to the next comma, also stays in the same name,
              // so a comma inside the quotes never splits it.
              if (endingForFile.indexOf(",") != -1) //$NON-NLS-1$
              {
                String remainedFileNamePart = endingForFile.substring(0, endingForFile.indexOf(",")); //$NON-NLS-1$
                fileName += remainedFileNamePart;
                fileNameString = endingForFile.substring(endingForFile.indexOf(",") + 1, endingForFile.length()); //$NON-NLS-1$
              }
              else
              {
                fileName += endingForFile;
                fileNameString = ""; //$NON-NLS-1$
              }
            }
            else
            {
              String remainedFileNamePart = ""; //$NON-NLS-1$
              if (fileNameString.indexOf(",") != -1) //$NON-NLS-1$
              {
                fileName = fileNameString.substring(0, fileNameString.indexOf(",")); //$NON-NLS-1$
                remainedFileNamePart = fileNameString.substring(fileNameString.indexOf(",") + 1, fileNameString.length()); //$NON-NLS-1$
              }
              else
              {
                fileName = fileNameString;
                remainedFileNamePart = ""; //$NON-NLS-1$
              }
              // The remainder is trimmed here, so spaces after a comma are dropped before the next
              // pass; the quoted branch does not trim its remainder.
              fileNameString =  remainedFileNamePart.trim();
            }
            fileNameList.add(fileName);
          }
        }
        catch (StringIndexOutOfBoundsException e)
        {
          // Names added before the exception stay in the returned list; the exception is printed,
          // not rethrown.
          e.printStackTrace();
        }
      }
    }
    return fileNameList;
  }

  public PrimitiveList getDatabase()
  {
    // Returns the stored list itself, so changes made through it alter this object's flags.
    return database;
  }

  public PrimitiveList getEmail()
  {
    return email;
  }

  public PrimitiveList getSnmp()
  {
    return snmp;
  }

  public PrimitiveList getJob()
  {
    return job;
  }

  public PrimitiveList getProgram()
  {
    return program;
  }

  public PrimitiveList getScript()
  {
    return script;
  }

  public PrimitiveList getSemaphoreFile()
  {
    return semaphoreFile;
  }

  public void setDatabase(PrimitiveList database)
  {
    // Replaces the whole list; with null, isDatabase reads false for every event, while
    // setDatabase(int, boolean) would throw NullPointerException.
    this.database = database;
  }

  public void setEmail(PrimitiveList email)
  {
    this.email = email;
  }

  public void setSnmp(PrimitiveList snmp)
  {
    this.snmp = snmp;
  }

  public void setJob(PrimitiveList job)
  {
    this.job = job;
  }

  public void setProgram(PrimitiveList program)
  {
    this.program = program;
  }

  public void setScript(PrimitiveList script)
  {
    this.script = script;
  }

  public void setSemaphoreFile(PrimitiveList semaphoreFile)
  {
    this.semaphoreFile = semaphoreFile;
  }

  public String getSemaphoreFileNames()
  {
    return semaphoreFileNames;
  }

  public void setSemaphoreFileNames(String semaphoreFileNames)
  {
    this.semaphoreFileNames = semaphoreFileNames;
  }

  public String getRunProgram()
  {
    return runProgram;
  }

  public void setRunProgram(String runProgram)
  {
    this.runProgram = runProgram;
  }

  public String getRunJob()
  {
    return runJob;
  }

  public void setRunJob(String runJob)
  {
    this.runJob = runJob;
  }

  public String getEmailAccount()
  {
    return emailAccount;
  }

  public String getEmailPassword()
  {
    return emailPassword;
  }

  public String getEmailRecepients()
  {
    return emailRecepients;
  }

  public String getEmailAttachments()
  {
    return emailAttachments;
  }

  public void setEmailAccount(String emailAccount)
  {
    this.emailAccount = emailAccount;
  }

  public void setEmailPassword(String password)
  {
    this.emailPassword = password;
  }

  public void setEmailRecepients(String emailRecepients)
  {
    this.emailRecepients = emailRecepients;
  }

  public void setEmailAttachments(String emailAttachments)
  {
    this.emailAttachments = emailAttachments;
  }

  public void setDbProfileName(String dbProfileName)
  {
    this.dbProfileName = dbProfileName;
  }

  public String getDbProfileName()
  {
    return dbProfileName;
  }

  public void setDbProfileId(JID dbProfileId)
  {
    this.dbProfileId = dbProfileId;
  }

  public JID getDbProfileId()
  {
    return dbProfileId;
  }

  public void setSqlScript(String sqlScript)
  {
    this.sqlScript = sqlScript;
  }

  public String getSqlScript()
  {
    return sqlScript;
  }

  public void setJsScript(String jsScript)
  {
    this.jsScript = jsScript;
  }

  public String getJsScript()
  {
    return jsScript;
  }

  public void setScriptType(int scriptType)
  {
    this.scriptType = scriptType;
  }

  public int getScriptType()
  {
    return scriptType;
  }

  public Collection getParsedEmailRecepients()
  {
    List<String> emailRecepientList = new Vector<String>();
    if (emailRecepients != null)
    {
      // Semicolons are turned into commas first, so both separators work; tokens are trimmed and
      // empty ones dropped, e.g. "a; b,,c" gives [a, b, c], and a null string gives an empty list.
      String[] tokens = emailRecepients.replace(';', ',').split(",");  //$NON-NLS-1$
      for (int i = 0; i < tokens.length; i++)
      {
        String readEmail = tokens[i].trim();
        if (readEmail.length() > 0)
        {
          emailRecepientList.add(readEmail);
        }
      }
    }
    return emailRecepientList;
  }
  
}
