/*
 * Holds one property-compatibility finding for a job and turns it into a localized warning text.
 * The type and subType pair picks a resource key in getMessage. getLogRecord and toString both
 * build on that text, and getLogRecord wraps it as a WARNING log entry for the job.
 */
package com.allelia.jscheduler.business.remotecontrol;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.util.Resources;

import org.apache.log4j.Logger;

public class PropertyRecord{
  
  /**
   * The subType constants only have meaning in combination with a type: getMessage reads 0 to 3
   * under TYPE_NOT_SUPPORTED and 4 to 11 under TYPE_PART_SUPPORTED.
   */
  public static final int TYPE_NOT_SUPPORTED=0;
  public static final int TYPE_PART_SUPPORTED=1;
  public static final int SUB_TYPE_RUN_SCRIPT=0;  
  public static final int SUB_TYPE_SIMPLE=1;
  public static final int SUB_TYPE_SCHEDULE=2;
  public static final int SUB_TYPE_NOTIFICATION=3;
  public static final int SUB_TYPE_AGENT=4;  
  public static final int SUB_TYPE_DB_AGENT=5;
  public static final int SUB_TYPE_NO_POP3=6;
  public static final int SUB_TYPE_NO_BACKUP=7;
  public static final int SUB_TYPE_NO_LEAST_BUSY=8;
  public static final int SUB_TYPE_NO_QUEUE=9;
  public static final int SUB_TYPE_NO_DB_PROFILE=10;
  public static final int SUB_TYPE_NO_SUCH_JOB=11;
  public static final int SUB_TYPE_NO_CALENDAR=12;
  
  private int type;
  private int subType;
  private JobProperties job;
  private String propertyValue;
  private String propertyName;
  
  
  private static final String RES_PREFIX = "PropertyRecord.";   
  private Logger log = Logger.getLogger(PropertyRecord.class);
  
  /**
   * @param job
   */
  public PropertyRecord(int type, int subType, JobProperties job, String propertyName, String propertyValue) {
    super();
    this.type = type;
    this.subType = subType;
    this.job = job;
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }
  
  /**
   * Returns null for any pair the switches do not match, for example type 1 with subType 2. The
   * simple and notification messages take propertyName as their argument, and most partial-support
   * messages take propertyValue, while runScript, schedule, dbagent and nopop3 take none.
   */
  public String getMessage(){
    String result=null;
    
    // Only the two type constants are handled; any other type value leaves result null.
    if(type==TYPE_NOT_SUPPORTED){
      switch (subType){
        case SUB_TYPE_RUN_SCRIPT:
          result=Resources.get(RES_PREFIX + "runScript");
          break;
        case SUB_TYPE_SIMPLE:
          result=Resources.get(RES_PREFIX + "simple", propertyName);
          break;
          
        case SUB_TYPE_SCHEDULE:
          result=Resources.get(RES_PREFIX + "schedule");
          break;
          
        case SUB_TYPE_NOTIFICATION:
          result=Resources.get(RES_PREFIX + "notification", propertyName);
          break;
      }
    }else if(type==TYPE_PART_SUPPORTED){
      switch (subType){
        case SUB_TYPE_AGENT:
          result=Resources.get(RES_PREFIX + "noagent", propertyValue);
          break;
        case SUB_TYPE_DB_AGENT:
          result=Resources.get(RES_PREFIX + "dbagent");
          break;
        case SUB_TYPE_NO_POP3:
          result=Resources.get(RES_PREFIX + "nopop3");
          break;
        case SUB_TYPE_NO_BACKUP:
          result=Resources.get(RES_PREFIX + "nobackup", propertyValue);
          break;
        case SUB_TYPE_NO_LEAST_BUSY:
          result=Resources.get(RES_PREFIX + "noleastbusy", propertyValue);
          break;
        case SUB_TYPE_NO_QUEUE:
          result=Resources.get(RES_PREFIX + "noqueue", propertyValue);
          break;
        case SUB_TYPE_NO_DB_PROFILE: 
          result=Resources.get(RES_PREFIX + "nodbprofile", propertyValue);
          break;
        case SUB_TYPE_NO_SUCH_JOB:
          result=Resources.get(RES_PREFIX + "noJob", propertyValue);
          break;

        default:
          break;
      }
    }
    return result;    
  }
  
  
  public LogRecord getLogRecord(){    
    String message=getMessage();    
    // The message is null when getMessage matched nothing; the entry is always created with the
    // warning type.
    return new LogRecord(job, LogRecord.WARNING_TYPE, message);    
  }

  /**
   * @return Returns the job.
   */
  public JobProperties getJob() {
    return job;
  }
  
  
  public String toString(){
    // Needs a non-null job because it calls job.getId(); an unmatched pair prints as "null" at the
    // end.
    return type   +  " " +  subType + "  " + job.getId() + " " +propertyName+" "+propertyValue + " " + getMessage();
    
  }
}
