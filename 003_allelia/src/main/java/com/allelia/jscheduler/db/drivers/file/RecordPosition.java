/*
 * Tracks one record's byte offset in the storage file and whether its current state lives in the
 * change cache; an offset of -1 marks a record not yet written.
 */
package com.allelia.jscheduler.db.drivers.file;

public class RecordPosition {
    
    private static final long NEW_RECORD_POS = -1;
    /** position of the record inside the file */
    private long pos;
    /** control flag to save changes*/
    private boolean cached;
    
    public RecordPosition( long pos ){
        this.pos = pos;
        cached = false;
    }
    
    /**
     * New records start cached, so reads use the change cache until save writes them.
     */
    public RecordPosition(){
        pos = NEW_RECORD_POS;
        cached = true;
    }


    public long getPos() {
        return pos;
    }

    
    public void setPos( long pos ) {
        this.pos = pos;
    }


    public boolean isCached() {
        return cached;
    }


    public void setCached( boolean cached ) {
        this.cached = cached;
    }


    public boolean isNew() {
        return this.pos == NEW_RECORD_POS;
    }

}
