/*
 * Contract for the scheduler's security checks: authenticating and checking native users, creating
 * and deleting a secured process for a job id, and deciding remote-control access for an instance
 * and operation, with init and shutdown bracketing the service's use.
 */
package com.allelia.jscheduler.business.runner.security;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;

public interface SecurityService {

    /**
     * Group names exposed as constants for implementations and callers.
     */
    public static final String GROUP_ADMIN  = "Administrators";

    public static final String GROUP_POWER  = "Power Users";

    public static final String GROUP_OPER   = "Operators";

    public static final String GROUP_GUEST  = "Guests";


    public void init() throws SchedException;

    public void shutdown();

    public boolean authNativeUser(String user, String password) throws SchedException;

    public boolean checkNativeUser(String user) throws SchedException;

    public void createSecuredProcess(JID jid, JobProperties props) throws SchedException;

    public void deleteSecuredProcess(JID jid);

    /**
     * Answers whether the named operation may be controlled remotely on the given instance.
     */
    public boolean hasRemoteControlAccess(String instance , String operation) throws SchedException;

}
