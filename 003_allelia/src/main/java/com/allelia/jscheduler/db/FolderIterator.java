/*
 * Walks a set of folder JIDs and turns each one into a Folder lazily, calling JobDb.getFolder only
 * as next is called.
 */
package com.allelia.jscheduler.db;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.SchedIterator;

import java.util.Iterator;
import java.util.Set;

public class FolderIterator implements SchedIterator {

    private Iterator iter;
    /**
     * Taken at construction, so it stays the full set size while next advances and does not follow
     * later changes to the set.
     */
    private int size;
    private JobDb db;

    public FolderIterator(Set jids, JobDb db) {
        this.iter = jids.iterator();
        this.size = jids.size();
        this.db = db;
    }

    public boolean hasNext() {
        return iter.hasNext();
    }

    public int size() {
        return size;
    }

    public Object next() throws SchedException {
        JID id = (JID) iter.next();
        return db.getFolder(id);
    }

}
