package com.allelia.jscheduler.business.sql;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.Resources;

import java.util.List;

/**
 *  Manages DB interfaces and their profiles.
 */
public interface ProfileManager {
    /** Resource names prefix */
    public final static String RES_PREFIX = "ProfileManager.";
    /** Internal name of the ODBC DB interface */
    public final static String ODBC_INTERFACE_NAME = Resources.get(RES_PREFIX + "odbc_interface_name");
    /** Path of the ODBC DB interface */
    public final static String ODBC_INTERFACE_DRIVER_PATH = Resources.get(RES_PREFIX + "odbc_interface_driver_path");
    /** Class name of the ODBC DB interface */
    public final static String ODBC_INTERFACE_DRIVER_CLASS_NAME = Resources.get(RES_PREFIX + "odbc_interface_class_name");


    /**
     * Initializes the manager.
     */
    public void init() throws SchedException;

    /**
     * Gets list of interfaces.
     */
    public List getInterfaceList();

    /**
     * Adds a DB interface.
     */
    public JID addInterface(DbInterface di) throws SchedException;

    /**
     * Deletes a given DB interface. All loaded profiles of this interface will be also deleted.
     */
    public void deleteInterface(DbInterface di) throws SchedException;

    /**
     * Gets DB interface by ID.
     *
     * @return object of DbInterface.
     */
    public DbInterface getInterface(JID id);

    /**
     * Gets an interface owner of the given profile.
     *
     * @return object of DbInterface.
     */
    public DbInterface getProfilesInterface(JID id);

    /**
     * Updates a given interface.
     */
    public void updateInterface(DbInterface di) throws SchedException;



    /**
     * Gets list of profiles of specified interface.
     */
    public List getProfileList(JID interfaceId);

    /**
     * Adds profile to a given interface.
     */
    public JID addProfile(JID interfaceId, DbProfile dp) throws SchedException ;

    /**
     * Updates a profile.
     */
    public void updateProfile(DbProfile dp) throws SchedException;

    /**
     * Deletes installed profile.
     */
    public void deleteProfile(DbProfile dp) throws SchedException;

    /**
     * Gets profile by ID.
     */
    public DbProfile getProfile(JID id);

    /**
     * Finds installed profile by profile name.
     */
    public DbProfile getProfile(String name);


    /**
     * Adds a profile listener.
     */
    public void addProfileListener(ProfileListener listener);
    /**
     * Removes a profile listener.
     */
    public void removeProfileListener(ProfileListener listener);

    /**
     * Checks if specified db profile name has conflicts with another profile names.
     */
    public boolean hasDbProfileName(String name, JID id);
}
