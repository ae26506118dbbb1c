/*
 * Keeps an in-memory cache of DB interfaces, each holding its profiles, and mirrors it to
 * Settings. init loads every interface and profile from Settings, registers each profile name with
 * the LinkMapper and then adds an ODBC interface if none uses the configured driver class. Each
 * change is written to Settings first, which assigns new JIDs, and only then applied to the cache
 * and the LinkMapper. Changes are announced as SchedEvents through the Notifier, and profile
 * changes also go to the ProfileListeners. Most public methods synchronize on the manager, and
 * list getters return unmodifiable snapshot copies.
 */
package com.allelia.jscheduler.business.sql;

import com.allelia.jscheduler.business.BusinessInternal;
import com.allelia.jscheduler.business.LinkMapper;
import com.allelia.jscheduler.business.Notifier;
import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedEvent;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.sql.DbInterface;
import com.allelia.jscheduler.common.sql.DbProfile;
import com.allelia.jscheduler.common.util.SEventListenerList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Manages DB interfaces and profiles.
 */
public class ProfileManagerImpl implements ProfileManager {

    /**
     * Contains settings.
     */
    private final Settings settings;

    /**
     * Mapped ID to profile name values.
     */
    private LinkMapper linkMapper;

    /**
     * Loaded DB interfaces with their profiles.
     */
    private List dbInterfaces = new ArrayList();

    /**
     * Delivers notifications of some events.
     */
    private Notifier notifier;

    /**
     * Profile listener list.
     */
    private SEventListenerList profileListeners;

    /**
     * DB interface together with its loaded profiles.
     */
    private class CachedDbInterface {
        /**
         * updateInterface replaces this reference while the profile list stays attached to the
         * same cache entry.
         */
        private DbInterface dbInterface;
        /**
         * This is a live LinkedList handed out by getDbProfiles; the manager adds and removes
         * profiles on it in place.
         */
        private List dbProfiles;
        CachedDbInterface(DbInterface dbInterface) {
            this.dbInterface = dbInterface;
            this.dbProfiles = new LinkedList();
        }
        public void setDbInterface(DbInterface dbInterface) {
            this.dbInterface = dbInterface;
        }
        public DbInterface getDbInterface() {
            return this.dbInterface;
        }
        public List getDbProfiles() {
            return this.dbProfiles;
        }
    }

    /**
     * Finds if given DB interface is ODBC.
     */
    public static boolean isOdbcInterface(DbInterface di) {
        // A null interface or a null driver class name never counts as ODBC.
        if (di == null) {
            return false;
        }
        String driverClassName = di.getDriverClassName();
        if (driverClassName == null) {
            return false;
        }
        // The test is an exact, case-sensitive match against the driver class name loaded from
        // resources, so the interface's name and path play no part.
        return driverClassName.equals(ODBC_INTERFACE_DRIVER_CLASS_NAME);
    }


    /**
     * Creates the manager.
     */
    public ProfileManagerImpl(BusinessInternal business) {
        // The collaborators are taken from the business object once, while the listener list
        // starts empty and is owned by this manager.
        this.settings = business.getSettings();
        this.linkMapper = business.getLinkMapper();
        this.profileListeners = new SEventListenerList();
        this.notifier = business.getNotifier();
    }

    /**
     * Inits the manager.
     */
    public void init() throws SchedException {
        // Interfaces are cached in the order Settings returns their ids, and each interface's
        // profiles follow in Settings order.
        for (Iterator i = settings.getDbInterfaceIds().iterator(); i.hasNext(); ) {
            JID jidInterface = (JID)i.next();
            CachedDbInterface cdi = new CachedDbInterface(settings.getDbInterface(jidInterface));
            dbInterfaces.add(cdi);
            for (Iterator ii = settings.getDbProfileIds(jidInterface).iterator(); ii.hasNext(); ) {
                JID jidProfile = (JID)ii.next();
                DbProfile dp = settings.getDbProfile(jidProfile);
                cdi.getDbProfiles().add(dp);
                // Each loaded profile name is registered under its JID so that links to the
                // profile can be resolved by name.
                linkMapper.put(LinkMapper.DB_PROFILE_LINK, jidProfile, dp.getName());
            }
            // This sits inside the outer loop, so listeners get one event per loaded interface and
            // none when Settings has no interfaces.
            fireProfileChangedEvent();
        }
        // This runs after loading, so an ODBC interface already stored in Settings is found and no
        // second one is created.
        checkOdbcInterfacePresents();
    }

    /**
     * Checks if Odbc interface is present.
     */
    private void checkOdbcInterfacePresents() throws SchedException {
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            if (isOdbcInterface(cdi.getDbInterface())) {
                return;
            }
        }
        // With no ODBC interface present, a default one is built from the resource values and
        // persisted through addInterfaceImpl. Unlike addInterface, no Notifier event is fired for
        // it.
        DbInterface di = new DbInterface();
        di.setName(ODBC_INTERFACE_NAME);
        di.setDriverPath(ODBC_INTERFACE_DRIVER_PATH);
        di.setDriverClassName(ODBC_INTERFACE_DRIVER_CLASS_NAME);
        addInterfaceImpl(di);
    }

    /**
     * Finds if specified db profile name has conflicts with another profile names.
     */
    public boolean hasDbProfileName(String name, JID id) {
        // Names are compared case-insensitively and the profile with the given id is skipped, so a
        // rename only conflicts with other profiles. With "Sales" stored under id A, ("sales", A)
        // gives false and ("sales", B) gives true. The scan does not stop at the first match.
        boolean result = false;
        List interfaces = getInterfaceList();
        for (int i = interfaces.size(); --i >= 0; ) {
            DbInterface di = (DbInterface)interfaces.get(i);
            List profiles = getProfileList(di.getId());
            for (int ii = profiles.size(); --ii >= 0; ) {
                DbProfile dp = (DbProfile)profiles.get(ii);
                if (dp.getName().equalsIgnoreCase(name) && !dp.getId().equals(id)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Gets DB interface by ID.
     *
     * @return object of DbInterface.
     */
    public synchronized DbInterface getInterface(JID id) {
        // An unknown id makes findDbInterface throw IllegalArgumentException, so this method never
        // returns null.
        return findDbInterface(id).getDbInterface();
    }

    /**
     * Gets an interface owner of the given profile.
     *
     * @return object of DbInterface.
     */
    public synchronized DbInterface getProfilesInterface(JID id) {
        // Every profile of every interface is searched linearly, and the interface that holds the
        // first profile with a matching id is returned.
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            for (Iterator dpIt = cdi.getDbProfiles().iterator(); dpIt.hasNext(); ) {
                DbProfile dp = (DbProfile)dpIt.next();
                if (id.equals(dp.getId())) {
                    return cdi.getDbInterface();
                }
            }
        }
        // Unlike getProfile(JID), a missing profile is an error here rather than a null result.
        throw new RuntimeException("Corresponding interface of profile " + id + " not found");
    }

    /**
     * Gets list of preferences DB interfaces.
     */
    public synchronized List getInterfaceList() {
        // The copy means later cache changes do not show up in a list already returned, but the
        // DbInterface objects inside are the cached ones.
        List list = new ArrayList();
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            list.add(((CachedDbInterface)i.next()).getDbInterface());
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Adds given DB interface to preferences.
     */
    public synchronized JID addInterface(DbInterface di) throws SchedException {
        // The interface is persisted and cached before the Notifier event, so the event already
        // carries the JID assigned by Settings.
        CachedDbInterface cdi = addInterfaceImpl(di);
        notifier.fire(new SchedEvent(cdi.getDbInterface().getId(), SchedEvent.DB_INTERFACE_ADDED_STATUS));
        return cdi.getDbInterface().getId();
    }

    /**
     * Deletes a given DB interface. All loaded profiles of this interface will be also deleted.
     */
    public synchronized void deleteInterface(DbInterface di) throws SchedException {
        JID jidInterface = di.getId();
        // An unknown interface throws here, before anything is deleted from Settings.
        CachedDbInterface cdi = findDbInterface(jidInterface);
        // Each profile is removed from Settings and the LinkMapper before the interface itself, so
        // no stored profile is left without its owner.
        for (Iterator i = cdi.getDbProfiles().iterator(); i.hasNext(); ) {
            JID id = ((DbProfile)i.next()).getId();
            settings.deleteDbProfile(id);
            linkMapper.remove(LinkMapper.DB_PROFILE_LINK, id);
        }
        settings.deleteDbInterface(jidInterface);
        // ProfileListeners are not notified here, even though the interface's profiles have gone.
        dbInterfaces.remove(cdi);
        notifier.fire(new SchedEvent(jidInterface, SchedEvent.DB_INTERFACE_REMOVED_STATUS));
    }

    /**
     * Updates a given DB interface.
     */
    public synchronized void updateInterface(DbInterface di) throws SchedException {
        // The lookup comes first so an unknown id throws before Settings is changed.
        CachedDbInterface cdi = findDbInterface(di.getId());
        settings.updateDbInterface(di);
        notifier.fire(new SchedEvent(di.getId(), SchedEvent.DB_INTERFACE_UPDATED_STATUS));
        // The cached entry now points to the caller's object, and its profile list is kept.
        cdi.setDbInterface(di);
    }


    /**
     * Gets list of profiles of specified DB interface.
     */
    public synchronized List getProfileList(JID interfaceId) {
        // An unknown interface id throws IllegalArgumentException; otherwise a read-only copy of
        // that interface's profiles is returned.
        CachedDbInterface cdi = findDbInterface(interfaceId);
        List list = new ArrayList();
        for (Iterator j = cdi.getDbProfiles().iterator(); j.hasNext(); ) {
            list.add(j.next());
        }
        return Collections.unmodifiableList(list);
    }

    /**
     * Gets profile by ID.
     */
    public synchronized DbProfile getProfile(JID id) {
        // A missing id returns null instead of throwing.
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            for (Iterator dpIt = cdi.getDbProfiles().iterator(); dpIt.hasNext(); ) {
                DbProfile dp = (DbProfile)dpIt.next();
                if (dp.getId().equals(id)) {
                    return dp;
                }
            }
        }
        return null;
    }

    /**
     * Finds installed profile by profile name.
     */
    public synchronized DbProfile getProfile(String name) {
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            for (Iterator dpIt = cdi.getDbProfiles().iterator(); dpIt.hasNext(); ) {
                DbProfile dp = (DbProfile)dpIt.next();
                // The name match is exact and case-sensitive, unlike hasDbProfileName, and the
                // first match in interface order wins.
                if (dp.getName().equals(name)) {
                    return dp;
                }
            }
        }
        return null;
    }

    /**
     * Adds profile to a given interface.
     */
    public synchronized JID addProfile(JID interfaceId, DbProfile dp) throws SchedException {
        // The interface is looked up first so an unknown interface id throws before Settings is
        // changed.
        CachedDbInterface cdi = findDbInterface(interfaceId);
        JID jidProfile = settings.addDbProfile(interfaceId, dp);
        // The JID assigned by Settings is written onto the caller's profile object, which is then
        // cached as is.
        dp.setId(jidProfile);
        cdi.getDbProfiles().add(dp);
        linkMapper.put(LinkMapper.DB_PROFILE_LINK, jidProfile, dp.getName());
        notifier.fire(new SchedEvent(jidProfile, SchedEvent.DB_PROFILE_ADDED_STATUS));
        fireProfileChangedEvent();
        return jidProfile;
    }

    /**
     * Updates an profile.
     */
    public synchronized void updateProfile(DbProfile dp) throws SchedException {
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            for (Iterator j = cdi.getDbProfiles().iterator(); j.hasNext(); ) {
                DbProfile currentDp = (DbProfile)j.next();
                if (currentDp.getId().equals(dp.getId())) {
                    // The link name, Settings and cache are updated in that order. The old cached
                    // object is removed and the new one appended, so an updated profile moves to
                    // the end of its interface's list.
                    linkMapper.rename(LinkMapper.DB_PROFILE_LINK, dp.getId(), dp.getName());
                    settings.updateDbProfile(dp);
                    j.remove();
                    cdi.getDbProfiles().add(dp);
                    notifier.fire(new SchedEvent(dp.getId(), SchedEvent.DB_PROFILE_UPDATED_STATUS));
                    fireProfileChangedEvent();
                    return;
                }
            }
        }
        // Reached only when no interface holds a profile with this id, and nothing has been
        // changed by then.
        throw new IllegalArgumentException("DB profile with id=" + dp.getId() + " not found");
    }

    /**
     * Deletes profile.
     */
    public synchronized void deleteProfile(DbProfile dp) throws SchedException {
        JID id = dp.getId();
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            for (Iterator j = cdi.getDbProfiles().iterator(); j.hasNext(); ) {
                DbProfile dp1 = (DbProfile)j.next();
                if (dp1.getId().equals(id)) {
                    // Settings and the LinkMapper entry are deleted before the profile leaves the
                    // cache; the Notifier and listener events come last.
                    settings.deleteDbProfile(id);
                    linkMapper.remove(LinkMapper.DB_PROFILE_LINK, id);
                    j.remove();
                    notifier.fire(new SchedEvent(id, SchedEvent.DB_PROFILE_REMOVED_STATUS));
                    fireProfileChangedEvent();
                    return;
                }
            }
        }
        throw new IllegalArgumentException("DB profile with id=" + id + " not found");
    }

    /**
     * Adds DB interface to preferences.
     */
    private CachedDbInterface addInterfaceImpl(DbInterface di) throws SchedException {
        // Settings assigns the id, and it is stored on the caller's object. This helper fires no
        // events, so callers decide what to announce.
        CachedDbInterface cdi = new CachedDbInterface(di);
        JID id = settings.addDbInterface(di);
        cdi.getDbInterface().setId(id);
        dbInterfaces.add(cdi);
        return cdi;
    }

    /**
     * Finds corresponding DB interface.
     */
    private CachedDbInterface findDbInterface(JID id) {
        // The search is linear by interface id, and the first cached interface with an equal id is
        // returned.
        for (Iterator i = dbInterfaces.iterator(); i.hasNext(); ) {
            CachedDbInterface cdi = (CachedDbInterface)i.next();
            if (cdi.getDbInterface().getId().equals(id)) {
                return cdi;
            }
        }
        // Every id-based lookup through this helper fails fast with IllegalArgumentException
        // instead of returning null.
        throw new IllegalArgumentException("DB interface not found: id=" + id);
    }

    /**
     * Adds profile change listener.
     */
    public synchronized void addProfileListener(ProfileListener listener) {
        profileListeners.add(listener);
    }

    /**
     * Removes profile change listener.
     */
    public synchronized void removeProfileListener(ProfileListener listener) {
        profileListeners.remove(listener);
    }


    /**
     * Fire profile change event.
     */
    private void fireProfileChangedEvent() {
        // Each listener-list entry is cast to ProfileListener. One event, whose source is this
        // manager, is created only when there are listeners and is shared among them.
        Object[] listeners = profileListeners.getListenerList();
        if (listeners.length > 0) {
            ProfileEvent event = new ProfileEvent(this);
            // Listeners are called from the last entry back to the first, so the most recently
            // added listener is notified first.
            for (int i = listeners.length; --i >= 0; ) {
                ((ProfileListener)listeners[i]).profileChanged(event);
            }
        }
    }
  }
