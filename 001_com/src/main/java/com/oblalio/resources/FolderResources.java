/*
 * Lists, creates, deletes and enables job folders on the scheduler through the remote control,
 * turning remote failures into JDPBConnectException. Folder lists come from getFolders, which
 * parses CSV text from the server. Folder state checks and bulk enable or disable combine that
 * list with JobResources.getJobs, matching jobs to a folder by folder id. Creating and deleting a
 * folder add an audit entry through logMessage only after the server reports success.
 */
package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.oblalio.beans.Folder;
import com.oblalio.beans.Job;
import com.oblalio.beans.User;
import com.oblalio.utils.AlphaComparator;
import com.oblalio.utils.CSVParser;
import com.oblalio.utils.JDPBConnectException;
import com.oblalio.utils.Utils;
import com.sybase.dpb.IntegerHolder;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FolderResources extends BasicResources{

    public FolderResources(ConnectorWrapper con) {
        super(con);
    }

    /**
     * The remote call returns 1 on success; any other code throws with the server's getLasterror
     * text. Each CSV line gives the id, then the name. The list is sorted with AlphaComparator,
     * and the method locks this object, as getFoldersCount does.
     */
    public synchronized List getFolders() throws JDPBConnectException {
        List ret = new ArrayList();
        StringHolder buffer = new StringHolder("");
        try {
            Integer result = getRemoteControl().getfolderlist(buffer, Boolean.FALSE);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(getRemoteControl().getLasterror());
            CSVParser parser = new CSVParser((String)buffer.getValue());
            while(parser.hasLines()){
                parser.nextLine();
                Folder folder = new Folder();
                try {
                    folder.setId(Integer.parseInt(parser.getElement()));
                    folder.setName(parser.getElement());
                    ret.add(folder);
                }
                catch (NumberFormatException ex){
                    //do nothing
                }

            }
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        } catch (NullPointerException nex){
            throw new JDPBConnectException("24x7 server is down, try again later");
        }
        Collections.sort(ret, new AlphaComparator());
        return ret;
    }

    /**
     * Returns 0 when getFolders throws JDPBConnectException, so a failure looks the same as having
     * no folders. Calling the synchronized getFolders from here re-enters the lock this method
     * already holds.
     */
    public synchronized int getFoldersCount() {
        List ret = new ArrayList();
        try {
            ret = getFolders();
        } catch (JDPBConnectException e) {
        }
        return ret.size();
    }

    /**
     * Builds the whole folder tree with the jobs this user may see through JobResources. It
     * returns the folder whose id equals folderId after Utils.stringToInt converts it, and throws
     * when no folder matches.
     */
    public Folder getFolderWithJobsForUser( String folderId, User user, boolean winScheduler ) throws JDPBConnectException {
        JobResources jr = new JobResources(this.con);
        int id = Utils.stringToInt(folderId);
        List folders = jr.getJobsTreeStructure( user, winScheduler );
        Iterator it = folders.iterator();
        while(it.hasNext()){
            Folder folder = (Folder)it.next();

                if(folder.getId() == id){
                    return folder;
                }

        }
        throw new JDPBConnectException("No such filder with id=" + folderId);
    }


    public String createFolder(String name, String description) throws JDPBConnectException {
        // The server returns the new folder's id through this holder, and the method returns it as
        // text.
        IntegerHolder ih = new IntegerHolder(new Integer(0));
        try {
            Integer result = getRemoteControl().createfolder(name,description,ih);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(getRemoteControl().getLasterror());

        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        logMessage(null, null, "created job folder " + name);
        return ih.getValue().toString();
    }

    public void deleteFolder(String folderId) throws JDPBConnectException {
        try {
            // The name is read before deletion so that the audit entry can carry it.
            String folderName = getFolderProperty(folderId,"FOLDER_NAME");
            Integer result = getRemoteControl().deletefolder(folderId);
            if ( ! ( result.intValue() == 1 ) )
                throw new JDPBConnectException(getRemoteControl().getLasterror());
            logMessage(null, null, "deleted job folder " + folderName);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
    }

    /**
     * Returns whatever text the remote call left in the holder, which starts as "".
     */
    public String getFolderProperty(String id, String property) throws JDPBConnectException{
        StringHolder buffer = new StringHolder("");
        try {
            con.getRemoteControl().getfolderproperty(id, property, buffer);
        } catch (RemoteException e) {
            throw new JDPBConnectException(e.getMessage());
        }
        return (String)buffer.getValue();
    }

    /**
     * Returns "N", "D" or "E". For example, if the folder holds an enabled job followed by a
     * disabled one, the first job sets "D" and the second turns it into "E". So "E" means at least
     * one job is disabled, "D" means every job is enabled, and "N" means there are no jobs or the
     * user is neither admin nor operator.
     */
    public String isFolderEnabled( int folderId, com.oblalio.beans.User user ) throws JDPBConnectException {
        String ret = "N";
        List folders = getFolders();
        JobResources jobResources = new JobResources(this.con);
        List jobs = jobResources.getJobs();
        String userName = user.getUserName().toUpperCase();
        for (Iterator fit = folders.iterator(); fit.hasNext();) {
            Folder folder = (Folder) fit.next();
            if (folderId == folder.getId()     ) {
                for (Iterator jit = jobs.iterator(); jit.hasNext();) {
                    Job job = (Job) jit.next();
                    if (folder.getId() == job.getFolderID()) {
                        // Only admins and operators change the result, so every other user gets
                        // "N".
                        if((user.isAdmin() || user.isOperator()) ) {
                            if (!ret.equals("N")) {
                                if ("D".equals(ret) && job.isDisabled())
                                    ret = "E";
                            } else
                                ret = job.isDisabled() ? "E" : "D";
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Calls enableJob or disableJob, one remote call per job, only for the folder's jobs whose
     * state differs from the target; jobs already in that state are left alone.
     */
    public void enableFolderJobs(int folderId, boolean enable) throws JDPBConnectException{
        List folders = getFolders();
        JobResources jobResources = new JobResources(this.con);
        List jobs = jobResources.getJobs();

        for (Iterator fit = folders.iterator(); fit.hasNext();) {
            Folder folder = (Folder) fit.next();
            if (folderId == folder.getId()     ) {
                for (Iterator jit = jobs.iterator(); jit.hasNext();) {
                    Job job = (Job) jit.next();
                    if (folder.getId() == job.getFolderID()) {
                        if(enable){
                            if(job.isDisabled()){
                                jobResources.enableJob(""+job.getId());
                            }
                        }
                        else{
                            if(!job.isDisabled()){
                                jobResources.disableJob(""+job.getId());
                            }
                        }
                    }
                }
            }
        }
    }
}
