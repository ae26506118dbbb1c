package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.db.drivers.RecordFilter;

import java.net.URI;
import java.util.Set;

/**
 * JobDbStorage interface declares methods, needed by JobDb database to store records
 */
public interface JobDbStorage {
    /**
     * Magic string for Job Database storage driver.
     */
    public static final String JOB_DB_MAGIC = "24x7 version 4.0";

    /**
     * Open job database storage. This method must be called before any operations on job database records.
     * @param dbUrl url to driver database.
     * @param readOnly true, if job database driver must be opened only for reading, false if
     * user wants to modify job database
     * @return Database header info object
     * @throws SchedException
     */
    public JobDbStorageHeader open(URI dbUrl, boolean readOnly) throws SchedException;

    /**
     * Create a new storage file.
     * @param dbUrl URL where storage file is located.
     * @param dbStorageHeader header info of the new storage
     * @throws SchedException
     */
    public void create(URI dbUrl, JobDbStorageHeader dbStorageHeader) throws SchedException;

    /**
     * Check whether storage was changed.
     * @return true if was changed.
     */
    public boolean hasChanged();

    /**
     * Close job database storage.
     * @throws SchedException
     */
    public void close() throws SchedException;

    /**
     * Get record with given id.
     * @param id id of record to be found.
     * @returns Given record by its id.
     * @throws SchedException when record with given id is missing.
     */
    public Record getRecord(JID id) throws SchedException;

    /**
     * Check whether driver has record with given id.
     * @param id id of record to be found.
     * @returns true if record with given id exists.
     */
    public boolean hasRecord(JID id);

    /**
     * Get a set of JIDs of records in database that match given filter.
     * @return Collection of matching record's JIDs that are contained in database
     * @throws SchedException
     */
    public Set getRecordIds(RecordFilter filter)
            throws SchedException;

    /**
     * Update existing record in database.
     * @param id JID of record to be replaced.
     * @param record Record that will be replaced in database.
     * @throws SchedException
     */
    public void update(JID id, Record record) throws SchedException;

    /**
     * Add new record to database.
     * @param record Record to be added.
     * @returns JID of newly created record.
     * @throws SchedException
     */
    public JID add(Record record) throws SchedException;

    /**
     * Add new record to database and set JID from Record object instead of automatic assignment.
     * @param record Record to be added.
     * @throws SchedException
     */
    public void addWithSpecifiedId(Record record) throws SchedException;

    /**
     * Delete record from database.
     * @param id record id.
     * @throws SchedException
     */
    public void delete(JID id) throws SchedException;

    /**
     * Save all changes to storage file.
     * @throws SchedException
     */
    public void save() throws SchedException;

    /**
     * Save all changes to new location.
     * @param newDbUrl New database Url.
     * @throws SchedException
     */
    public void saveAs(URI newDbUrl) throws SchedException;

    /**
     * Get database header info for current storage.
     * @return database header info object.
     */
    public JobDbStorageHeader getJobDbStorageHeader();

    /**
     * Check whether storage file is open.
     */
    public boolean isOpened();
}
