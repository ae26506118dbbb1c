/*
 * Keeps job records in one random-access file: a header, then records that are each a deleted
 * flag, a JID, a length and encrypted bytes. open reads the header and scans the records to build
 * idIndex, which maps each live JID to a RecordPosition. add, update and delete only stage changes
 * in changeCache, and getRecord reads from that cache first. save writes the staged changes to the
 * file, or calls purge, which rewrites the whole file through doSaveAs and reopens it. All public
 * operations except create, getJobDbStorageHeader and isOpened require a prior open or create.
 */
package com.allelia.jscheduler.db.drivers.file;

import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.db.JobDb;
import com.allelia.jscheduler.db.JobDbStorage;
import com.allelia.jscheduler.db.JobDbStorageHeader;
import com.allelia.jscheduler.db.Record;
import com.oblalio.license.RecordCipher;
import com.allelia.jscheduler.db.drivers.RecordFilter;

import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UTFDataFormatException;
import java.net.URI;
import java.nio.channels.FileLock;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/*<p>
There is a simple record ondisk structure

Header:
<br>   UTF  - magic string
<br>   int  - version
<br>   String uid - utf8 encoded unique id of the jobdb
<br>   int - number of object types
<br> ( 
<br>     int  - object type ( -1 for null )
<br> ) * -  object types
<br>   int - number of property names
<br> ( 
<br>     UTF  - name ( "null" for null )
<br> ) * -  names of the properties
<br>   int - number of property types
<br> ( 
<br>     int  - type of the property ( -1 for null )
<br> ) * -  types of the properties
<br>   id   - the last used JID

Each record:
<br>   byte     value( 0/1 ) - deleted ( =1 )flag of the record
<br>   id        - the JID of the record
<br>   integer   - length of the record string
<br>   byte[]    - length bytes of the record's string(encrypted)

*/


public class FileJobDbStorage implements JobDbStorage{

    
    private static final String RES_PREFIX="FileJobDbStorage.";
    
    public static final String JOBDB_FILE_EXTENTION = ".dat";

    public static final String JOBDB_FILE_EXTENTION_WITHOUT_DOT="dat";

    public static final int INITIAL_JOBS_CAPACITY = 100;

    public static final int INITIAL_FOLDERS_CAPACITY = 10;


    private static Logger log = Logger.getLogger( FileJobDbStorage.class );


    private URI location;

    private RandomAccessFile storageFile;

    
    /**
     * Maps JID to RecordPosition for every record not flagged deleted on disk, including staged
     * new records; a pending deletion stays here until save removes it.
     */
    private Map idIndex;

    /**
     * Highest JID handed out so far; add derives the next id from it and save writes it back into
     * the header.
     */
    private JID lastId;
    
    /**
     * Value of lastId as read by readStorageHeader, kept for comparison in save.
     */
    private JID lastIdWhenOpened;
    
    private boolean readOnlyMode=false;
    
    /**
     * File offset of the lastId field at the end of the header, so save can overwrite it in place
     * without rewriting the header.
     */
    private long lastIdpos;
    
    /**
     * Staged changes keyed by JID: a Record means added or updated, and null means a pending
     * deletion. It is empty after a successful save.
     */
    private Map changeCache;

    private JobDbStorageHeader storageHeader;
    
    /**
     * Count of records flagged deleted in the file; isRequirePurge compares it with
     * totalRecordsNumber.
     */
    private int deletedRecordsNumber;    

    /**
     * Count of all physical records in the file, deleted ones included, as counted by buildIndex
     * and increased by save.
     */
    private int totalRecordsNumber;
    
    private FileLock lock = null;

    /**
     * Written in place of a null entry in an int list, and turned back into null when read, so a
     * real -1 cannot be stored.
     */
    public static final int INT_LIST_NULL_VAL = -1;
    
    /**
     * Written in place of a null entry in a string list; when read back, the literal text "null"
     * is always turned into null.
     */
    public static final String STRING_LIST_NULL_VAL = "null";
    
    
    
    public FileJobDbStorage(){
        
    }
    
    
    
    /**
     * If a file is already open, returns the current header and ignores the location and readOnly
     * arguments.
     */
    public JobDbStorageHeader open( URI location , boolean readOnly ) throws SchedException{
    	try{
            if(storageFile!=null){
            // already opened
                return storageHeader;
            }
            File file = new File(location);
            if(!file.exists())
                throw new FileNotFoundException(Resources.get("FileJobDbStorage.jobdb_file_not_found",location.getPath()));
            
            readOnlyMode = readOnly;
            storageFile = new RandomAccessFile( file , readOnly ? "r" : "rw" );

            idIndex = new HashMap();
            changeCache = new HashMap();
            
            // The header must be read first, because buildIndex starts scanning at the file
            // pointer this leaves just past the lastId field.
            storageHeader = readStorageHeader();
            
            buildIndex();

            this.location = location;

            return storageHeader;

        }catch( IOException e ){
            // Closing on failure sets storageFile back to null, so isOpened reports false and open
            // can be retried.
            doClose();
            throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , e );
        }catch( SchedException e ){
            doClose();
            throw e;            
        }
    }
    
    /**
     * Truncates any existing file at the location and writes a fresh header with lastId 0, leaving
     * an empty, open storage.
     */
    public void create( URI location , JobDbStorageHeader storageHeader ) throws SchedException{
        try{
            
            File file = new File(location);
            
            this.storageFile = new RandomAccessFile( file , "rw" );
            
            storageFile.setLength( 0 );
            
            this.idIndex = new HashMap();
            this.changeCache = new HashMap();
            // Must be set before writeStorageHeader, which writes this.lastId as the header's last
            // field.
            this.lastId = new JID( 0 );
            
            writeStorageHeader( storageFile , storageHeader );
            this.storageHeader = storageHeader;

            this.location = location;
            this.deletedRecordsNumber = 0;
            this.totalRecordsNumber = 0;
            
            
        }catch( IOException e ){
            doClose();
            throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , e );
        }
    }
    
    
    public boolean hasChanged() {
        checkOpened();
        return !this.changeCache.isEmpty();
    }



    /**
     * Only stages the record: the new RecordPosition has pos -1 and is marked cached, so reads
     * come from changeCache until save appends it to the file.
     */
    public JID add( Record record ) throws SchedException {
        checkOpened();
        
        this.lastId = JID.nextId( this.lastId );
        
        record.setId( this.lastId );
        
        this.changeCache.put( this.lastId , record );
        this.idIndex.put( this.lastId , new RecordPosition() );  
        
        
        return this.lastId;
    }
    
    
    /**
     * Raises lastId to the given id if it is higher, so a later add never reuses it; for example,
     * with lastId 5 and a record id of 9, lastId becomes 9.
     */
    public void addWithSpecifiedId( Record record ) throws SchedException {
        checkOpened();
        
        if( record.getId() == null )
            throw new IllegalArgumentException( "record id is null" );        
        
        if( isRecordExists( record.getId() ) )
            throw new IllegalArgumentException( "record exists with id "+record.getId() );
        
        this.changeCache.put( record.getId() , record );
        this.idIndex.put( record.getId() , new RecordPosition() );  
        
        if( this.lastId.compareTo( record.getId() ) <= 0 )
            this.lastId = record.getId();
    }
    
    


    /**
     * getRecord throws if the id is unknown or already pending deletion. Otherwise the current
     * copy, from cache or disk, takes the new fields and is staged, and marking it cached makes
     * later reads return this copy.
     */
    public void update( JID recordId ,Record record ) throws SchedException {
        final String funcName = "update(...) : ";
    	log.debug(funcName + "start");
    	checkOpened();
        
        Record oldRecord = getRecord( recordId );
    
        oldRecord.setFieldsFromRecord( record );
        
        this.changeCache.put( recordId , oldRecord );        
        
        ((RecordPosition)this.idIndex.get( recordId )).setCached( true );
        
        log.debug(funcName + "end");
    }


    public void close() throws  SchedException  {
        checkOpened();        
        doClose();
    }


    /**
     * Only stages a null in changeCache; the file and idIndex keep the record until save flags it
     * deleted.
     */
    public void delete( JID recordId ) throws SchedException {
        checkOpened();
        
        checkRecordExists( recordId );
        
        this.changeCache.put( recordId , null );        
        ((RecordPosition)this.idIndex.get( recordId )).setCached( true );
    }


    /**
     * A staged record is returned from changeCache, and a record staged as deleted raises
     * JOB_DB_RECORD_DELETED. Otherwise the record is read from its stored offset and decrypted,
     * and each call builds a new Record.
     */
    public Record getRecord( JID recordId ) throws SchedException {
        try{
            checkOpened();
            
            checkRecordExists( recordId );

            if( isCached( recordId ) ){
                if( ! isDeleted( recordId ) ){
                    return (Record)this.changeCache.get( recordId );
                }
                throw new SchedException( SchedException.JOB_DB_RECORD_DELETED );
            }

            RecordPosition position = (RecordPosition)this.idIndex.get( recordId );
            this.storageFile.seek( position.getPos() );
            // Skips the deleted flag and the stored JID so the pointer reaches the length field;
            // the id comes from the argument instead.
            this.storageFile.readBoolean();
            new JID( this.storageFile );
            byte[] encoded = new byte[this.storageFile.readInt() ];
            this.storageFile.read( encoded );
            byte[] content = RecordCipher.getInstance().decrypt( encoded );
            
            Record result = new Record( content );
            
            result.setId( recordId );
            return result;

        }catch( IOException e ){
            throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , e );
        }
    }


    public boolean hasRecord( JID id ) {
        checkOpened();
        
        return isRecordExists( id ) && !isDeleted( id );
    }


    /**
     * Loads each record not pending deletion through getRecord to test the filter, so it reads and
     * decrypts every uncached record in the file.
     */
    public Set getRecordIds( RecordFilter filter ) throws SchedException {
        checkOpened();        
        Set result = new HashSet();
        
        Iterator iterator = this.idIndex.keySet().iterator();
        while( iterator.hasNext() ){
            JID id = (JID)iterator.next();
            if( isDeleted( id ) )
                continue;
            Record record = getRecord( id );
            if( filter.match( record ) ){
                result.add( id );
            }
        }
        return result;
    }


    public Set getRecordIdsSortedByProperty( RecordFilter filter ) throws SchedException {
        checkOpened();
        
        HashSet result = new HashSet();
        Set selected = new HashSet();

        Iterator iterator = this.idIndex.keySet().iterator();
        while( iterator.hasNext() ){
            JID id = (JID)iterator.next();
            if( isDeleted( id ) )
                continue;
            Record record = getRecord( id );
            if( filter.match( record ) ){
                selected.add( getRecord( id ) );
            }
        }
        
        //we need to sort items by the property

        return result;
    }


    /**
     * Does nothing when changeCache is empty. When isRequirePurge predicts enough deleted records,
     * the whole file is rewritten by purge instead. Otherwise lastId is written into the header,
     * then each staged change is appended, flagged deleted or rewritten, and the file is synced.
     */
    public void save() throws SchedException {
        try{
            final String funcName = "save() : ";
            log.debug(funcName + "start");
            checkOpened();
            if(!hasChanged()) {
           	 	return;
            }
            // purge rebuilds the file from getRecord, which prefers staged copies, so the pending
            // changes are included; reopening then starts with empty maps.
            if(isRequirePurge()){
                this.purge();
                return;
            }
            //update last id
            
            this.storageFile.seek( this.lastIdpos );
            JID oldId = new JID( this.storageFile );
            if(oldId!=this.lastIdWhenOpened){
            //it seems somebody else wrote data into this file
            }
            
            // Overwrites only the lastId field at the offset saved when the header was read or
            // written.
            this.storageFile.seek( this.lastIdpos );
            this.storageFile.write( this.lastId.toByteArray() );


            log.debug(funcName + "total modifications : " + this.changeCache.keySet().size());
            
            Iterator iterator = this.changeCache.keySet().iterator();
            while( iterator.hasNext() ){
                
                JID recordId = (JID)iterator.next();
                Record record = (Record)this.changeCache.get( recordId );
                RecordPosition position = (RecordPosition)this.idIndex.get( recordId );
                //new record with out any value    
                if( position.isNew() && record == null )
                    continue;

                // New records are appended at the end of the file, and the offset they get becomes
                // their position.
                if( position.isNew() ){
                    position.setPos( addFileRecord( this.storageFile , recordId , record ) );
                    position.setCached( false );
                    this.totalRecordsNumber++;
                    
                    continue;
                }

                //destroying record
                if( record == null ){
                    // Only the flag byte is changed; the bytes stay in the file and the id leaves
                    // the index.
                    deleteFileRecord( this.storageFile , position.getPos() );
                    this.idIndex.remove( recordId );
                    this.deletedRecordsNumber++;
                    continue;                    
                }
                log.debug(funcName + "\t update record ID " + recordId );
                // The position may change, because updateFileRecord moves a record whose encoded
                // length differs.
                position.setPos( updateFileRecord(  this.storageFile , position.getPos() , recordId , record ) );
                position.setCached( false );
            }
            
            this.changeCache.clear();
            
            //lets do sync
            this.storageFile.getFD().sync();
            log.debug(funcName + "end");
        }catch( Exception e){
         throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , e );
        }
    }

    /**
     * Writes a copy that includes unsaved changes, then closes this file and reopens the copy
     * read-write; staged changes are not written to the old file.
     */
    public void saveAs( URI location ) throws SchedException {
        checkOpened();        
            
        doSaveAs( location );
        
        close();
        
        open( location , false );
    }


    public JobDbStorageHeader getJobDbStorageHeader() {
        return this.storageHeader;
    }


    
    public boolean isOpened() {
        return this.storageFile != null;
    }
    
    
    
    /**
     * Projects the record counts as they will be after this save, without touching the file. For
     * example, 10 total and 2 deleted gives 10/2 = 5, which is at most 5, so a purge runs; 12 and
     * 2 gives 6, so no purge. Integer division makes 11 and 2 also give 5.
     */
    private boolean isRequirePurge() {
       
       int totalRecordsNumberOnSave = this.totalRecordsNumber; 
       int deletedRecordsNumberOnSave = this.deletedRecordsNumber;
       Iterator iterator = this.changeCache.keySet().iterator();
       
       while( iterator.hasNext() ){
           
           JID recordId = (JID)iterator.next();
          
           Record record = (Record)this.changeCache.get( recordId );
           RecordPosition position = (RecordPosition)this.idIndex.get( recordId );
            
           if( position.isNew() && record == null )
               continue;
           
           if( position.isNew() ){
                  totalRecordsNumberOnSave++;
                  continue;
           }
           
           if( record == null ){  //destroying record
               deletedRecordsNumberOnSave++;
           }
       } 
       boolean result = false;
       log.debug("isRequirePurge(): totalRecordsNumber: " + totalRecordsNumberOnSave);
       log.debug("isRequirePurge(): deletedRecordsNumber: " + deletedRecordsNumberOnSave);
       
       // The zero checks avoid dividing by zero, and a purge is never chosen when every record
       // would be deleted.
       if(totalRecordsNumberOnSave != 0 && deletedRecordsNumberOnSave != 0 && deletedRecordsNumberOnSave < totalRecordsNumberOnSave)
           result = (totalRecordsNumberOnSave/deletedRecordsNumberOnSave) <= 5;
      
       log.debug("isRequirePurge(): result: " + result);
       return result;
        
    }

    private void checkOpened() {
        if(!isOpened())
            throw new IllegalStateException( "JobDB is not opened" );
    }


    /**
     * Walks every physical record from the current file pointer to the end of the file. It reads
     * the flag, the JID and the length, and skips the body. Records flagged deleted are counted
     * but not indexed, and totalRecordsNumber counts both kinds.
     */
    private void buildIndex() throws IOException {
        this.idIndex.clear();
        long endpos = this.storageFile.length();
        long startpos = this.storageFile.getFilePointer();
        this.deletedRecordsNumber = 0;
        this.totalRecordsNumber = 0;
        while( startpos < endpos ){
        	boolean deleted = this.storageFile.readBoolean();
            JID id = new JID( this.storageFile );
            if( ! deleted ){
                this.idIndex.put( id , new RecordPosition( startpos ) );
            } else {
                this.deletedRecordsNumber++;
            }
            this.storageFile.skipBytes( this.storageFile.readInt() );
            startpos = this.storageFile.getFilePointer();
            this.totalRecordsNumber++;
        }
        log.debug("buildIndex(): totalRecordsNumber: " + this.totalRecordsNumber);
        log.debug("buildIndex(): deletedRecordsNumber: " + this.deletedRecordsNumber);
    }
    
    
    /**
     * The field order must match writeStorageHeader. A truncated header or malformed UTF is
     * reported as JOB_DB_FORMAT_INVALID instead of a plain I/O error.
     */
    private JobDbStorageHeader readStorageHeader() throws IOException, SchedException {
                
        this.storageFile.seek( 0 );
        
        try{
            
            JobDbStorageHeader storageHeader = new JobDbStorageHeader();

            readAndVerifyMagic();
            
            storageHeader.setVersion(readAndVerifyVersion(this.storageFile));
            
            storageHeader.setUid( readString( this.storageFile ) );
            
            storageHeader.setObjectTypes( readPositiveIntList( this.storageFile ) );
            
            storageHeader.setObjectPropertyNames( readStringList( this.storageFile ) );
            
            storageHeader.setObjectPropertyTypes( readPositiveIntList( this.storageFile ) );

            // Saved so that save can later overwrite the lastId in place.
            this.lastIdpos = this.storageFile.getFilePointer();
            
            this.lastId = new JID( this.storageFile );
            
            this.lastIdWhenOpened = this.lastId;
            return storageHeader;

        }catch( EOFException e ){
            throw new SchedException( SchedException.JOB_DB_FORMAT_INVALID );
        }catch( UTFDataFormatException e ){
            throw new SchedException( SchedException.JOB_DB_FORMAT_INVALID );            
        }
    }



    private void readAndVerifyMagic() throws IOException, SchedException {
        //Verify magic
        String magic = this.storageFile.readUTF();
        // Must equal the magic string that writeStorageHeader writes.
        if( ! "24x7 version 4.0".equals( magic  ) )
            throw new SchedException( SchedException.JOB_DB_FORMAT_INVALID );                    
    }



    private int readAndVerifyVersion(RandomAccessFile afile) throws IOException, SchedException {

    	//check version        
        int version = afile.readInt();
        // Versions newer than JobDb.JOB_DB_FORMAT_VERSION are rejected; equal or older versions
        // are accepted and returned as read.
        if( version > JobDb.JOB_DB_FORMAT_VERSION ){
            throw new SchedException( SchedException.JOB_DB_FORMAT_INVALID 
                    , Resources.get( "FileJobDbStorage.unsupported_db_version" ) );                        
        }
        return version;
    }


    /**
     * Appends at the current end of the file and returns that offset as the record's new position.
     */
    private long addFileRecord( RandomAccessFile storageFile, JID recordId , Record record ) throws IOException {
        long newRecordPos = storageFile.length();
        writeFileRecord( storageFile , newRecordPos , recordId , record.toByteArray() );
        return newRecordPos;
    }


    /**
     * Writes a live record at pos: a false deleted flag, the JID bytes, an int holding
     * record.length, then the bytes returned by the cipher.
     */
    private void writeFileRecord( RandomAccessFile storageFile , long pos , JID recordId , byte[] record ) throws IOException {
        
        storageFile.seek( pos );
        storageFile.writeBoolean( false );
        storageFile.write( recordId.toByteArray() );
        storageFile.writeInt( record.length );
        storageFile.write( RecordCipher.getInstance().encrypt( record ) );
    }
    
    /**
     * Sets only the leading flag byte to true, leaving the rest of the record in place.
     */
    private void deleteFileRecord( RandomAccessFile storageFile , long pos ) throws IOException {
        storageFile.seek( pos );
        storageFile.writeBoolean( true );        
    }


    
    /**
     * Compares the new byte length with the stored length field. If they are equal, the record is
     * overwritten at the same offset; otherwise the old one is flagged deleted and the new one is
     * appended. For example, a stored length of 40 and a new one of 44 returns the old file length
     * as the new position.
     */
    private long updateFileRecord( RandomAccessFile storageFile , long pos , JID recordId , Record newRecord ) throws IOException {

    	final String funcName = "updateFileRecord(...) : ";
    	
    	log.debug(funcName + "start");
    	
    	byte[] data = newRecord.toByteArray();

        storageFile.seek( pos );
        storageFile.readBoolean();
        new JID( storageFile );
        int size = storageFile.readInt();
        if( data.length == size ){
            writeFileRecord( storageFile , pos , recordId , data ); 
        } else {
            deleteFileRecord( storageFile , pos );
            pos = storageFile.length();
            writeFileRecord( storageFile , pos , recordId , data ); 
        }
        log.debug(funcName + "end");
        return pos;
        
    }


    /**
     * Sets lastIdpos to this file's offset as a side effect, even when writing another file for
     * doSaveAs.
     */
    private void writeStorageHeader( RandomAccessFile storageFile, JobDbStorageHeader storageHeader ) throws IOException {

        storageFile.writeUTF( "24x7 version 4.0" );

        storageFile.writeInt( storageHeader.getVersion() );
        
        writeString( storageFile , storageHeader.getUid() );
        
        writePositiveIntList( storageFile , storageHeader.getObjectTypes() );
        
        writeStringList( storageFile , storageHeader.getObjectPropertyNames() );

        writePositiveIntList( storageFile , storageHeader.getObjectPropertyTypes() );
        
        this.lastIdpos = storageFile.getFilePointer();
        storageFile.write( this.lastId.toByteArray() );

    }


    /**
     * Writes an int byte count and then UTF-8 bytes instead of writeUTF, so the length is not
     * limited to writeUTF's two-byte prefix; readString reads the same layout.
     */
    private void writeString( RandomAccessFile storageFile, String uid ) throws IOException {
        byte[] uid_bytes = uid.getBytes( "UTF-8" );
        storageFile.writeInt( uid_bytes.length );
        storageFile.write( uid_bytes );
    }
    
    
    /**
     * Stores a count and then one int per entry, with null written as INT_LIST_NULL_VAL.
     */
    private void writePositiveIntList( RandomAccessFile storageFile, List intlist ) throws IOException {
        storageFile.writeInt( intlist.size() );
        Iterator iterator = intlist.iterator();
        while( iterator.hasNext() ){
            Integer intval = (Integer)iterator.next();
            storageFile.writeInt( intval == null ? INT_LIST_NULL_VAL : intval.intValue() );
        }
    }




    /**
     * Stores a count and then one writeUTF string per entry, with null written as
     * STRING_LIST_NULL_VAL.
     */
    private void writeStringList( RandomAccessFile storageFile, List strlist ) throws IOException {
        storageFile.writeInt( strlist.size() );
        Iterator iterator = strlist.iterator();
        while( iterator.hasNext() ){
            String str = (String)iterator.next();
            if( str == null )
                str = STRING_LIST_NULL_VAL;
            storageFile.writeUTF( str );
        }
    }




    private String readString( RandomAccessFile storageFile ) throws IOException, SchedException {
        int uid_bytes_length = storageFile.readInt();
        byte[] uid_bytes = new byte[uid_bytes_length];
        // A short read means the file ends inside the string, which is reported as an invalid
        // format.
        if( storageFile.read( uid_bytes , 0 , uid_bytes_length ) != uid_bytes_length )
            throw new SchedException( SchedException.JOB_DB_FORMAT_INVALID );            
        return new String( uid_bytes , "UTF-8"); 
    }




    private List readStringList( RandomAccessFile storageFile ) throws IOException {
        int number = storageFile.readInt();
        List result = new LinkedList();
        for(int i = 0 ; i < number ; i++ ){
            String str = storageFile.readUTF(); 
            if( str.equals( STRING_LIST_NULL_VAL ) )
                str = null;
            result.add( str );
        }
        return result;
    }




    private List readPositiveIntList( RandomAccessFile storageFile ) throws IOException {
        int number = storageFile.readInt();
        List result = new LinkedList();
        for(int i = 0 ; i < number ; i++ ){
            int intval = storageFile.readInt();
            Integer posint = null;
            if( intval != INT_LIST_NULL_VAL )
                posint = new Integer( intval );
            result.add( posint );
        }
        return result;
    }
    
    /**
     * Only a staged null counts as deleted, since records flagged deleted on disk never enter
     * idIndex.
     */
    private boolean isDeleted( JID recordId ) {
        if( !isCached( recordId ) )
            return false;
        return (Record)this.changeCache.get( recordId ) == null;
    }


    /**
     * The id must be in idIndex; callers check with checkRecordExists or iterate idIndex keys.
     */
    private boolean isCached( JID recordId ) {
        return ((RecordPosition)this.idIndex.get( recordId )).isCached();
    }


    /**
     * Returns quietly when nothing is open, so it is safe after a failed open or create. It clears
     * storageFile and location but leaves the maps.
     */
    private void doClose() throws SchedException {
        
        try{
            
            if(storageFile==null)
                return;
            
            if(lock!=null && lock.isValid())
                lock.release();
            
            this.storageFile.close();
            
            this.storageFile = null;
            this.location = null;
            
        }catch( IOException e ){
            throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , e );
        }
    }
    
 


    private boolean isRecordExists( JID id ) {
        return this.idIndex.get( id ) != null;
    }


    private void checkRecordExists( JID id )  throws SchedException {
        if( ! isRecordExists( id ) )
            throw new SchedException( SchedException.JOB_DB_RECORD_NOT_FOUND , "Record ID: "+id);
    }
    
    
    /** Rewrites the storage into a temporary file without deleted records and replaces the original with it. */
    private void purge() throws SchedException {   
    
    	log.debug("purge started!");
        File tempFile = null;
     
        URI location = this.location;
        // The temporary file sits next to the original, with the current time in milliseconds
        // appended to its name.
        tempFile = new File( location.getPath() + System.currentTimeMillis() );
        try{
            doSaveAs( tempFile.toURI() );
            // Closed before the delete and rename, so the open handle does not hold the original
            // file.
            close();
            File originalFile = new File( location );
            originalFile.delete();
            if( !tempFile.renameTo( originalFile ) ){
                File keptFile = tempFile;
                // The temporary file may now be the only copy, so it is kept.
                tempFile = null;
                throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , "Cannot replace " + originalFile.getPath() + " with " + keptFile.getPath() );
            }
            // Reopening rebuilds idIndex and both record counters from the compacted file, where
            // the deleted count starts at zero.
            open( location , false );                    
        } finally {
            if( tempFile != null && tempFile.exists() ){
                tempFile.delete();
            }
        }
        log.debug("purge finished!");
        
    }
    
    /**
     * Writes a fresh file holding the header, with the current lastId, and every record not
     * pending deletion, read through getRecord so staged changes are included. This storage's own
     * file and positions are not changed.
     */
    private void doSaveAs( URI location ) throws SchedException {
        
        try{         
            RandomAccessFile out = null;
            try{

                out = new RandomAccessFile( new File(location) , "rw" );
                
                out.setLength( 0 );

                writeStorageHeader( out , this.storageHeader );
                
                Iterator iterator = this.idIndex.keySet().iterator();
                while( iterator.hasNext() ){
                    JID id = (JID)iterator.next();
                    if( isDeleted( id ) )
                        continue;
                    
                    Record record = getRecord( id );
                    addFileRecord( out , id , record );
            
                }
                
            } finally {
                if( out != null )
                    out.close();
            }
            
        }catch( IOException e ){
            throw new SchedException( SchedException.INPUT_OUTPUT_ERROR , e );
        }
        
        
    }
    
    
}
