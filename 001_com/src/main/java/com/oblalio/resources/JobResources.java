/*
 * Wraps a remote job-scheduler control interface reached through con.getRemoteControl(), so that
 * callers get plain Java values or a JDPBConnectException. Most methods make one remote call, pass
 * a StringHolder as an out-parameter for text results, and treat a status code other than 1 as
 * failure, building the exception from the server's last error. A RemoteException becomes a
 * JDPBConnectException with the same message, and several methods also report any
 * NullPointerException as the server being down. Listing methods parse the tab-separated job list
 * into Job beans and pair them with folders from FolderResources to build a folder tree filtered
 * by the user's rights. Many changing operations write an audit entry through logMessage, and only
 * after the remote call has succeeded.
 */
package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.oblalio.beans.Folder;
import com.oblalio.beans.Job;
import com.oblalio.beans.JobAttributes;
import com.oblalio.beans.User;
import com.oblalio.utils.CSVParser;
import com.oblalio.utils.DataBlock;
import com.oblalio.utils.INIParser;
import com.oblalio.utils.JDPBConnectException;
import com.oblalio.utils.Utils;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The connection field con and the audit helper logMessage come from the superclass; every method
 * here depends on con having a working remote control.
 */
public class JobResources extends BasicResources {

    public JobResources(ConnectorWrapper connector) {
        super(connector);
    }
    
    // get list of jobs.
    // this function sets a reduced list of job properties, the full properties can be retrieved by getJob call 
    public List getJobs() throws JDPBConnectException {
    	// Jobs are appended in the order the server lists them, one Job per returned line.
    	List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        Integer result;
        try {
            // The extra column names fix the field order parsed below: after id and name come
            // disabled, folder name, folder id, protection, modify user and run-as user; a status
            // of 1 means the buffer holds the list.
            result = con.getRemoteControl().getjoblistex(buffer, false,"DISABLED,FOLDER_NAME,FOLDER,PROTECTION,MODIFY_USER,RUNAS_USER");
            if (result.intValue() == 1) {
            	CSVParser parser = new CSVParser((String) buffer.getValue());
            	while (parser.hasLines()) {
            		parser.nextLine();
            		Job job = new Job();
            		try {
            			// Example: the line "12\tBackup\tN\tNightly\t3" gives id 12, name Backup,
            			// enabled, folder Nightly with id 3, and empty protection, modify user and
            			// run-as user because only five fields exist.
            			String[] token = parser.getLine().split("\t");
            			job.setId(Integer.parseInt(token[0]));
            			job.setName(token[1]);
            			// Only the exact value "Y" marks a job disabled; any other text, including
            			// lower-case "y", leaves it enabled.
            			job.setDisabled("Y".equals(token[2]));
            			job.setFolderName(token[3]);
            			job.setFolderID(Integer.parseInt(token[4]));
            			// String.split drops trailing empty fields, so a line whose last columns
            			// are blank arrives with fewer tokens; the length checks substitute empty
            			// strings so later upper-casing and comparison have a value.
            			if (token.length > 5)
            				job.setProtection(token[5]);
            			else
            				job.setProtection("");
            			if (token.length > 6)
            				job.setModifyUser(token[6]);
            			else
            				job.setModifyUser("");
            			if (token.length > 7)
            				job.setRunasUser(token[7]);
            			else
            				job.setRunasUser("");
            			
            		} catch(NumberFormatException ex) { // seems like some weird job
            			
            		} finally {
            			// The finally block adds the job even when an id failed to parse, so such
            			// a line still appears, carrying only the fields set before the failure.
            			ret.add(job);
            		}
            	}
            } else {
                // A status other than 1 aborts the whole listing; the message is whatever
                // getLastError returns.
                throw new JDPBConnectException(getLastError());
            }
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NullPointerException nex) {
            // Any NullPointerException inside the try block is reported with the same server-down
            // text rather than propagated.
            throw new JDPBConnectException("24x7 server is down, try again later");
        }        
        return ret;
    }

    public String getJobLog(String id) throws JDPBConnectException {    	
        StringHolder buffer = new StringHolder("");

        try {
            // The remote call's status is not read here; only a thrown exception stops the method,
            // and the log text comes back through the holder.
            con.getRemoteControl().getjoblog(id, buffer, true);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NullPointerException nex) {
            throw new JDPBConnectException("24x7 server is down, try again later");
        }
        
        String result = (String)buffer.getValue();
        // insert an empty header cell in front of the first "th" tag of the returned html
        if(result != null && !"".equals(result)) {
	        // indexOf searches for the two letters anywhere, so the first match may be inside
	        // other text rather than a tag.
	        int thInd = result.indexOf("th");
	        int len = result.length();
	
	        StringBuilder sb = new StringBuilder("");
	        // The insert goes one character before the match, at the "<" of "<th"; a match at
	        // index 0 is skipped because thInd - 1 would be negative. Example:
	        // "<table><tr><th>A</th>" has thInd 12, giving "<table><tr><th></th><th>A</th>".
	        if(thInd > 0) {
	            sb.append(result.substring(0, thInd - 1));
	            sb.append("<th></th>");
	            sb.append(result.substring(thInd - 1, len));
	            result = sb.toString();
	        }
        }

        // A null or empty log is returned unchanged.
        return result;
    }

    public String getJobProperty(String id, String property) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            // Shared by getJob, deleteJob, getJobFolder and getJobAttributes; the property value
            // is whatever the server wrote into the holder.
            con.getRemoteControl().getjobproperty(id, property, buffer);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }

    public void setJobProperty(String id, String property, String value) throws JDPBConnectException {
        try {
            con.getRemoteControl().setjobproperty(id, property, value);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NullPointerException nex) {
            throw new JDPBConnectException("24x7 server is down, try again later");
        }
    }

    public String getFolderProperty(String id, String property) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        try {
            con.getRemoteControl().getfolderproperty(id, property, buffer);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NullPointerException nex) {
            throw new JDPBConnectException("24x7 server is down, try again later");
        }
        return (String)buffer.getValue();
    }

    public void setFolderProperty(String id, String property, String value) throws JDPBConnectException {
        try {
            String folderName;

            // Get the folder name before the change for our log message.
            FolderResources f = new FolderResources(con);
            folderName = f.getFolderProperty(id, "NAME");

            // The remote status code is not inspected, so the log entry follows any call that does
            // not throw.
            con.getRemoteControl().setfolderproperty(id, property, value);
            logMessage(null, null, "updated properties of folder " + folderName);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NullPointerException nex) {
            throw new JDPBConnectException("24x7 server is down, try again later");
        }
    }

    /**
     * Fetches every folder and every job, then attaches each job to the folder whose id equals the
     * job's folder id; jobs whose folder id matches no folder are left out of the result.
     */
    public List getJobsTreeStructure(User user, boolean winScheduler) throws JDPBConnectException {
    	FolderResources fr = new FolderResources(con);
    	List folders = fr.getFolders();
    	List jobs = getJobs();
    	
    	// The user name is upper-cased once so the owner checks below compare case-insensitively.
    	String userName = user.getUserName().toUpperCase();
    	for (Iterator fit = folders.iterator(); fit.hasNext(); ){
    		Folder folder = (Folder) fit.next();    		
    		for (Iterator jit = jobs.iterator(); jit.hasNext(); ){
    			Job job = (Job) jit.next();
    			if (folder.getId() == job.getFolderID()) {
    				// A job is visible when the scheduler flag is set, the user is admin or
    				// operator, or the user name matches the job's modify user or run-as user.
    				// Example: user "alice" sees a job whose run-as user is "ALICE".
    				if (winScheduler || user.isAdmin() || user.isOperator() || userName.equals(job.getModifyUser().toUpperCase())
    						|| userName.equals(job.getRunasUser().toUpperCase()) )
    					folder.addJob(job);    					
    			}
    		}
    	}
    	// The returned list is the folder list from getFolders, with matching jobs added to each
    	// folder.
    	return folders;
    }

    /**
     * Returns the id of the first folder, in getFolders order, that holds at least one job,
     * falling back to the first folder's id, or null when there are no folders.
     */
    public String getFirstFolderId() throws JDPBConnectException {
    	FolderResources fr = new FolderResources(con);
    	List folders = fr.getFolders();
    	List jobs = getJobs();
    	String ret = null;
    	for (Iterator fit = folders.iterator(); fit.hasNext(); ){
    		Folder folder = (Folder) fit.next();
    		// Remembers the first folder as the fallback. Example: folders 5 and 7 with jobs only
    		// in 7 give "7"; with no jobs at all the result is "5".
    		if (ret == null)
    			ret = Integer.toString(folder.getId());
    		for (Iterator jit = jobs.iterator(); jit.hasNext(); ){
    			Job job = (Job) jit.next();
    			if (folder.getId() == job.getFolderID()) {
    				return Integer.toString(folder.getId());
    			}
    		}
    	}
    	return ret;
    }

    // get job with full properties
    public Job getJob(String jobID) throws JDPBConnectException {    	
    	Job job = new Job();
    	// A non-numeric id throws NumberFormatException here, before any remote call, and it is
    	// not wrapped.
    	job.setId(Integer.parseInt(jobID));
    	job.setProtection(getJobProperty(jobID, "PROTECTION"));
    	// Name, disabled state and the HTML definition are loaded only when protection is empty or
    	// "R"; for any other protection value the returned job carries just its id and protection.
    	if ("".equals(job.getProtection()) || "R".equals(job.getProtection())) {
    		job.setName(getJobProperty(jobID, "NAME"));
    		job.setDisabled("Y".equals(getJobProperty(jobID, "DISABLED")));
    		job.setDefinition(getJobDefinition(jobID, true));
    	}
        return job;
    }
    
    public String getJobDefinition(String jobID, boolean HTMLFormat) throws JDPBConnectException {
        StringHolder buffer = new StringHolder("");
        Integer result;
        try {
            // A status of 1 is required; the definition text comes back in the holder in HTML or
            // plain form as requested.
            result = con.getRemoteControl().getjobdefinition(jobID, buffer, HTMLFormat);            
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }

        return (String)buffer.getValue();
    }
    
    public void changeJobProtectionStatus(String jobId, String type, String pwd) throws JDPBConnectException {
        // Only the empty string selects unprotect; null or any other value goes to protectJob as
        // the protection type.
        if ("".equals(type))
            unprotectJob(jobId, pwd);
        else
            protectJob(jobId, type, pwd);

        // Logging runs only after either branch returns, since both throw on failure.
        logMessage(jobId, null, "modified job protection level");
    }

    public void protectJob(String jobId, String type, String pwd) throws JDPBConnectException {
        Integer result;
        try {
            // The password is wrapped in a fresh holder that is not read afterwards, so anything
            // the server writes back into it is discarded.
            result = con.getRemoteControl().protectjob(jobId, type, new StringHolder(pwd));
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    public void unprotectJob(String jobId, String pwd) throws JDPBConnectException {
        Integer result;
        try {
            result = con.getRemoteControl().unprotectjob(jobId, new StringHolder(pwd));
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }


    public void deleteJob(String jobId) throws JDPBConnectException {
        String jobName;
        Integer result;

        try {
            // The name is read before deletion so the log entry can still carry it.
            jobName = getJobProperty(jobId, "NAME");

            result = con.getRemoteControl().deletejob(jobId);
            if (result.intValue() == 1)
                logMessage(jobId, jobName, "deleted job");
            else
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    public void changeJobFolder(String jobId, String folderId) throws JDPBConnectException {
        Integer result;
        try {
            result = con.getRemoteControl().changefolder(jobId, folderId);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        // Both ids appear in the log text because the call passes no job id to logMessage.
        logMessage(null, null, "moved job with id " + jobId + " to folder with Id " + folderId);
    }

    public String getJobFolder(String folderId) throws JDPBConnectException {
        String ret = folderId;
        try {
            // Positive ids are looked up through the job's FOLDER property; zero or negative ids
            // are returned unchanged, and non-numeric input becomes a JDPBConnectException.
            // Example: "0" returns "0".
            if(Integer.parseInt(folderId) > 0) {
                ret = getJobProperty(folderId, "FOLDER");
            }
        } catch(NumberFormatException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return ret;
    }
    
    public String getJobFolder(String folderId, boolean jscheduler) throws JDPBConnectException {
        try {            
            // Always queries the FOLDER property and falls back to the given id when the server
            // returns an empty string.
            String ret = getJobProperty(folderId, "FOLDER");
            if(ret.equals(""))
            {
                ret = folderId;
            }
            return ret;
        } catch(NumberFormatException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    public void runQueueJob(String jobId) throws JDPBConnectException {
        Integer result;
        try {
            // Puts the job on the run queue; runJob below starts it directly with a detached flag,
            // yet both log the same text.
            result = con.getRemoteControl().queuejob(jobId);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(jobId, null, "started job manually");
    }

    public void runJob(String jobId, boolean detached) throws JDPBConnectException  {
        Integer result;
        try {
            result = con.getRemoteControl().runjob(jobId, detached);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(jobId, null, "started job manually");
    }

    public void killJob(Integer queueJobId) throws JDPBConnectException {
        Integer result;

        try {
            // Takes the run-time queue id, not the job id, which is why the log call passes no job
            // id and the number is in the message text.
            result = con.getRemoteControl().killjob(queueJobId);
            if (result.intValue() != 1)
            {                
                throw new JDPBConnectException(getLastError());
            }
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "killed queued job with run-time Id " + queueJobId);
    }

    public void holdJob(Integer queueJobId) throws JDPBConnectException {
        Integer result;

        try {
            // Same pattern as killJob: the status must be 1, and the log entry uses the run-time
            // queue id.
            result = con.getRemoteControl().holdjob(queueJobId);
            if(result.intValue() != 1)
            {               
                throw new JDPBConnectException(getLastError());
            }
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "held queued job with run-time Id " + queueJobId);
    }

    public void releaseJob(Integer queueJobId) throws JDPBConnectException {
        Integer result;

        try {
            // Same pattern as holdJob, applied to releasing a held queue entry.
            result = con.getRemoteControl().releasejob(queueJobId);
            if(result.intValue() != 1)
            {
                throw new JDPBConnectException(getLastError());
            }
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "released queued job with run-time Id " + queueJobId);
    }

    public String createJob(String definition) throws JDPBConnectException {
        Integer result;
        try {
            result = con.getRemoteControl().createjob(definition);
            // Unlike the other calls, success here is any non-negative result, which is the new
            // job's id. Example: a result of 42 is logged and returned as "42".
            if(result.intValue() < 0)
            {                
                throw new JDPBConnectException(getLastError());
            }
            logMessage(result.toString(), null, "created job");
            return result.toString();
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }
    
    public JobAttributes fillJobAttributes(String definition) throws JDPBConnectException {

        INIParser parser = new INIParser(definition);        
        List blocks;
        JobAttributes attr = new JobAttributes();

        // Each top-level block is either the Body, whose raw content is kept, or a block whose
        // values are handed to the JobAttributes setters.
        blocks = parser.getParsedBlocks(false);
        String bodyContent = "";

        for(Iterator it = blocks.iterator(); it.hasNext(); ) {
        	DataBlock toplevel = (DataBlock)it.next();
        	if (toplevel.getName().equals("Body"))
                    bodyContent = toplevel.getContent();
        	else
                    Utils.invokeJobAtributesSetters(attr, toplevel.getValues());

        	// The type check runs after every block, so the body is assigned whether the Body
        	// block comes before or after the block that sets JOB_TYPE.
        	if (attr.getJOB_TYPE().equals("S"))
                    attr.setSCRIPT(bodyContent);

        	if (attr.getJOB_TYPE().equals("D"))
                    attr.setSQL(bodyContent);
        }

        return attr;
    }

    public JobAttributes getJobAttributes(String jobID) throws JDPBConnectException {
        // The plain (non-HTML) definition is requested because the INI parser needs raw text.
        String jobDefinition = getJobDefinition(jobID, false);
        JobAttributes attr = fillJobAttributes(jobDefinition);

        // script and SQL bodies are taken from the job properties instead of the definition
        if (attr.getJOB_TYPE().equals("S")) {
            String script = getJobProperty(jobID, "SCRIPT");
            attr.setSCRIPT(script);
        }

        if (attr.getJOB_TYPE().equals("D")) {
            String sqlScript = getJobProperty(jobID, "SQL");
            attr.setSQL(sqlScript);
        }
        return attr;
    }

    public void updateJob(String jobId, String variables) throws JDPBConnectException {
        Integer result;

        try{
            // The variables string is passed through as given; the server decides how it is
            // applied.
            result = con.getRemoteControl().updatejob(jobId, variables);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        }catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(jobId, null, "updated job");
    }

    public void enableJob(String jobId) throws JDPBConnectException {
        Integer result;

        try {
            result = con.getRemoteControl().enablejob(jobId);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(jobId, null, "enabled job");
    }

    public void disableJob(String jobId) throws JDPBConnectException {
        Integer result;
        try {
            result = con.getRemoteControl().disablejob(jobId);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(jobId, null, "disabled job");
    }

    /**
     * Never throws: a null error becomes "ERROR", and a failure to reach the server returns that
     * exception's message, so every failure path above still gets a message.
     */
    private String getLastError() {
        String error;

        try {
            error = con.getRemoteControl().getLasterror();
            if(error == null) {
                error = "ERROR";
            }
            return error;
        }catch (RemoteException e) {
            return e.getMessage();
        }
    }

    public String getJobOutputFiles(String jobId, boolean htmlEnabled) throws JDPBConnectException {
        Integer result;
        StringBuilder ret = new StringBuilder("");
        StringHolder buffer = new StringHolder("");
        try {
            // The file list text is returned as written into the holder, in HTML when htmlEnabled
            // is set.
            result = con.getRemoteControl().getjoboutputfiles(jobId, buffer, htmlEnabled);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        if( buffer == null) {
            return "";
        }
        return (String)buffer.getValue();
    }

    public String getJobOutputFileContent(String jobId, String fileName, boolean htmlEnabled) throws JDPBConnectException {
        Integer result;
        StringBuilder ret = new StringBuilder("");
        StringHolder buffer = new StringHolder("");
        try {
            // Returns one output file's content for the named file; the status must be 1.
            result = con.getRemoteControl().getjoboutputfilecontent(jobId,fileName, buffer, htmlEnabled);
            if (result.intValue() != 1)
                throw new JDPBConnectException(getLastError());
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }


	public String getJobDependencies() throws JDPBConnectException {
		Integer result;
		StringHolder buffer = new StringHolder("");
		try {
			// Passes null as the first argument and returns the dependency text written into the
			// holder.
			result = con.getRemoteControl().getjobdependencies(null, buffer);
			if (result.intValue() != 1)
	            throw new JDPBConnectException(getLastError());
		} catch (RemoteException e) {
			throw new JDPBConnectException(e.getMessage());
		}
		return (String)buffer.getValue();
	}

	public void setJobDependencies(String XML) throws JDPBConnectException {
		Integer result;
		try {
			// The whole XML text is sent in one call, and no log entry is written on success.
			result = con.getRemoteControl().setjobdependencies(XML);
			if (result.intValue() != 1)
	            throw new JDPBConnectException(getLastError());
		} catch (RemoteException e) {
			throw new JDPBConnectException(e.getMessage());
		}
	}
}
