/*
 * Wraps a ConnectorWrapper so subclasses reach the scheduler's remote control through
 * getRemoteControl and can write audit entries to the scheduler log through logMessage.
 */
package com.oblalio.resources;

import com.oblalio.ConnectorWrapper;
import com.allelia.scheduler.jdpb_24x7;
import com.sybase.dpb.RemoteException;
import com.sybase.dpb.StringHolder;

public class BasicResources {

    public ConnectorWrapper con;

    public BasicResources (ConnectorWrapper connector) {
        this.con = connector;
    }

    public jdpb_24x7 getRemoteControl () {
        return con.getRemoteControl();
    }

    /**
     * Never throws: any failure, including a jobId that is not a number, is only printed to
     * standard output. A null jobId is sent as job 0. The source reads "Web Console", plus ":
     * name" when a name is known, and the text reads like "Audit record: User admin  created job
     * folder X".
     */
    protected void logMessage( String jobId, String jobName, String message){
        try {
            // When only the id is given, the name is read from the job's NAME property; if that
            // remote call fails, the id itself is used as the name.
            if ((jobName == null) && (jobId != null)){
                try {
                    StringHolder buffer = new StringHolder("");
                    getRemoteControl().getjobproperty(jobId,"NAME",buffer);
                    jobName = (String)buffer.getValue();
                }
                catch (RemoteException e){
                    jobName = jobId;
                }
            }

            getRemoteControl().logmessage(
                    jobId == null ? new Integer(0) : new Integer(jobId),
                    "Web Console" + (jobName == null ? "" : (": " + jobName)),
                    new Integer(0),
                    "Audit record: " + ( con.getUserName()==null ? "" : ("User " + con.getUserName() + "  ")) +
                            ( message == null ? "" : message ),
                    Boolean.TRUE
                    );
        }
        catch(Exception ex){
            System.out.print(ex.getMessage());
        }
    }
}
