/*
 * Keeps named values shared across jobs in one properties file whose whole text is encrypted with
 * jasypt BasicTextEncryptor. Each variable is stored as two entries: its text form under the name,
 * and its type under the name plus ".type". setValue decides the type and the text, and getValue
 * parses the text back into that type. The file path is a static field set by the constructor, so
 * an instance must exist before any static call. setValue and removeValue rewrite the whole file
 * under an exclusive lock, getValue reads under a shared lock, and all three retry up to ten
 * times, three seconds apart.
 */
package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.business.runner.javascript.JavaScriptRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.jasypt.util.text.BasicTextEncryptor;

import java.util.Base64;

/**
 * 
 * Cross job global storage for system or the end user
 * 
 *
 */
public class Globals {
	
	/**
	 * Key for encrypting and decrypting the whole storage file; a different key cannot read files
	 * written with this one.
	 */
	private static final String passwd = "GLOBALS_STORAGE_PASSWORD";
	/**
	 * Date text with milliseconds and a numeric zone offset; it is used both to write and to
	 * parse, so both sides must stay the same.
	 */
	private static final String datePattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	
	private static final String TYPE_OBJECT="object";
	private static final String TYPE_STR="string"; // String
	private static final String TYPE_INT="integer"; // Integer
	private static final String TYPE_DATE="date"; //  Date
	private static final String TYPE_DOUBLE="double"; // Double
	private static final String TYPE_BOOLEAN="boolean"; // Boolean

	/**
	 * Appended to a name to form its type key; valid names cannot contain '.', so no variable can
	 * collide with a type key.
	 */
	private static final String DATATYPE_SUFFIX=".type";

	/**
	 * Static, so the most recent constructor call decides which file every method uses.
	 */
	private static String storageFile = null;

	public Globals(String jsGlobalsFileName) {
		storageFile=jsGlobalsFileName;				
	}

	public static void setValue(String varName, Object varValue) throws ParseException, IOException {
		setValue(varName, varValue, null);
	}
	
	/**
	 * Resolves the type, converts the value to text, then rewrites the file. For example, with
	 * "integer" stored and no type given, a Double throws ParseException. An explicit type skips
	 * the stored-type check and replaces the stored type.
	 */
	public static void setValue(String varName, Object varValue, String varTypeIn) throws ParseException, IOException {
		
		checkNameValid(varName);
		
		String currentVarType=null;
		
		// Without an explicit type the type of an already stored value applies
		if (varTypeIn == null) {
			
			currentVarType=getDataType(varName);
			// getDataType returns "" for a missing file and null for an absent name; both mean
			// nothing is stored.
			if ("".equals(currentVarType)) currentVarType=null;
			
		}

		String varType = null;
		
		if (varTypeIn == null || "".equals(varTypeIn)) {

			// Detect the data type from the value class
			String valType = varValue.getClass().getName().toLowerCase();
			if (valType.equals("java.lang.double")) {
				varType = TYPE_DOUBLE;
			} else if (valType.equals("java.lang.integer")) {
				varType = TYPE_INT;
			} else if (valType.equals("java.util.date")) {
				varType = TYPE_DATE;
			} else if (valType.equals("com.allelia.jscheduler.business.runner.javascript.javascriptrunner$date")) {
				varType = TYPE_DATE;
				// Script date wrappers are unwrapped through get() so the value can be formatted
				// as a date below.
				varValue = ((JavaScriptRunner.Date)varValue).get();					
			} else if (valType.equals("java.lang.boolean")) {
				varType = TYPE_BOOLEAN;
			} else if (valType.equals("java.lang.string")) {
				varType = TYPE_STR;
			} else if (!valType.equals("java.lang.object")) {
				varType = TYPE_OBJECT;
			}
		} else {
			
			// Explicit data type; script date objects are always stored as dates
			String typeName = varValue.getClass().getName().toLowerCase();
			
			if (typeName.equals("com.allelia.jscheduler.business.runner.javascript.javascriptrunner$date")) {			
				varType = TYPE_DATE;
				varValue = ((JavaScriptRunner.Date)varValue).get();
			} else {
				varType = varTypeIn;
			}	
				
		}

		// The type of a stored value can only be changed by specifying the new type explicitly.
		// A date may update a date stored as an object by earlier versions.
		if (currentVarType != null) {
				
				if (varType != null && !varType.equals(currentVarType)
						&& !(TYPE_DATE.equals(varType) && TYPE_OBJECT.equals(currentVarType))) {
					throw new ParseException("Data type of the new global value is \""+varType+"\", " +
												"which is not the same as \""+currentVarType+"\" data type of the already stored value. " +
												"To overwrite the stored value and type, specify new data type explicitly.", 0);
				}
				
				// An accepted new type is replaced by the stored one, so a Date written over an
				// "object" entry stays "object" and is serialized rather than formatted.
				varType=currentVarType;
		}

		checkTypeValid(varType);
		
		// Simple types are kept as toString text; for example, Integer 42 becomes "42", which
		// getValue parses back with Integer.parseInt.
		if (varType.equals(TYPE_STR) || varType.equals(TYPE_INT) || varType.equals(TYPE_DOUBLE) || varType.equals(TYPE_BOOLEAN)) {
			varValue=varValue.toString();
		
		} else if (varType.equals(TYPE_DATE)) {
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyPattern(datePattern);
			varValue=sdf.format(varValue);

		} else {

			// Any other value is Java-serialized and Base64-encoded, so it must implement
			// Serializable or ObjectOutputStream throws.
			varValue = DataHelper.Obj2String(varValue);
		
		} 

		if (varValue == null)  {
			throw new IOException("Null values not supported.");
		}
	
				
		Properties data = null;
		
		data = new Properties();			
		File jsGlobalsFile = new File(storageFile);
		
		if (!jsGlobalsFile.exists()) {
			// An empty new file is read below as holding no values.
			jsGlobalsFile.createNewFile();
		}
		
		RandomAccessFile randomFile = new RandomAccessFile(jsGlobalsFile,"rw");
        //get the channel for the file
        FileChannel channel = randomFile.getChannel();
        //exclusive lock on the whole file
        FileLock lock = null;
                
        try 
        {         
        	
        	// Allows at most ten tryLock attempts, about thirty seconds in all. tryLock throws
        	// OverlappingFileLockException when this JVM already holds a lock on the file, and
        	// that also counts as a failed attempt.
        	int count=10;
        	while (count>0) {
        		
        		try {
        			// Position 0 and length Long.MAX_VALUE cover the whole file, including any
        			// growth; false requests an exclusive lock.
        			lock = channel.tryLock(0, Long.MAX_VALUE, false);
        			if (lock!=null) break;
        			count--;
        		} catch (Exception e) {
        			count--;
        		}
        		Thread.sleep(3000);
        	}
        	
            if (lock != null) {
            	
            	// The whole file is read and decrypted, so its text must have been written with
            	// the same key.
            	long fileLength = jsGlobalsFile.length();
                randomFile.seek(0L);
                byte[] bytes = new byte[(int)fileLength];
                randomFile.readFully(bytes, 0, (int)fileLength);
                String s = new String(bytes);
                              
                BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
                textEncryptor.setPassword(passwd);                                
                if (s.length() > 0) {
                	String sb = textEncryptor.decrypt(s);
                	data.load(new StringReader(sb));
                }

	            StringWriter sw = new StringWriter();
	            String varNameType = varName+DATATYPE_SUFFIX;
	            
	            	// Replaces any earlier value and type stored under the same name.
	            	data.setProperty(varName, varValue.toString());
	            	data.setProperty(varNameType, varType);
	
	            data.store(sw, "comments");   
	            String es = textEncryptor.encrypt(sw.toString());
	             
	            // After the read, the position sits at the end of the file; truncate(0) also moves
	            // it back to 0, so the write starts at the beginning.
	            channel.truncate(0);
	            channel.force(true);
	            channel.write(ByteBuffer.wrap(es.getBytes()));	
	
	            // The finally block closes both again, which has no effect on an already closed
	            // channel or file.
	            lock.release();
	            channel.close();
	            randomFile.close();
	
            } else {
                // Sends a failed lock to the catch below, which turns it into the same IOException
                // as an overlapping lock.
                throw new OverlappingFileLockException();
            }
        
        } catch (OverlappingFileLockException e) {
        	throw new IOException("File write error. Unable to write to global storage file.");
        } catch (InterruptedException e) {
        	throw new IOException("File write error. Operation aborted.");
        }finally {
        	if(channel != null){
        		channel.close();
        	}
        	if(randomFile != null){
        		randomFile.close();
        	}
        }
	        
	}

	/**
	 * Uses the same lock, read and rewrite steps as setValue. Removing an absent name leaves the
	 * entries unchanged, but the file is still rewritten, and a missing file is created first.
	 */
	public static void removeValue(String varName) throws ParseException, IOException  {
		
		checkNameValid(varName);

		Properties data = null;
		
		data = new Properties();			
		File jsGlobalsFile = new File(storageFile);
		
		if (!jsGlobalsFile.exists()) {
			jsGlobalsFile.createNewFile();
		}
		
		RandomAccessFile randomFile = new RandomAccessFile(jsGlobalsFile,"rw");
        //get the channel for the file
        FileChannel channel = randomFile.getChannel();
        //exclusive lock on the whole file
        FileLock lock = null;
                
        try 
        {         
        	
        	int count=10;
        	while (count>0) {    		
        		try {
        			lock = channel.tryLock(0, Long.MAX_VALUE, false);
        			if (lock!=null) break;
        			count--;
        		} catch (Exception e) {
        			count--;
        		}        		
        		Thread.sleep(3000);
        	}
        	
            if (lock != null) {
            	
            	long fileLength = jsGlobalsFile.length();
                randomFile.seek(0L);
                byte[] bytes = new byte[(int)fileLength];
                randomFile.readFully(bytes, 0, (int)fileLength);
                String s = new String(bytes);
                                            
                BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
                textEncryptor.setPassword(passwd);                                
                if (s.length() > 0) {
                	String sb = textEncryptor.decrypt(s);
                	data.load(new StringReader(sb));
                }
	        
	            StringWriter sw = new StringWriter();
	            
	            String varNameType = varName+DATATYPE_SUFFIX;	            
	            data.remove(varName);
	            data.remove(varNameType);
	
	            data.store(sw, "comments");   
	            String es = textEncryptor.encrypt(sw.toString());
	             
	            channel.truncate(0);
	            channel.force(true);
	            channel.write(ByteBuffer.wrap(es.getBytes()));	
	
	            lock.release();
	            channel.close();
	            randomFile.close();
	
            } else {
                throw new OverlappingFileLockException();
            }
        
        } catch (OverlappingFileLockException e) {
        	throw new IOException("File write error. Unable to write to global storage file.");
        } catch (InterruptedException e) {
        	throw new IOException("File write error. Operation aborted.");
        }finally {
        	if(channel != null){
        		channel.close();
        	}
        	if(randomFile != null){
        		randomFile.close();
        	}
        }
	     		
        
	}
	
	/**
	 * Reads without a lock. Returns the stored type entry, which is null when the name or its type
	 * key is absent.
	 */
	private static String getDataType(String varName) throws IOException {

		Properties data = new Properties();
		File jsGlobalsFile = new File(storageFile);
	
		if (!jsGlobalsFile.exists()) {
			return "";
		}
		
		String s = FileUtils.readFileToString(jsGlobalsFile) ;
	
		BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
		textEncryptor.setPassword(passwd);
		
		if (s.length()>0) {
			
			String sb = textEncryptor.decrypt(s);
			data.load(new StringReader(sb));
			
		}
		
		String resultingVarType=null;
		
		if (data.containsKey(varName)) {
			resultingVarType=data.getProperty(varName+DATATYPE_SUFFIX);
		}

		return resultingVarType;
		
	}
	/** 
	 * Reads a global value and converts it back to its stored data type
	 * @param varName
	 * @return the value, or an empty string if it is not stored
	 * @throws IOException
	 * @throws ClassNotFoundException 
	 */
	public static Object getValue(String varName) throws IOException, ParseException, ClassNotFoundException {
		
		checkNameValid(varName);
		
		Properties data = new Properties();
		File jsGlobalsFile = new File(storageFile);
	
		if (!jsGlobalsFile.exists()) {
			return "";
		}
		
		String s=null;
		
		int attempts=10;
		
		// Retry while the file is not readable
		while (attempts>0) {
			// Opens the file read-only with a shared lock (true), so several readers can hold it
			// at once while a writer's exclusive lock makes tryLock fail. Try-with-resources
			// releases the lock and closes the file after every attempt.
			try (RandomAccessFile randomFile = new RandomAccessFile(jsGlobalsFile, "r");
					FileLock lock = randomFile.getChannel().tryLock(0, Long.MAX_VALUE, true)) {
				if (lock != null) {
					byte[] bytes = new byte[(int)randomFile.length()];
					randomFile.readFully(bytes);
					s = new String(bytes);
					break;
				}
				attempts--;
			} catch (Exception e) {
				attempts--;
				
			}
			// Also sleeps once after the last failed attempt, before the loop ends.
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				throw new IOException("File read error. Operation aborted.");
			}
	        
		}
		
		if (s==null) {
			throw new IOException("File read error. Unable to read from global storage file.");
		}
		

	
		BasicTextEncryptor textEncryptor = new BasicTextEncryptor();
		textEncryptor.setPassword(passwd);
		
		if (s.length()>0) {			
			String sb = textEncryptor.decrypt(s);
			data.load(new StringReader(sb));
			
		}
		
		String varType=null;
		if (data.containsKey(varName)) {
			varType=data.getProperty(varName+DATATYPE_SUFFIX);			
		} else {
			// A missing name returns "", the same result as a stored empty string.
			return "";
		}
		
		if (TYPE_STR.equals(varType)) {
			return data.getProperty(varName);
		} else if (TYPE_INT.equals(varType)) {
			return Integer.parseInt(data.getProperty(varName));
		} else if (TYPE_DOUBLE.equals(varType)) {
			return Double.parseDouble(data.getProperty(varName));		
		} else if (TYPE_DATE.equals(varType)) {

			SimpleDateFormat sdf = new SimpleDateFormat();			
			sdf.applyPattern(datePattern);			
			// Parses with the same pattern used for writing and yields a java.util.Date.
			return sdf.parse(data.getProperty(varName));
			
		} else if (TYPE_BOOLEAN.equals(varType)) {
			return Boolean.parseBoolean(data.getProperty(varName));		
		} else if (TYPE_OBJECT.equals(varType)) {
			return (DataHelper.String2Object(data.getProperty(varName)));
		} else {
			// Unrecognised type text also yields "".
			return "";
		}
		
	}	
	
	/**
	 * Examples: "my_var$1" passes, "1abc" fails the first-character test, and "a-b" and "a.b" fail
	 * the character test.
	 */
	private static void checkNameValid(String varName) throws ParseException {
	
		if (varName == null || varName.trim().equals("")) {
			throw new ParseException("Variable name is missing.", 0);
		}
		
		// Only a letter a to z, in either case, passes here, so a name starting with '$' or '_' is
		// rejected.
		char firstChar=varName.toLowerCase().toCharArray()[0];

		if (!(firstChar>='a' && firstChar<='z')) {
			throw new ParseException("Variable name must begin with a letter, the $ character, or the underscore character.", 0);
		}
		
		// Deletes every allowed character; anything left over, such as '.', '-' or a space,
		// rejects the name.
		if (!varName.toLowerCase().replaceAll("[a-z0-9]", "").replaceAll("_", "").replaceAll("\\$", "").equals("")) {

			throw new ParseException("Variable name can contain letters, digits, the $ characters, or the underscore characters.", 0);

		}

	}
	
	private static class DataHelper {
	
		private static Base64.Encoder encode = Base64.getEncoder();
		/**
		 * The MIME decoder skips line separators and the basic encoder writes none, so the pair
		 * reads back exactly what it wrote.
		 */
		private static Base64.Decoder decode = Base64.getMimeDecoder();
			
		// Convert an object into a string		
		public static String Obj2String(Object poObj) throws IOException {
		
			String res=null;			
			if(poObj!=null){
					ByteArrayOutputStream sBaos = new ByteArrayOutputStream();
					ObjectOutputStream     sOos = new ObjectOutputStream(sBaos);
        	
					sOos.writeObject(poObj);
					byte[] sBase64=sBaos.toByteArray();
					res=encode.encodeToString(sBase64);
			}
		
			// Returns null for null input, which setValue turns into an IOException.
			return res;
		    
		}
		
		// Convert a string produced by the Obj2String into an object 
		public static Object String2Object (String sSer) throws IOException, ClassNotFoundException {
		
			Object res=null;
		       			
			if(sSer!=null){
			        // Decode the Base64 string
			        byte[] sBase64 = decode.decode(sSer);
			        ByteArrayInputStream sBais = new ByteArrayInputStream(sBase64);
			        ObjectInputStream sOis = new ObjectInputStream(sBais);
			        // Rebuilds the object, so its class must be loadable or ClassNotFoundException
			        // reaches getValue's caller.
			        res = sOis.readObject();
			}

		    return res;	
			
		}	
		
	}

	
private static void checkTypeValid(String varType) throws ParseException {

		// A null type fails every comparison and is rejected too.
		if (!TYPE_STR.equals(varType) && !TYPE_INT.equals(varType) 
			&& !TYPE_DOUBLE.equals(varType) && !TYPE_BOOLEAN.equals(varType)
			&& !TYPE_DATE.equals(varType) && !TYPE_OBJECT.equals(varType)) {
			throw new ParseException("Unsupported data type.",0);
		}
	}
	
}
