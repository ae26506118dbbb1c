/*
 * Walks a set of job ids and asks the given JobDb for each job only when next is called, so jobs
 * are loaded one at a time as the caller advances; size is fixed from the set at construction.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;

import java.util.Iterator;
import java.util.Set;

/**
 * Job iterator implementation
 */
public class JobIterator implements SchedIterator {

    private Iterator iter;

    private JobDb db;

    private int size;

    public JobIterator(Set ids, JobDb db) {
        iter = ids.iterator();
        this.db = db;
        size = ids.size();
    }

    public boolean hasNext() {
        return iter.hasNext();
    }

    public int size() {
        return size;
    }

    /**
     * Get next JobProperties from iterator.
     * @return next job
     * @throws SchedException
     */
    public Object next() throws SchedException {
        // There is no check before reading the id, so calling next past the end throws the
        // underlying iterator's NoSuchElementException.
        JID nextId = (JID) iter.next();
        return db.getJob(nextId);
    }
}
