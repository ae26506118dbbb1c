/*
 * Wraps a scheduler server's remote-control calls for agents, job queues, database profiles,
 * holidays, calendars, monitors, logs, server shutdown and version data. Most methods take the
 * remote control from the connector held by the base class and pass holder objects that the call
 * fills as out-parameters. A return of 1 counts as success; any other status or RemoteException
 * becomes JDPBConnectException. Replies are returned as text, often HTML, or parsed with CSVParser
 * (tabs for job queues) into DataBlock, Database, JobQueue, Agent and Day objects. Wizard arrays,
 * database lookups and calendar import are built from the other methods here.
 */
package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.oblalio.beans.Agent;
import com.oblalio.beans.Database;
import com.oblalio.beans.Day;
import com.oblalio.beans.JobQueue;
import com.oblalio.utils.CSVParser;
import com.oblalio.utils.DataBlock;
import com.oblalio.utils.JDPBConnectException;
import com.sybase.dpb.BooleanHolder;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The class declares no fields of its own, so every method asks the server afresh and nothing read
 * from it is cached between calls.
 */
public class SupplyResources extends BasicResources {

    /**
     * The connector goes to the base class; each server call below reaches the server through
     * con.getRemoteControl() on it.
     */
    public SupplyResources(ConnectorWrapper connector) {
        super(connector);
    }
    
    /**
     * Return a list of agents, one DataBlock per agent name
     */
    public List getAgents(boolean HTMLFormat) throws JDPBConnectException {
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            // The server writes the agent list into the StringHolder passed as an out-parameter;
            // the holder starts as an empty string before the call.
            Integer result = con.getRemoteControl().getagentlist(buffer, HTMLFormat);
            // Only 1 is treated as success, so zero or any other status throws with the server's
            // getLasterror() text. That lookup is itself a remote call inside the try, so a
            // RemoteException it raises is converted as well; the same check recurs in every
            // remote method below.
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            // Each line becomes one DataBlock holding just its first element, kept in server
            // order; any further columns on a line are not read.
            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                DataBlock agent = new DataBlock();
                agent.setName(parser.getElement());
                ret.add(agent);
            }
            return ret;
        }
        catch (RemoteException e) {
            // RemoteException is rethrown as JDPBConnectException built from its message alone, so
            // callers deal with one exception type but the cause object itself is not passed on.
            throw new JDPBConnectException(e.getMessage());
        }
    }
    
    
    public List getCalendars(boolean HTMLFormat) throws JDPBConnectException {
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getcalendarlist(buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            // Calendar-list rows are read as id, name, state in that order; the other calendar
            // methods below rely on the same column order.
            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                DataBlock calendar = new DataBlock();
                // Integer.parseInt throws NumberFormatException on a non-numeric id, and only
                // RemoteException is caught here, so that error escapes unconverted.
                calendar.setId(Integer.parseInt(parser.getElement()));
                calendar.setName(parser.getElement());
                // Boolean.parseBoolean gives true only for "true" in any letter case; every other
                // value, including an empty element, gives false.
                calendar.setState(Boolean.parseBoolean(parser.getElement()));
                ret.add(calendar);
            }
            return ret;
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }
    

    public String getJobQueueSize(String queueName) throws JDPBConnectException {
        // The holder starts at -1 and its value is returned as text, so a queue size of 25 comes
        // back as "25"; a failing status throws before the holder is read.
        IntegerHolder buffer = new IntegerHolder(new Integer(-1));
        try {
            Integer result = con.getRemoteControl().getjobqueuesize(queueName, buffer);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return buffer.getValue().toString();
    }
    
    /**
     * Bounds-checked read used by getJobQueueEx: an index past the end gives an empty string
     * instead of ArrayIndexOutOfBoundsException. String.split drops trailing empty fields, so a
     * reply whose last fields are empty comes back as a shorter array, and this keeps those fields
     * as empty strings.
     */
    private String getStringFromSplitted(String[] ar, int index){
        if (index >= ar.length){
            return "";
        }
        else {
            return ar[index];
        }
    }
    
    public JobQueue getJobQueueEx(String queueName) throws JDPBConnectException {
      StringHolder buffer = new StringHolder("");
      JobQueue q = new JobQueue();
      try {
          // HTML output is turned off because the reply is parsed into fields rather than shown.
          Integer result = con.getRemoteControl().getjobqueueex(queueName,buffer,Boolean.FALSE);
          if (result.intValue()!=1)
              throw new JDPBConnectException(con.getRemoteControl().getLasterror());
          String temp = (String)buffer.getValue();
          // The reply is one tab-separated record read by position: name, max jobs, max disk
          // space, send alerts, alert sender, alert password, alert recipient. For example "Q1\t5"
          // gives name Q1, max jobs 5 and empty strings for the remaining five fields.
          String [] elems = temp.split("\t");
          int index= 0;
          q.setName(getStringFromSplitted(elems, index++));
          q.setMaxJobs(getStringFromSplitted(elems, index++));
          q.setMaxDiskSpace(getStringFromSplitted(elems, index++));
          q.setSendAlerts(getStringFromSplitted(elems, index++));
          q.setAlertSender(getStringFromSplitted(elems, index++));
          q.setAlertPassword(getStringFromSplitted(elems, index++));
          q.setAlertRecipient(getStringFromSplitted(elems, index++));
      }
      catch (RemoteException e) {
          throw new JDPBConnectException(e.getMessage());
      }
      return q;
  }
    
    public String getJobQueueMonitor(String jobName, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // The monitor text is returned exactly as the server wrote it, HTML or not as
            // requested.
            Integer result = con.getRemoteControl().getjobqueuemonitor(jobName, buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }
    
    public String getMonitor(int interval, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // The interval is boxed into an Integer for the remote call; no range check is made on
            // it here.
            Integer result = con.getRemoteControl().getmonitor(new Integer(interval), buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }
    
    /**
     * Tries the profile under each database interface in the order getDatabaseInterfaces returns
     * them and stops at the first call that returns 1. ODBC profiles are addressed by bare name
     * and others as interface/profile, so interface Oracle and profile Sales give "Oracle/Sales".
     */
    public String getDatabaseProfile(String profileName, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        // Starting at -1 means an empty interface list skips the loop and still reaches the
        // failure check below, which throws.
        Integer result = new Integer(-1);
        try {
            // getDatabaseInterfaces makes its own version call and, for a non-C++ code base, a
            // driver-list call, so one profile lookup costs several server round trips.
            List dbInterfaces = getDatabaseInterfaces();
            for(Iterator it = dbInterfaces.iterator(); it.hasNext();){
                DataBlock dbInterface = (DataBlock)it.next();
                String driverName = dbInterface.getName();
                if(driverName.equals("ODBC")){
                    // The same buffer is passed to every attempt; because the loop breaks right
                    // after the first success, the text returned is what that successful call left
                    // in it.
                    result = con.getRemoteControl().getdatabaseprofileex(profileName, buffer, HTMLFormat);
                }
                else {
                    result = con.getRemoteControl().getdatabaseprofileex(driverName + "/" + profileName, buffer, HTMLFormat);
                }
                if(result.intValue()==1)
                    break;
            }
            // When every interface has failed, the exception carries getLasterror() as read after
            // the final attempt.
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }
    
    public List getDatabases() throws JDPBConnectException {
        List ret = new ArrayList();
        // Profile names are fetched as plain text because they are parsed; each name then drives
        // one getDatabaseProfile call.
        List profiles = getDatabaseProfiles(false);
        for (Iterator it = profiles.iterator(); it.hasNext();) {
            DataBlock profile = (DataBlock) it.next();
            // Passing true copies the driver into the interface field. Each entry repeats the
            // interface lookup inside getDatabaseProfile, so the number of server calls grows with
            // the number of profiles; the result keeps the profile list's order.
            ret.add(getDatabaseProfile(true, profile.getName()));
        }
        return ret;
    }
        
    /**
     * Get details for one database profile
     */
    public Database getDatabaseProfile(String profileName) throws JDPBConnectException {
        // Same as the two-argument form with setDbInterface false, so the interface field is not
        // set here.
        return getDatabaseProfile(false, profileName);
    }
    
    /**
     * Get details for one database profile
     */
    public Database getDatabaseProfile(boolean setDbInterface, String profileName) throws JDPBConnectException {
        Database db = new Database();
        // This calls the String-returning overload with HTML off, because its text is parsed as
        // CSV here.
        CSVParser parser = new CSVParser(getDatabaseProfile(profileName, false));
        // Only the first line is read, as seven elements in this order: name, driver, server,
        // database, autocommit, user, password; any later lines are ignored.
        parser.nextLine();
        db.setName(parser.getElement());
        db.setDriver(parser.getElement());
        if(setDbInterface){
            // The interface is copied from the driver just read, so this step has to stay after
            // setDriver.
            db.setInterface(db.getDriver());
        }
        db.setDbServer(parser.getElement());
        db.setDatabase(parser.getElement());
        db.setAutocommit(parser.getElement());
        db.setUser(parser.getElement());
        db.setPassword(parser.getElement());
        return db;
    }
    
    /**
     * Get details for one database interface
     */
    public Database getDatabaseInterface(String interfaceName) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // This reads the server's driver list for every code base, unlike
            // getDatabaseInterfaces, which uses a fixed list when the code base is C++.
            Integer result = con.getRemoteControl().getdriverlist(buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        Database db = new Database();
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            // The first element of each line is the key compared with interfaceName; the next
            // three elements go to name, driver and driver class. The first matching line wins,
            // and when none matches the Database comes back with none of these set. A null
            // interfaceName throws NullPointerException as soon as a line is compared.
            if (interfaceName.equals(parser.getElement())) {
                db.setName(parser.getElement());
                db.setDriver(parser.getElement());
                db.setDriverClass(parser.getElement());
                break;
            }
        }
        return db;
    }

    /**
     * Run a script on the server and return its output
     */
    public String executeScript(String script) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().utilrunscript(script,buffer);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }

    /**
     * Get a 7 day forecast schedule
     */
    public String get7DayForecast() throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getforecast(buffer, Boolean.TRUE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }
    
    /**
     * Get a list of database profiles
     */
    public List getDatabaseProfiles(boolean HTMLFormat) throws JDPBConnectException {
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getdatabaselist(buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                DataBlock profile = new DataBlock();
                profile.setName(parser.getElement());
                ret.add(profile);
            }
            return ret;
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }    
    
    /**
     * Get a list of database interfaces
     */
    public List getDatabaseInterfaces() throws JDPBConnectException {
        //for the C++ scheduler the driver list is fixed, otherwise it is read from the server
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            // getCodeBase makes a separate getversion call, so this method costs one server round
            // trip for a C++ code base and two otherwise.
            String schedType = getCodeBase();
            if(schedType.equals("C++")){
                // The fixed list has one interface name per line, separated by newlines, with no
                // further columns.
                buffer.setValue("ODBC\nOracle\nInformix\nMS SQL Server\nSybase Connect for DB2\nSybase ASE\nADO/OLEDB");
            }
            else {
                Integer result = con.getRemoteControl().getdriverlist(buffer, Boolean.FALSE);
                if (result.intValue()!=1)
                    throw new JDPBConnectException(con.getRemoteControl().getLasterror());
            }
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // Each line gives a DataBlock named by its first element, with the next two elements
        // stored in order as its values list.
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            DataBlock dbInterface = new DataBlock();
            dbInterface.setName(parser.getElement());
            List properties = new ArrayList();
            properties.add(parser.getElement());
            properties.add(parser.getElement());
            dbInterface.setValues(properties);
            ret.add(dbInterface);
        }
        return ret;
    }
     
    public void updateJobQueue(String queueName, String queueSize) throws JDPBConnectException {
        try {
            // new Integer(queueSize) parses the text as the argument is built, before the remote
            // call, so a non-numeric or null size raises NumberFormatException and nothing is sent
            // to the server.
            Integer result = con.getRemoteControl().updatejobqueue(queueName, new Integer(queueSize));
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NumberFormatException ex){
            // The number format error is replaced by a fixed message, so the caller sees "Invalid
            // queue size" instead of the parser's text.
            throw new JDPBConnectException("Invalid queue size");
        }
        // The log entry is written only after the server accepted the change, since every failure
        // path above throws first; the other logging methods follow the same order.
        logMessage(null, null, "updated job queue " + queueName);      
    }
    
    public void updateJobQueue(JobQueue q) throws JDPBConnectException {
        try {
            // Arguments go in the order name, max disk space, max jobs, alert flag, sender,
            // password, recipient. A bad value in either size field gives the same "Invalid queue
            // size" message. The alert flag is true only for TRUE in any letter case, and a null
            // send-alerts value throws NullPointerException, which is not converted.
            Integer result = con.getRemoteControl().updatejobqueueex(q.getName() ,new Integer(q.getMaxDiskSpace()), new Integer(q.getMaxJobs()), q.getSendAlerts().equalsIgnoreCase("TRUE"),  q.getAlertSender(), q.getAlertPassword(), q.getAlertRecipient());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NumberFormatException ex){
            throw new JDPBConnectException("Invalid queue size");
        }
        logMessage(null, null, "updated job queue " + q.getName());      
    }
    
    public void updateAgentProfile(Agent agent) throws JDPBConnectException {
        try {
            // The agent is identified by getName(), whereas addAgentProfile sends getNewName();
            // method, location, port and options are passed through unchanged.
            Integer result = con.getRemoteControl().updateagentprofile(agent.getName(), agent.getMethod(), agent.getLocation(), agent.getPort(), agent.getOptions());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "updated agent profile " + agent.getName());      
    }
    
    public void deleteJobQueue(String queueName) throws JDPBConnectException {
        try {
            // Deletion is by queue name alone, and the log line below follows only a successful
            // status.
            Integer result = con.getRemoteControl().deletejobqueue(queueName);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "deleted job queue " + queueName);      
    }
        
    public void deleteAgentProfile(String profileName) throws JDPBConnectException {
        try {
            // The profile name is sent as given; a status other than 1 throws before the log line
            // is written.
            Integer result = con.getRemoteControl().deleteagentprofile(profileName);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "deleted agent queue " + profileName);      
    }
    
    public String getHTMLAgentProfile(String agentName) throws JDPBConnectException {
        // Returns the server's HTML rendering of the profile without parsing it.
        return getAgentProfileEx(agentName,true);
    }
    
    public Agent getAgentProfile(String agentName, boolean HTMLFormat) throws JDPBConnectException {
      Agent agent = new Agent();
      // The profile is fetched as plain text so that it can be parsed as CSV.
      CSVParser parser = new CSVParser(getAgentProfileEx(agentName,false));
      // Every line overwrites the same Agent, so when several lines arrive the last one wins; each
      // line holds name, method, location, port and options in that order.
      while (parser.hasLines()) {
          parser.nextLine();
          agent.setName(parser.getElement());
          agent.setMethod(parser.getElement());
          agent.setLocation(parser.getElement());
          agent.setPort(parser.getElement());
          agent.setOptions(parser.getElement());
      }
      // A port of exactly "z/os" is moved into options and the port is cleared, replacing any
      // options already read. For example port "z/os" with options "x" ends as options "z/os" and
      // port "". The comparison is case-sensitive, so "Z/OS" is left where it is.
      if (agent.getPort()!= null && "z/os".equals(agent.getPort())) {
          agent.setOptions(agent.getPort());
          agent.setPort("");
      }
      return agent;
    }
    
    public String getAgentProfileEx(String agentName, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            
            // The agent name is sent as given; the profile text is returned unparsed in whichever
            // format was requested.
            Integer result = con.getRemoteControl().getagentprofileex(agentName, buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }
        
    public void addJobQueue(String queueName, String queueSize) throws JDPBConnectException {
        try {
            // As in updateJobQueue, the size is parsed before the call, so bad text never reaches
            // the server and yields "Invalid queue size".
            Integer result = con.getRemoteControl().addjobqueue(queueName, new Integer(queueSize));
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NumberFormatException ex){
            throw new JDPBConnectException("Invalid queue size");
        }
        logMessage(null, null, "added job queue " + queueName);      
    }
    
    public void addJobQueue(JobQueue q) throws JDPBConnectException {
        try {
            // Same argument order as updateJobQueue(JobQueue): disk space comes before max jobs,
            // and the alert flag is true only for TRUE in any case.
            Integer result = con.getRemoteControl().addjobqueueex(q.getName() ,new Integer(q.getMaxDiskSpace()), new Integer(q.getMaxJobs()), q.getSendAlerts().equalsIgnoreCase("TRUE"),  q.getAlertSender(), q.getAlertPassword(), q.getAlertRecipient());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NumberFormatException ex){
            throw new JDPBConnectException("Invalid queue size");
        }
        logMessage(null, null, "added job queue " + q.getName());      
    }
    
    public void addAgentProfile(Agent agent) throws JDPBConnectException {
        try {
            // The new agent is registered and logged under getNewName(), not getName().
            Integer result = con.getRemoteControl().addagentprofile(agent.getNewName(), agent.getMethod(), agent.getLocation(), agent.getPort(), agent.getOptions());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "added agent profile " + agent.getNewName());      
    }
    
    public void addDatabaseProfile(String ProfileNewName, String Driver, String DBServer, String Database, boolean AutoCommit, String User, String Password) throws JDPBConnectException {
        try {
            // The autocommit flag is passed as a boolean; the log line below uses the new profile
            // name and is written only after success.
            Integer result = con.getRemoteControl().adddatabaseprofile(ProfileNewName, Driver, DBServer, Database, (AutoCommit), User, Password);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "added db profile " + ProfileNewName);      
    }
    
    public List getQueueList(boolean HTMLFormat) throws JDPBConnectException {
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getjobqueuelist(buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            // Each queue line yields one DataBlock named by its first element, in server order.
            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                DataBlock queue = new DataBlock();
                queue.setName(parser.getElement());
                ret.add(queue);
            }
            return ret;
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }
    
    public String[] getCalendarsForWizard(int col) throws JDPBConnectException {
        // The calendar list is read as plain text because it is parsed.
        List calendars = this.getCalendars(false);
        String[] ret = new String[calendars.size()];
        int i = 0;
        for (Iterator it = calendars.iterator(); it.hasNext();) {
            DataBlock data = (DataBlock) it.next();
            // col 0 gives names and any other value gives ids as decimal text, in getCalendars
            // order. For example calendars (3, Holidays) and (7, Weekends) give ["Holidays",
            // "Weekends"] for col 0 and ["3", "7"] otherwise.
            if (col==0)
                ret[i] = data.getName();
            else
                ret[i] = Integer.toString(data.getId());
            i++;
        }
        return ret;
    }
    
    
    public String[] getQueuesForWizard() throws JDPBConnectException {
        // The array has one slot per queue, filled with queue names in list order.
        List queues = getQueueList(false);
        String[] ret = new String[queues.size()];
        int i = 0;
        for (Iterator it = queues.iterator(); it.hasNext();) {
            DataBlock data = (DataBlock) it.next();
            ret[i] = data.getName();
            i++;
        }
        return ret;
    }
    
    public String[] getDatabasesForWizard() throws JDPBConnectException {
        // Defaults to putting an empty entry at the front of the array.
        return getDatabasesForWizard(true);
    }
    
    public String[] getDatabasesForWizard(boolean isEmptyIncluded) throws JDPBConnectException {
        List databases = getDatabaseProfiles(false);
        String[] ret;
        int i;
        // With the empty entry the names shift one slot: profiles A and B give ["", "A", "B"];
        // without it they give ["A", "B"].
        if(isEmptyIncluded){
            i = 1;
            ret = new String[databases.size()+1];
            ret[0] = "";
        }
        else {
            i = 0;
            ret = new String[databases.size()];
        }
        for (Iterator it = databases.iterator(); it.hasNext();) {
            DataBlock data = (DataBlock) it.next();
            ret[i] = data.getName();
            i++;
        }
        return ret;
    }
    
    public String[] getAgentsForWizard() throws JDPBConnectException {
        List agents = getAgents(false);
        // Two extra slots frame the agent names, with "Local" first and "[Least busy]" last.
        // Agents A and B give ["Local", "A", "B", "[Least busy]"], and no agents give just the two
        // fixed entries.
        String[] ret = new String[agents.size()+2];
        ret[0] = "Local";
        ret[agents.size()+1] = "[Least busy]";
        // Filling starts at 1 and writes exactly agents.size() names, so it stops one short of the
        // fixed last entry and never overwrites it.
        int i = 1;
        for (Iterator it = agents.iterator(); it.hasNext();) {
            DataBlock data = (DataBlock) it.next();
            ret[i] = data.getName();
            i++;
        }
        return ret;
    }
    
    public void deleteDatabaseProfile(String profileName) throws JDPBConnectException {
        try {
            // Deletion is by profile name; the log entry follows only a successful status.
            Integer result = con.getRemoteControl().deletedatabaseprofile(profileName);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "deleted db profile " + profileName);      
    }
    
    public void updateDatabaseProfile(String profileNewName, String driver, String dbServer, String database, boolean autoCommit, String user, String password) throws JDPBConnectException {
        try {
            // The profile is identified by profileNewName; all seven values are passed in the same
            // order as adddatabaseprofile.
            Integer result = con.getRemoteControl().updatedatabaseprofile(profileNewName, driver, dbServer, database, autoCommit, user, password);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "updated db profile " + profileNewName);      
    }
    
    public List getHolidays(Integer Year, boolean HTMLFormat, String DateFormatRegistryPath) throws JDPBConnectException { 
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            Day temp= new Day();
            // The date format is resolved once, from the given registry path, before the holiday
            // call, and then shared by every Day built below. Because this happens first, a
            // failure here stops the method before any holiday request is sent.
            temp.initDateFormat(this,DateFormatRegistryPath);
        	String dateFormat = temp.getDateFormat();
            // The year is passed to the server as the given Integer, unchanged.
            Integer result = con.getRemoteControl().getholidays(Year, buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                Day day = new Day();
            	// Each Day gets the shared format before its date is set, and each line is read as
            	// date and then description.
            	day.setDateFormat(dateFormat);
                day.setDate(parser.getElement());
                day.setDescription(parser.getElement());
                ret.add(day);
            }
            return ret;
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }
    
    public void addHoliday(Day day) throws JDPBConnectException {
        try {
            // The month sent is Day.getMonth() plus one, so 11 is sent as 12; addCalendarDay and
            // deleteCalendarDay pass getMonth() unchanged instead. No log entry is written for
            // holidays.
            Integer result = con.getRemoteControl().addholiday(day.getYear(), new Integer(day.getMonth().intValue() + 1), day.getDay(), day.getDescription());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }
    
    public void deleteHoliday(Day day) throws JDPBConnectException {
        try {
            // The holiday is identified by year, month and day alone, with the same plus-one month
            // as addHoliday.
            Integer result = con.getRemoteControl().deleteholiday(day.getYear(), new Integer(day.getMonth().intValue() + 1), day.getDay());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    } 

    /*  imports calendar days into the scheduler, replacing the existing days
    *@calendarName: the name of calendar
    *@data: calendar text; lines from the fifth on hold a date and a quoted description
    *@calendarType: Exclusive or Inclusive
    */
    public void importCalendar(String calendarName, String data, String calendarType) throws JDPBConnectException {
        List days = new ArrayList();
        // Lines are split on LF or CRLF and the first four are skipped. String.split drops
        // trailing empty lines, but a blank line in the middle is still processed. All text is
        // parsed before any server call, so malformed data fails before the calendar is touched.
        String lines[] = data.split("\\r?\\n");
        for (int i = 4; i < lines.length; i++) {
            String line = lines[i];
            // The date is the text before the first comma. The description starts two characters
            // after that comma and drops the final character, which strips the surrounding quotes:
            // 12/25/2024,"Xmas" gives date text 12/25/2024 and description Xmas. A line without a
            // comma makes substring throw StringIndexOutOfBoundsException, which is not converted.
            int pos = line.indexOf(",");
            Day day = new Day();
            day.setDate(line.substring(0, pos));
            day.setDescription(line.substring(pos + 2, line.length() - 1));
            days.add(day);
        }
        
        //if calendar exists-get the id(calendarName is unique), 
        //if not - -1 makes saveCalendar add a new calendar
        StringHolder buffer = new StringHolder("");
        // getCalendarId returns -1 for an unknown name, and -1 is exactly what sends saveCalendar
        // down its create branch; the new id it returns then replaces -1.
        int id = this.getCalendarId(calendarName);
        if (id == -1)
            id = saveCalendar(id, calendarName, calendarType);
        
        //finds days that exist in the current calendar, to delete them
        try {
            // Year -1 is the same value getCalendarStartYear passes; every row read back here is
            // queued for removal.
            Integer result = con.getRemoteControl().getcalendardays(new Integer(id), new Integer(-1), buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        List daysToRemove = new ArrayList();
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            String sYear = parser.getElement();
            String sMonth = parser.getElement();
            String sDay = parser.getElement();
            Day day = new Day();
            // Rows come as year, month, day, description and are rebuilt as month/day/year text,
            // the same layout that getCalendarDays(int, int) produces.
            day.setDate( sMonth + "/" + sDay + "/" + sYear);
            day.setDescription(parser.getElement());
            daysToRemove.add(day);
        }
        //deleting old days
        for (int i = 0; i < daysToRemove.size(); i++) {
             // All old days are removed before any new one is added, so the imported list replaces
             // what was there. Nothing is rolled back, so a failure part way leaves only the steps
             // that had completed.
             deleteCalendarDay(id, (Day)daysToRemove.get(i));
        }
        //inserting new days
        for (int i = 0; i < days.size(); i++) {
             // After the days are added, the final saveCalendar call receives the resolved id
             // instead of -1, takes its update branch and writes the name and Exclusive or
             // Inclusive type.
             addCalendarDay(id, (Day)days.get(i));
        }
       //saving changes
         saveCalendar(id,calendarName,calendarType);
    }

    public void addCalendarDay(int id, Day day) throws JDPBConnectException {
        try {
            // getMonth() is sent unchanged, unlike addHoliday, which adds one.
            Integer result = con.getRemoteControl().addcalendarday(new Integer(id), day.getYear(), day.getMonth(), day.getDay(), day.getDescription());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    public void deleteCalendarDay(String calendarName, Day day) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // The name is resolved through the calendar list, because the day deletion itself
            // needs a numeric id.
            Integer result = con.getRemoteControl().getcalendarlist(buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                // The id is read before the name because each row is id then name. It is parsed
                // with new Integer, whose NumberFormatException is not converted.
                String id = parser.getElement();
                if (!parser.getElement().equals(calendarName))
                    continue;
                // Only the first calendar whose name matches exactly is changed. When no name
                // matches, the loop ends and the method returns with no error and nothing deleted.
                result = con.getRemoteControl().deletecalendarday(new Integer(id), day.getYear(), day.getMonth(), day.getDay());
                if (result.intValue()!=1)
                    throw new JDPBConnectException(con.getRemoteControl().getLasterror());
                break;
            }
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    public void deleteCalendarDay(int calendarID, Day day) throws JDPBConnectException {
        try {
            // The calendar id is used directly with no name lookup, and the month is passed as
            // getMonth() returns it.
            Integer result = con.getRemoteControl().deletecalendarday(new Integer(calendarID), day.getYear(), day.getMonth(), day.getDay());
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }
    
    
    public void deleteCalendar(String calendarName) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // Uses the same name-to-id lookup as deleteCalendarDay, and only the first exact match
            // is deleted.
            Integer result = con.getRemoteControl().getcalendarlist(buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
            CSVParser parser = new CSVParser((String)buffer.getValue());
            while (parser.hasLines()) {
                parser.nextLine();
                String id = parser.getElement();
                if (!parser.getElement().equals(calendarName))
                    continue;
                result = con.getRemoteControl().deletecalendar(new Integer(id));
                if (result.intValue()!=1)
                    throw new JDPBConnectException(con.getRemoteControl().getLasterror());
                break;
            }
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // This log line sits after the loop, so it is written whether or not any calendar matched
        // the name.
        logMessage(null, null, "deleted calendar "+calendarName);
    } 

    //Save Calendar
    public int saveCalendar(int id, String calendarName, String calendarType) throws JDPBConnectException {
       try {
            // An id of -1 means create: addcalendar writes the new id into the holder and that id
            // is returned. Any other id updates that calendar in place and is returned unchanged.
            if (id==-1) {
                IntegerHolder buffer = new IntegerHolder(new Integer(-1));
                // The exclusive flag is true only for the exact text "Exclusive", so "exclusive",
                // "Inclusive" or null all give false.
                Integer result = con.getRemoteControl().addcalendar(calendarName,"Exclusive".equals(calendarType),buffer);
                if (result.intValue()!=1)
                    throw new JDPBConnectException(con.getRemoteControl().getLasterror());
                id = (Integer)buffer.getValue();
            }
            else {
                Integer result = con.getRemoteControl().updatecalendar(new Integer(id), calendarName,"Exclusive".equals(calendarType));
                if (result.intValue()!=1)
                    throw new JDPBConnectException(con.getRemoteControl().getLasterror());
            }
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // Both the create and the update branch write the same "updated calendar" log entry.
        logMessage(null, null, "updated calendar "+calendarName);
        return id;
    }    

    public String getCalendarType(String calendarName) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getcalendarlist(buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            // The id column is read and discarded only to move the parser on to the name column.
            parser.getElement();
            if (!parser.getElement().equals(calendarName))
                continue;
            // A third element of exactly "true" gives Exclusive and anything else gives Inclusive.
            // An unknown name falls out of the loop and gives an empty string.
            return "true".equals(parser.getElement()) ? "Exclusive" : "Inclusive";
        }
        return "";
    }
    
    public String getCalendarType(int id) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        BooleanHolder isExclusive = new BooleanHolder(Boolean.TRUE);
        try {
            // getcalendar fills the name holder and the exclusive flag together; only the flag is
            // used here, while getCalendarName uses the same call for the name.
            Integer result = con.getRemoteControl().getcalendar(new Integer(id), buffer, isExclusive);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (isExclusive.getValue()==Boolean.TRUE) ? "Exclusive" : "Inclusive";
    }
    
    public String getCalendarName(int id) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        BooleanHolder isExclusive = new BooleanHolder(Boolean.TRUE);
        try {
            Integer result = con.getRemoteControl().getcalendar(new Integer(id), buffer, isExclusive);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // The name comes from the holder that getcalendar writes.
        return (String)buffer.getValue();
    } 
    
    public int getCalendarId(String calendarName) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getcalendarlist(buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            String id = parser.getElement();
            if (!parser.getElement().equals(calendarName))
                continue;
            // The first exact name match wins and its id is parsed with Integer.parseInt, so a
            // non-numeric id throws NumberFormatException; -1 for no match is what importCalendar
            // relies on.
            return Integer.parseInt(id);
        }
        return -1;
    }
    
    public String getCalendarDays(String calendarName, int year, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getcalendarlist(buffer,Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // An empty id means the name was not found, so the method returns an empty string without
        // asking the server for days.
        String id = "";
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            String rowId = parser.getElement();
            if (parser.getElement().equals(calendarName)) {
                id = rowId;
                break;
            }
        }
        if (id.equals("")) {
            return "";
        }
        try {
            // The same buffer is reused for the day listing, so the calendar-list text it held is
            // overwritten.
            Integer result = con.getRemoteControl().getcalendardays(new Integer(id), new Integer(year), buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        String htmlDays = (String)buffer.getValue();
        //close the table when the server output lacks the closing tag
        if(HTMLFormat && htmlDays.indexOf("</TABLE>") == -1){
            // The text from the last newline onward is dropped before the tag is appended, so a
            // trailing partial line is cut off. The search for the tag is case-sensitive, so a
            // lower-case closing tag does not count as present. Text with no newline makes
            // lastIndexOf return -1, and substring then throws.
            int newString = htmlDays.lastIndexOf("\n");
            htmlDays = htmlDays.substring(0,newString);
            htmlDays += "\n</TABLE>";
        }
        if(HTMLFormat ){
            //Adding jQuery UI classes to the table cells
            htmlDays = htmlDays.replaceAll("<td", "<td class=\"ui-widget-content\"").replaceAll("<th", "<th class=\"ui-state-default\"");
            // replaceAll is case-sensitive, so lower- and upper-case tags need separate passes.
            // Each td or TD opening gains class ui-widget-content, and each th or TH opening gains
            // ui-state-default.
            htmlDays = htmlDays.replaceAll("<TD", "<TD class=\"ui-widget-content\"").replaceAll("<TH", "<TH class=\"ui-state-default\"");
        }
        return htmlDays;
        
    } 
    
    public List getCalendarDays(int calendarId, int year) throws JDPBConnectException {
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            // HTML is off because the rows are parsed into Day objects.
            Integer result = con.getRemoteControl().getcalendardays(new Integer(calendarId), new Integer(year), buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        CSVParser parser = new CSVParser((String)buffer.getValue());
        while (parser.hasLines()) {
            parser.nextLine();
            String sYear = parser.getElement();
            String sMonth = parser.getElement();
            String sDay = parser.getElement();
            Day day = new Day();
            // A row 2024,12,25,Xmas becomes a Day with date text 12/25/2024 and description Xmas,
            // the same layout importCalendar builds.
            day.setDate( sMonth + "/" + sDay + "/" + sYear);
            day.setDescription(parser.getElement());
            ret.add(day);
        }
        return ret;
    }

    public String getCalendarStartYear(int calendarId) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = con.getRemoteControl().getcalendardays(new Integer(calendarId), new Integer(-1), buffer, Boolean.FALSE);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        String ret = "";
        CSVParser parser = new CSVParser((String)buffer.getValue());
        // Only the first row is read, and its first element is the year column in the row layout
        // above; when there are no rows an empty string is returned.
        if (parser.hasLines()) {
            parser.nextLine();
            ret = parser.getElement();
        }
        return ret;
    }
    
    public String getProcessList(boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // The process list is returned exactly as the server wrote it.
            Integer result = con.getRemoteControl().getprocesslist(buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }
    
    public String getEventLog(String logName, int maxRecords, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // The record limit is boxed and passed as given; the log text is returned unparsed.
            Integer result = con.getRemoteControl().geteventlog(logName, new Integer(maxRecords), buffer, HTMLFormat);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }

    public void restartServer() throws JDPBConnectException {
        try {
            // Unlike shutdownServer, no log entry is written here.
            Integer result = con.getRemoteControl().restartserver();
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    public void shutdownServer() throws JDPBConnectException {
        try {
            Integer result = con.getRemoteControl().shutdownserver();
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // The log entry is written only after the server accepted the shutdown request.
        logMessage(null, null, "initiated server shutdown");      
    }
    
    /*converts string date into format mm/dd/yyyy,
     * do validation DateStr according to  FormatStr
    */
    public String convertDatestr2mmddyyyyDatestr(String DateStr, String FormatStr) throws JDPBConnectException {
    	// Lower-casing lets formats written in upper case, such as "MM/DD/YYYY", match the m, d
    	// and y cases below; trimming removes outer spaces only.
    	FormatStr = FormatStr.toLowerCase();
    	FormatStr = FormatStr.trim();
    	//determine date divider
    	String[] DividerArray = {"/", "-", "\\.", ":"};
        // The dividers are regex patterns for String.split, which is why the dot is escaped; an
        // unescaped dot would match any character.
        String[] FormatItemsArray = new String[0];
    	int i=0;
        // Dividers are tried in the order slash, dash, dot, colon, and the first that splits the
        // format into exactly three parts wins. If none does, i ends past the array, and the
        // length check below throws before i is used as an index.
        for (; i<DividerArray.length; i++) {
            FormatItemsArray = FormatStr.split(DividerArray[i]);
            if (FormatItemsArray.length == 3) break;
        }
        if (FormatItemsArray.length != 3) {
            throw new JDPBConnectException("Bad format string '"+FormatStr+"'");		
        }
        String Divider = DividerArray[i];
        
        //checking the date string

        String[] DatePartsArray = DateStr.split(Divider);
        // The date is split with the same divider. String.split drops trailing empty parts, so
        // "12/25/" gives two parts and is rejected.
        if (DatePartsArray.length != 3) {
        	throw new JDPBConnectException("Can't parse date string '"+DateStr+"' using given format string, '"+FormatStr+"'");
        }
        // Each part must parse as an int: a sign is accepted by Integer.parseInt, but spaces and
        // letters are not.
        for (i=0; i<DatePartsArray.length; i++) {
            try {
                Integer.parseInt(DatePartsArray[i]);
            } catch (Exception ex) { 
                	throw new JDPBConnectException("Date string '"+DateStr+"' contains symbols which cannot be converted to integer");	
            }
        }
        String Month="", Day="";	
        int Year = 0;
        // Only the first letter of each format item is checked, so "mm", "m" and "month" all
        // select the month. An unrecognised letter leaves its field as empty text, or year 0.
        // Month and day keep the caller's text, leading zeros included, while the year goes
        // through parseInt.
        for(i=0; i<FormatItemsArray.length; i++) {
            char FormatItem = FormatItemsArray[i].charAt(0);
            switch (FormatItem) {
                case 'm':
                    Month = DatePartsArray[i];
                    break;
                case 'd':
                    Day = DatePartsArray[i];
                    break;
                case 'y':
                    Year = Integer.parseInt(DatePartsArray[i]);
                    // Years below 100 are widened: 0 to 49 become 2000 to 2049, and 50 to 99
                    // become 1950 to 1999. For example format "dd.mm.yy" with date "25.12.07"
                    // gives "12/25/2007".
                    if (Year < 100) {
		        if ( Year<50 ) {
		            Year = Year + 2000;
		        } else {
		            Year = Year + 1900;
		        }
		    }
                    break;
		}
            }
        // The year is printed without padding, so a year written as "0123" parses to 123, is not
        // widened because it is 100 or more, and appears as "123".
        return Month+"/"+Day+"/"+Year;
    }
    
    /**
     * returns the scheduler version as major.minor.build
     */
    public String getSchedulerVersion() throws JDPBConnectException {
        // The call writes its results into these holders; the preset values are only what they
        // hold beforehand.
        StringHolder codeBase = new StringHolder("cscheduler");
        StringHolder OSVersion = new StringHolder("Windows");
        IntegerHolder majorVersion = new IntegerHolder(new Integer(4));
        IntegerHolder minorVersion = new IntegerHolder(new Integer(0));
        IntegerHolder buildNumber = new IntegerHolder(new Integer(0));
        try {
            Integer result = con.getRemoteControl().getversion(codeBase,OSVersion,majorVersion,minorVersion,buildNumber);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            // Any RemoteException is replaced by a fixed message that drops the original text,
            // whereas a bad status still carries getLasterror().
            throw new JDPBConnectException("Unable to determine 24x7 Scheduler version. GetVersion function is not supported in this environment.");
        }
        // The three numbers are joined with dots, so major 4, minor 3 and build 12 give "4.3.12".
        String version = majorVersion.getValue().toString() + "."+ minorVersion.getValue().toString() + "." + buildNumber.getValue().toString();
        return version;
    }
    
    /**
     * Get scheduler host system type
     * @return upper-cased leading part of the host OS version
     * @throws JDPBConnectException 
     */
    public String getHostType() throws JDPBConnectException {
        StringHolder codeBase = new StringHolder("cscheduler");
        StringHolder OSVersion = new StringHolder("Windows");
        IntegerHolder majorVersion = new IntegerHolder(new Integer(4));
        IntegerHolder minorVersion = new IntegerHolder(new Integer(0));
        IntegerHolder buildNumber = new IntegerHolder(new Integer(0));
        try {
            Integer result = con.getRemoteControl().getversion(codeBase, OSVersion, majorVersion, minorVersion, buildNumber);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException("Unable to determine host system version. GetVersion function is not supported in this environment.");
        }
        // A value such as "Windows Server" gives WINDOWS. A value that starts with a space or
        // semicolon gives an empty first part.
        String hostVersion = (String)OSVersion.getValue();
        // The leading word ends at a space or at the ";" before the JVM version, e.g. "Linux; JVM 17".
        return hostVersion.split("[ ;]", 2)[0].toUpperCase();
    }
    
    /**
     * get code base of scheduler server
     * @return code base reported by the server, e.g. C++
     * @throws JDPBConnectException 
     */
    public String getCodeBase() throws JDPBConnectException {
        StringHolder codeBase = new StringHolder("cscheduler");
        StringHolder OSVersion = new StringHolder("Windows");
        IntegerHolder majorVersion = new IntegerHolder(new Integer(4));
        IntegerHolder minorVersion = new IntegerHolder(new Integer(0));
        IntegerHolder buildNumber = new IntegerHolder(new Integer(0));
        try {
            Integer result = con.getRemoteControl().getversion(codeBase, OSVersion, majorVersion, minorVersion, buildNumber);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException("Unable to determine 24x7 Scheduler version. GetVersion function is not supported in this environment.");
        }
        // getDatabaseInterfaces compares this value with exactly "C++" to choose its fixed driver
        // list.
        return (String)codeBase.getValue();
    }
    
    /**
     * get version and system information of scheduler server
     * @return code base, OS version, major version, minor version and build number
     * @throws JDPBConnectException 
     */
    public String[] getVersionAndSystemInfo() throws JDPBConnectException {
        StringHolder codeBase = new StringHolder("cscheduler");
        StringHolder OSVersion = new StringHolder("Windows");
        IntegerHolder majorVersion = new IntegerHolder(new Integer(4));
        IntegerHolder minorVersion = new IntegerHolder(new Integer(0));
        IntegerHolder buildNumber = new IntegerHolder(new Integer(0));
        try {
            Integer result = con.getRemoteControl().getversion(codeBase, OSVersion, majorVersion, minorVersion, buildNumber);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());
        }
        catch (RemoteException e) {
            throw new JDPBConnectException("Unable to determine 24x7 Scheduler version. GetVersion function is not supported in this environment.");
        }
        // The array order is code base, OS version, major, minor, build, all as strings.
        return new String[]{(String)codeBase.getValue(), (String)OSVersion.getValue(), majorVersion.getValue().toString(), minorVersion.getValue().toString(),  buildNumber.getValue().toString()};
    }
    
    /*
    * returns TRUE if version of 24x7 Scheduler supports Queue Alerts, FALSE - in other
    */
    public boolean isQueueAlertingSupported() throws JDPBConnectException {
        final double CScheduler_version = 3.7;  //Queue Alerting supported from C++ 3.7
        final double JScheduler_version = 4.3;  //Queue Alerting supported from Java 4.3
        StringHolder codeBase = new StringHolder("cscheduler");
        StringHolder OSVersion = new StringHolder("Windows");
        IntegerHolder majorVersion = new IntegerHolder(new Integer(4));
        IntegerHolder minorVersion = new IntegerHolder(new Integer(0));
        IntegerHolder buildNumber = new IntegerHolder(new Integer(0));
        try {
            Integer result = con.getRemoteControl().getversion(codeBase,OSVersion,majorVersion,minorVersion,buildNumber);
            if (result.intValue()!=1)
                throw new JDPBConnectException(con.getRemoteControl().getLasterror());

            // Only the exact value "C++" counts as the C++ scheduler; any other code base is
            // treated as the Java one.
            boolean cscheduler = codeBase.getValue().equals("C++");
            boolean jscheduler = !cscheduler;

            // For example C++ 3.6 build 5 is raised to 3.7 and passes, while 3.6 build 3 stays 3.6
            // and fails.
            if(cscheduler && ((Integer)majorVersion.getValue()).intValue() == 3 && ((Integer)minorVersion.getValue()).intValue() == 6 && ((Integer)buildNumber.getValue()).intValue() >= 4){
                // C++ scheduler 3.6 build 4 and later counts as 3.7
                minorVersion.setValue(new Integer(7));
            }
            // Major and minor are joined as a decimal for comparison, with minor capped at 9 so
            // two-digit minors still rank above single-digit ones. For example, major 4 and
            // minor 3 give 4.3.
            double verNumber = Double.valueOf(majorVersion.getValue().toString() + "."+ Math.min(((Integer)minorVersion.getValue()).intValue(), 9));
            // Each code base is checked against its own threshold. Double.valueOf("3.7") yields
            // the same double as the literal 3.7, so an exact match passes the >= test. Java 4.2
            // fails, Java 4.12 is read as 4.9 and passes, and C++ 4.0 passes.
            boolean queueAlertingIsSupported = (jscheduler && verNumber >= JScheduler_version) || (cscheduler && verNumber >= CScheduler_version);

            return queueAlertingIsSupported;
        }
        catch (RemoteException e) {
            // Only RemoteException reaches this fixed message; a bad status throws inside the try
            // and keeps the server's last error text.
            throw new JDPBConnectException("Unable to determine 24x7 Scheduler version. GetVersion function is not supported in this environment.");
        }
    }

}
