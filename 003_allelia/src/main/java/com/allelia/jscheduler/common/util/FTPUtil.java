package com.allelia.jscheduler.common.util;

import com.allelia.jscheduler.common.SchedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

/**
 * FTPUtil performs FTP tasks (file transfer, listing, directory handling and
 * synchronization) using the Apache Commons-Net FTPClient.
 */
public class FTPUtil extends AbstractFTPUtil {
	
	protected static Logger log = Logger.getLogger(FTPUtil.class);
	
	/** Instance of the org.apache.commons.net.ftp.FTPClient used by this class. Used to interact with the FTP protocol. */
	private FTPClient ftp; 	// use org.apache.commons.net.ftp.FTPClient
	
	/**
	 * Close the FTP socket connection.
	 *
	 * @throws SchedException
	 */
	@Override
	public void closeFtpConnection() throws SchedException {
		FTPdisconnect();
		
	}
	
	
	/**
	 * Disconnect from the FTP server.
	 */
	private void FTPdisconnect() {
		String AC = "FTPdisconnect(): ";
		if (ftp != null && ftp.isConnected()) {
			try {
				ftp.disconnect();
				
				Thread.sleep(100);
			} catch (IOException ex) {
				
				log.debug(AC + ex);
				
			} catch (InterruptedException ex) {
				//nothing
			}
			log.debug(AC + "disconnect ok");
			
		}
	}
	
	/**
	 * Login to the FTP server using the password.
	 *
	 * @param hostname FTP server name or IP address.
	 * @param user FTP account user.
	 * @param pass FTP account password.
	 * 
	 * @throws SchedException
	 */
	private void FTPLogin(String hostname, String user, String pass)  throws SchedException {
		String AC = "FTPLogin(): ";
		/*
		 * connect to server
		 */
		
		if (ftp != null) {
			// The client is reused across logins; any earlier connection is dropped before
			// connecting again.
			FTPdisconnect();
		} else {
			ftp = new FTPClient();
		}
		
		try {
			// The password is masked in this log line.
			log.debug(AC + " ftp://" + user + ":*@" + hostname + ":" + ftp_port);
			
			ftp.connect( hostname, ftp_port );
			
			// ftpServerName is set only after a successful connect; later error messages use it.
			ftpServerName = hostname;
			
		} catch( Exception ee ) {
			
			throw new SchedException( SchedException.FTP_ERROR, 
				Resources.get(RES_PREFIX + "ftp_connect_failed", hostname ) + getErrorInfo() );
		}
		// The mode is chosen on every login after connecting, so a reused client always gets the
		// configured data connection mode.
		if (ftp_passive_mode) {

			log.debug(AC + "ftp passive mode");
			ftp.enterLocalPassiveMode();
			
		} else {

			log.debug(AC + "ftp active mode");
			ftp.enterLocalActiveMode();
			
		}
		
		
		log.debug( AC + "connected to " + hostname );
		log.debug( AC + "passive=" + ( ftp.getDataConnectionMode() == FTPClient.PASSIVE_LOCAL_DATA_CONNECTION_MODE ));
		
		try {
			// login returns false on rejected credentials. Turning that into an IOException gives
			// rejection and I/O errors the same message.
			if( ! ftp.login( user, pass ) )
				throw new IOException( "ftp_login_failed" );
		} catch( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_login_failed", hostname, user ) + getErrorInfo() );
		}
		log.debug( AC + "server returned: " + ftp.getReplyString() );
		
		log.debug(AC + "login ok");
		
		//check ftp features
		try {
			// Features are detected on every login, and the timestamp methods rely on the flags
			// matching the current server.
			FTPDetectFeatures();
		} catch ( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_login_failed", hostname, user ) + getErrorInfo() );
		}
		
		try{
			
			if ( ftp_binary_mode ) {
				
				log.debug(AC + "file binary mode");
				
				// The type applies to this session only, so it is set again on every login. In
				// ASCII mode some servers refuse SIZE, which makes execFTPFileExists report false
				// and execFTPFileSize fail.
				ftp.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
			} else {
				
				log.debug(AC + "file ascii mode");
				
				ftp.setFileType(org.apache.commons.net.ftp.FTP.ASCII_FILE_TYPE);
			}
		} catch( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR, 
				Resources.get(RES_PREFIX + ( ftp_binary_mode ? "ftp_failed_binary" : "ftp_failed_ascii" ), hostname ) + getErrorInfo() );
		}
	}
	
	/**
	 * Logout using the FTPClient object.
	 * 
	 * @throws SchedException
	 */
	private void FTPLogout() throws SchedException {
		String AC = "FTPLogout(): ";
		try {
			ftp.logout();
			log.debug(AC + "logout ok");
		} catch (IOException ex) {
			log.error(AC + "logout error - " + ex);
		}
	}
	
	/**
	 * Set the current working directory for the retrieval or storage of a file.
	 *
	 * @param folderName
	 * @throws IOException
	 */
	public void FTPsetWorkingDirectory(String folderName) throws IOException {
		String AC = "FTPsetWorkingDirectory(): ";
		log.debug(AC + "CD " + folderName);
		
		if (!ftp.changeWorkingDirectory(folderName))
			throw new IOException("Remote CD Exception: " + ftp.getReplyString());
	}
	
	/**
	 * CD UP to the parent folder.
	 * 
	 * @throws IOException
	 */
	public void FTPchangeToParentDirectory() throws IOException {
		String AC = "FTPchangeToParentDirectory(): ";
		log.debug(AC + "CD " + ddot );
		
		ftp.changeToParentDirectory();
	}
	
	
	/**
	 * Set the last modified timestamp of a LOCAL file, using the timestamp of a FTP file.
	 * 
	 * Note the use of the FTP command MDTM.
	 * 
	 * @param localFile
	 * @param ftpName
	 * @throws SchedException
	 */
	private void setLocalTimestamp( String localFile, String ftpName ) throws SchedException {
		/**
		 * Preserve file timestamps
		 */
		if( ftp_preserve_file_times ) {
			try {
				File file = new File( localFile );
				// canWrite is also false for a missing file, so a missing download target fails
				// here.
				if( ! file.canWrite() ) 
					throw new IOException();
				Calendar cal = new GregorianCalendar();
				
				cal.setTimeInMillis( FTPgetTimestamp( ftpName ) );
				
				file.setLastModified( cal.getTimeInMillis() );
			} catch( IOException ex ) {
				throw new SchedException( SchedException.FTP_ERROR,
					Resources.get( RES_PREFIX + "ftp_local_timestamp_failed", localFile ) );
			}
		}
	}
	
	/**
	 * Get the FTP timestamp of a given FTP/Remote file. The MDTM Command is used to acquire this information.
	 * 
	 * @return timestamp in millis.
	 * @param ftpName
	 * @throws SchedException
	 */
	private long FTPgetTimestamp( String ftpName ) throws SchedException {
		try {
			Calendar cal = new GregorianCalendar();
			String command = "MDTM " + ftpName;
			ftp.sendCommand( command );
			
			if( ! FTPReply.isPositiveCompletion( ftp.getReplyCode() ) )
				throw new IOException();
				
			// The reply is expected as "<code> <time>", so the second whitespace-separated token
			// is parsed. A reply without a separator is treated as a failure.
			String[] data = ftp.getReplyString().split( "\\s" );
			if( data.length < 2 ) 
				throw new IOException();
			String cnvTime = data[ 1 ];
			try {
				cal.setTime( defaultFormatter.parse( cnvTime ) );
			} catch ( ParseException ex ) { 
				throw new SchedException( SchedException.FTP_ERROR,
					Resources.get( RES_PREFIX + "ftp_failed_to_parse_mdtm_output", cnvTime, ftpName ) ); 
			}
			
			// Server times are shifted by ftp_time_offset seconds. Reading subtracts it and
			// FTPsetTimestamp adds it, so a time that is read and then written back is unchanged.
			// With offset 3600, a server time of 13:00:00 becomes 12:00:00 locally.
			cal.add( Calendar.SECOND, - ftp_time_offset );
			return cal.getTimeInMillis();
		} catch( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR, 
				Resources.get( RES_PREFIX + "ftp_get_time_stamp_failed", ftpName ) + getErrorInfo() );
		}
	}
	
	/**
	 * Set the FTP/Remote timestamp of a given/specified file. SITE EXEC with the configured time command
	 * is used if one is set, the MDTM Command otherwise.
	 * Confirm that timestamps are enabled, and throw an exception if not supported.
	 * 
	 * @param ftpName FTP/Remote target file name.
	 * @param millis timestamp of the local file to be used as the timestamp to set on the remote file.
	 * @throws SchedException
	 * 
	 */
	private void FTPsetTimestamp( String ftpName, long millis ) throws SchedException {
		/**
		 * Preserve file timestamps
		 */
		if( ftp_preserve_file_times ) {
			Calendar cal = new GregorianCalendar();
			cal.setTimeInMillis( millis );
			// Inverse of the shift in FTPgetTimestamp. With offset 3600, a local 12:00:00 is sent
			// to the server as 13:00:00.
			cal.add( Calendar.SECOND, ftp_time_offset );
			Date time = cal.getTime();
			try {
				// A non-empty ftp_time_command selects SITE EXEC. Otherwise the two-argument MDTM
				// form is used.
				if( ftp_time_command != null && ! ftp_time_command.equals( "" ) ) {
					// The command is refused up front only when FEAT was answered and did not list
					// SITE EXEC. Without a FEAT answer the command is tried and its reply decides.
					if (ftp_feat && ! ftp_site_exec )
						throw new SchedException( SchedException.FTP_ERROR,
							Resources.get(RES_PREFIX + "ftp_site_exec_not_supported"));
					// Every [TIME] and [FILE] in ftp_time_command is replaced. The file name goes
					// through quoteReplacement because replaceAll treats '$' and '\' in a
					// replacement as group references and escapes. The formatted time is inserted
					// as is.
					String command = "EXEC " + ftp_time_command.replaceAll( "\\[TIME\\]", formatter.format( time ) ).replaceAll("\\[FILE\\]", Matcher.quoteReplacement( ftpName ));
					try {
						ftp.site(command);
						// A 5xx reply is reported as "not supported" rather than as a generic
						// command failure.
						if (FTPReply.isNegativePermanent(ftp.getReplyCode())) {
							throw new SchedException( SchedException.FTP_ERROR,
								Resources.get(RES_PREFIX + "ftp_site_exec_not_supported"));
						}
						
						
						if( ! FTPReply.isPositiveCompletion( ftp.getReplyCode() ) )
							throw new IOException();
							
						
					} catch( IOException e ) {
						throw new SchedException( SchedException.FTP_ERROR,
							Resources.get( RES_PREFIX + "ftp_failed_site_command", command, ftpServerName ) + getErrorInfo() );
					}
				} else {
					
					// The command is refused up front only when FEAT was answered without the MDTM
					// set form.
					if( ftp_feat && ! ftp_mdtm_set_date )
						throw new SchedException( SchedException.FTP_ERROR,
							Resources.get( RES_PREFIX + "ftp_mdtm_set_date_not_supported" ) );
						
					String command = "MDTM " + defaultFormatter.format( time ) + " " + ftpName;
					ftp.sendCommand( command );
					int code = ftp.getReplyCode();
					if( ! FTPReply.isPositiveCompletion( code ) ) {
						// When FEAT advertised the MDTM set form, only 500 and 502 count as "not
						// supported"; any other failure becomes the generic timestamp error.
						// Without that listing, every failure is reported as "not supported".
						if( ftp_feat && ftp_mdtm_set_date ) {
							if( code == FTPReply.UNRECOGNIZED_COMMAND || code == FTPReply.COMMAND_NOT_IMPLEMENTED )
								throw new SchedException( SchedException.FTP_ERROR,
									Resources.get(RES_PREFIX + "ftp_mdtm_set_date_not_supported") );
							throw new IOException();		
						} else {
							throw new SchedException( SchedException.FTP_ERROR,
								Resources.get(RES_PREFIX + "ftp_mdtm_set_date_not_supported") );
						}
							
					}
						
				}
			} catch( SchedException schedEx ) {
				// SchedException is rethrown unchanged so the catch-all below does not replace its
				// specific message.
				throw schedEx;
			} catch( Exception e ) {
				throw new SchedException( SchedException.FTP_ERROR, 
					Resources.get(RES_PREFIX + "ftp_remote_timestamp_failed", ftpName ) + getErrorInfo() );
			}
		}
	}
	
	/**
	 * Set the FTP/Remote timestamp of a given/specified file.
	 * Confirm that timestamps are enabled, and throw an exception if not supported. Validate the existence
	 * of the local file, then use the local file's timestamp to set the remote file timestamp.
	 * 
	 * @param ftpName FTP/Remote target file name.
	 * @param localFile Local source file.
	 * @throws SchedException
	 * 
	 * @see com.allelia.jscheduler.common.util.FTPUtil#FTPsetTimestamp(String, long)
	 */
	private void FTPsetTimestamp( String ftpName, String localFile ) throws SchedException {
		if( ftp_preserve_file_times ) {
			File file = new File( localFile );
			// canRead is also false for a missing file.
			if( ! file.canRead() )
				throw new SchedException( SchedException.FTP_ERROR, 
					Resources.get(RES_PREFIX + "ftp_local_file_not_found", ftpName)  );
			long millis = file.lastModified(); 
			// File.lastModified returns 0 when the file is missing or unreadable, so 0 is treated
			// as an unknown time.
			if( millis == 0 ) {
				throw new SchedException( SchedException.FTP_ERROR, 
					Resources.get( RES_PREFIX + "ftp_remote_timestamp_failed", ftpName ) );
			}
			FTPsetTimestamp( ftpName, millis );
		}
	}

	private final static String FEAT_MDTM = "MDTM";
	private final static String FEAT_MDTM_SET_DATE = FEAT_MDTM + " YYYYMMDDHHMMSS";
	private final static String FEAT_SITE = "SITE";
	private final static String FEAT_SITE_EXEC = "EXEC";
	
	/**
	 * Detect the features supported by the server.
	 * <p>
	 * Sends the FTP command "FEAT" and analyzes the returned reply strings. The flags
	 * ftp_feat, ftp_mdtm_set_date and ftp_site_exec are set according to the features
	 * (MDTM YYYYMMDDHHMMSS, SITE EXEC) listed in the reply.
	 *  
	 * @throws IOException 	An error sending the command FEAT.
	 * 
	 */
	private void FTPDetectFeatures() throws IOException {
		
		String AC = "FTPDetectFeatures(): ";
		int pos = -1;

		// All feature flags are reset on each detection, so flags from an earlier server never
		// carry over to this login.
		ftp_mdtm_set_date = false;
		boolean ftp_mdtm = false;
		ftp_feat = false;
		boolean ftp_site = false;
		ftp_site_exec = false;
		ftp.sendCommand("FEAT");
		int code = ftp.getReplyCode();
		
		log.debug(AC + "sending FEAT, reply code: " + code );
		
		String[] reply = ftp.getReplyStrings(); 
		
		if (log.isDebugEnabled()) {
			
			StringBuffer repr = new StringBuffer();
			


			for (int i = 0; i < reply.length; i++) {
				
				if (i != 0 )
					repr.append("\n");
				
				repr.append(i);
				repr.append(":");
				repr.append(reply[i]);
			}
			log.debug(" reply sting: " + "\n" + repr.toString());
			
		}
		// 500 or 502 means FEAT itself is unknown. ftp_feat stays false, which makes the timestamp
		// code try commands instead of refusing them.
		if (code == FTPReply.UNRECOGNIZED_COMMAND || code == FTPReply.COMMAND_NOT_IMPLEMENTED) {
			/**
			 * ftp error-response
			 */
			log.debug("error-response");
			
			return;
		}
		if (reply.length == 0) 
			return;
		
		// Any other answer with at least one line marks FEAT as answered, even if no feature is
		// found later. From then on, features that were not listed are refused.
		ftp_feat = true;
		
		
		// In the multi-line form, the first line carries "211-" and the list ends at a line
		// containing "211" but not "211-". pos is the last such line; if there is none, no feature
		// is read.
		if (reply[0].indexOf("211-") != -1) {
					
			pos = -1;
			for (int i = 0; i < reply.length; i++) {
				
				if (reply[i].indexOf("211") != -1 && reply[i].indexOf("211-") == -1) {
					
					pos = i;
				}
			}
			if (pos != -1) {
				/*
				 * multi-line reply: "211-" feature lines up to the closing "211" line
				 */
				
				for (int i = 0; i <= pos; i++) {
					
					String rep = reply[ i ];
					
					
					// The longer "MDTM YYYYMMDDHHMMSS" must be tested first, since any line
					// containing it also contains "MDTM".
					if( rep.indexOf( FEAT_MDTM_SET_DATE ) != -1 ) {
						ftp_mdtm_set_date = true;
					} else if( rep.indexOf( FEAT_MDTM ) != -1 ) {
						ftp_mdtm = true;
					} else if( rep.indexOf( FEAT_SITE ) != -1 ) {
						
						ftp_site = true;
						
						// EXEC is looked for only on a line that already mentions SITE.
						if( rep.indexOf( FEAT_SITE_EXEC ) != -1 )
							ftp_site_exec = true;
					} 
				}
			}
		} else if (reply[0].indexOf("211") != -1) {
			/*
			 * positive-preliminary 211 no-features
			 */
			
			log.debug("no-features");
		}
		log.debug(AC + "mdtm: " + ftp_mdtm);
		log.debug(AC + "mdtm_set_date: " + ftp_mdtm_set_date);
				
		log.debug(AC + "site: " + ftp_site);
		log.debug(AC + "site_exec: " + ftp_site_exec);
		
	}
	/**
	 * Execute FTP File Routine.
 	 *
	 * @param hostname FTP server name or IP address.
	 * @param user FTP account user.
	 * @param pass FTP account password.
	 * @param fromFiles Files to transfer from. Specified using file delimiter specified by parameter ftp_filedelim.
	 * @param toFiles Files or paths to transfer to. Specified using file delimiter specified by parameter ftp_filedelim.
	 * @param mode FTP Mode: 0 append, 1 put, 2 get, 3 rename, 4 resume, 5 delete.
	 * 
	 * @throws SchedException
	 * 
	 * @see org.apache.commons.net.ftp.FTPClient
	 * @see org.apache.commons.net.ftp.FTPFile
	 * @see org.apache.commons.net.ftp.FTPReply
	 */
	@Override
	public void execFTPFileRoutine(String hostname, String user, String pass, String fromFiles, String toFiles, int mode) throws SchedException {
		String AC = "execFTPFileRoutine(): ";
		log.debug(AC + "mode=" + mode + " server=" + hostname + " user=" + user + " sourceFileName=" + fromFiles + " targetFileList=" + toFiles );
		try {
			FTPLogin(hostname, user, pass);
			
			// Mode 3 takes fromFiles and toFiles as single names without splitting. Mode 5 deletes
			// each path in fromFiles. Modes outside 0 to 5 only log in and out.
			if (mode == FTP_RENAME) {
				execFTPRenameFile( fromFiles, toFiles );
			}
			if (mode == FTP_DELETE) {
				for( String file : (List<String>) splitFtpPaths( fromFiles ) )
					execFTPDeleteFile( file );
			}
			if (mode == FTP_PUT || mode == FTP_GET || mode == FTP_APPEND || mode == FTP_RESUME )  {
				List<String> sourceFiles = splitFtpPaths( fromFiles );
				List<String> targetFiles = splitFtpPaths( toFiles );
				// Sources and targets pair up by position: the first source goes to the first
				// target, and so on. Differing counts fail before any transfer starts.
				if( sourceFiles.size() != targetFiles.size() ) {
					throw new SchedException( SchedException.FTP_ERROR, Resources.get(RES_PREFIX + "ftp_multiplesource_error") );
				}
				for( int i = 0; i < sourceFiles.size(); i ++ ) {
					String fromFile = sourceFiles.get( i );
					String toFile = targetFiles.get( i );
					// For modes 2 and 4 the source is the remote name and the target the local
					// path. For modes 0 and 1 it is the reverse.
					switch( mode ) {
						case FTP_APPEND: 
							execFTPAppendFile( fromFile, toFile );break;
						case FTP_PUT: 
							execFTPPutFile( fromFile, toFile ); break;
						case FTP_GET: 
							execFTPGetFile( fromFile, toFile ); break;
						case FTP_RESUME: 
							execFTPResumeFile( fromFile, toFile ); break;
					}
						
				}
			} 
			// Logout is reached only on success. The finally block disconnects in every case, so a
			// failed step still drops the connection.
			FTPLogout();
		} finally {
			
			FTPdisconnect();
		
			
		}
	}
	
	/**
	 * Append a file to the FTP server.
	 * 
	 * @param localFile Local file.
	 * @param ftpFile Remote file.
	 * 
	 * @throws SchedException
	 * 
	 * @see #execFTPPutFile(String, String)
	 * @see #execFTPResumeFile(String, String)
	 */
	private void execFTPAppendFile(String localFile, String ftpFile)  throws SchedException {
		try {
			FileInputStream input = new FileInputStream(localFile);
			try {
			if (!ftp.appendFile(ftpFile, input)) {
				
				log.debug(ftp.getReplyString());
				
				throw new IOException("failed");
			}
			} finally {
				input.close();
			}
			
			// The time is copied only after the data is stored. A timestamp failure is thrown as
			// its own SchedException even though the file is already on the server.
			FTPsetTimestamp( ftpFile, localFile );
		} catch (java.io.FileNotFoundException ex) {
			throw new SchedException( SchedException.FTP_ERROR, 
				Resources.get(RES_PREFIX + "ftp_local_file_not_found", localFile) );
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_append_file_failed", localFile, ftpFile, ftpServerName ) + getErrorInfo() );
		}
		
	}
	
	/**
	 * Put/Write/send a file to the FTP server.
	 * 
	 * @param localFile Local file.
	 * @param ftpFile Remote file.
	 * 
	 * @throws SchedException
	 * 
	 * @see #execFTPAppendFile(String, String)
	 * @see #execFTPResumeFile(String, String)
	 */
	private void execFTPPutFile(String localFile, String ftpFile) throws SchedException {
		try {
			
			FileInputStream input = new FileInputStream(localFile);
			try {
			if (!ftp.storeFile( ftpFile, input)) {
				
				log.debug(ftp.getReplyString());
				throw new IOException("failed");
			}
			} finally {
				input.close();
			}
			
			FTPsetTimestamp( ftpFile, localFile );
			
		} catch (java.io.FileNotFoundException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_local_file_not_found", localFile) );
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_put_file_failed", localFile, ftpFile, ftpServerName) + getErrorInfo() );
		}
	}
	
	/**
	 * Get/Read a file from the FTP server.
	 * 
	 * @param ftpFile Remote file.
	 * @param localFile Local file.
	 * 
	 * @throws SchedException
	 */
	private void execFTPGetFile(String ftpFile, String localFile) throws SchedException {
		try {
			FileOutputStream output = new FileOutputStream(localFile);
			try {
			if (!ftp.retrieveFile(ftpFile, output)) {
				
				log.debug(ftp.getReplyString());
				
				throw new IOException("failed");
			}
			} finally {
				output.close();
			}
			setLocalTimestamp( localFile, ftpFile );
		} catch (java.io.FileNotFoundException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_local_file_create_error", localFile) );
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_get_file_failed", ftpFile) + getErrorInfo() );
		}
	}
	
	/**
	 * Resume a download (read) of a FTP/Remote file from where it left off, supported via the REST command.
	 * 
	 * It is not a resuming of a upload operation. To perform that, see the method #execFTPAppendFile(String, String) of this class.
	 * 
	 * @param ftpFile Remote file.
	 * @param localFile Local file.
	 * 
	 * @throws SchedException
	 * 
	 * @see com.allelia.jscheduler.common.util.FTPUtil#execFTPAppendFile(String, String)
	 * @see #execFTPGetFile(String, String)
	 * @see #execFTPPutFile(String, String)
	 */
	private void execFTPResumeFile(String ftpFile, String localFile) throws SchedException {
		try {
			//check that remote file exists
			if (!execFTPFileExists(ftpFile)) {
				
				throw new SchedException( SchedException.FTP_ERROR,
					Resources.get(RES_PREFIX + "ftp_remote_file_not_found", ftpFile) + getErrorInfo() );
			}
			
			//check local file to to determine resume point
			File file = new File(localFile);
			if (file.exists() && file.length() > 0) {

				// The resume point equals the local file length, and the output is opened in
				// append mode so new bytes follow the existing ones. For example, a 4096-byte
				// local file sends REST 4096 and the server continues from byte 4096. A missing or
				// empty local file gets a full download.
				ftp.rest(Long.toString(file.length()));
			}
			
			FileOutputStream output = new FileOutputStream(localFile, true);
			try {
			if (!ftp.retrieveFile(ftpFile, output)) {
				
				log.debug(ftp.getReplyString());
				
				throw new IOException("failed");
			}
			} finally {
				output.close();
			}
			setLocalTimestamp( localFile, ftpFile );
		} catch (java.io.FileNotFoundException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_local_append_error", localFile ) );
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_resume_file_failed", ftpFile, localFile, ftpServerName ) + getErrorInfo() );
		}
	}
	
	/**
	 * Rename a file on the FTP/Remote server.
	 * 
	 * @param origName Original Remote file name.
	 * @param newName Renamed Remote file name.
	 * 
	 * @throws SchedException
	 */
	private void execFTPRenameFile( String origName, String newName) throws SchedException{
		try {
			if (!ftp.rename(origName, newName)) {
				
				log.debug(ftp.getReplyString());
				
				throw new IOException("failed");
			}
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_rename_file_failed", origName, newName, ftpServerName ) + getErrorInfo() );
		}
	}
	
	/**
	 * Delete a file on the FTP/Remote server.
	 * 
	 * @param ftpName FTP/Remote file name.
	 * 
	 * @throws SchedException
	 */
	private void execFTPDeleteFile( String ftpName ) throws SchedException {
		try {
			if (!ftp.deleteFile( ftpName )) {
				
				log.debug(ftp.getReplyString());
				

				throw new IOException("failed");
			}
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_delete_file_failed", ftpName, ftpServerName) + getErrorInfo() );
		}
	}
	

	/**
	 * Get the size of the a file on the FTP/Remote using the FTP command SIZE.  Handle the
	 * exceptions thrown by the SIZE failure Here's one:
	 * <pre>
	 * ftp> size zipmast.tar.gz
	 * 500 SIZE not allowed on ASCII mode
	 * ftp> type binary
	 * 200 Type set to I
	 * ftp> size zipmast.tar.gz
	 * 213 14698653
	 * ftp> size
	 * </pre>
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param ftpName FTP/Remote file name.
	 * @return size of the file by ftpName.
	 * @throws SchedException
	 */
	@Override
	public long execFTPFileSize(String server, String user, String password, String ftpName) throws SchedException {
		String AC = "execFTPFileSize(): ";
		log.debug( AC + " server=" + server + " user=" + user + " sourceFileName=" + ftpName );
		
		try {
		
			FTPLogin(server, user, password);
			long size = execFTPFileSize(ftpName);
			FTPLogout();
			return size;
		} finally {
			FTPdisconnect();
			
		}
	}
	
	/**
	 * Get the FTP file size for the current location. The site is connected to using (thru) the FTP command SIZE with the file
	 * specified by name as its input.
	 *
	 * @param ftpName FTP/Remote file name to get size.
	 * @return size of the file by ftpName as a long.
	 * @throws SchedException
	 */
	private long execFTPFileSize(String ftpName) throws SchedException {
		
		try {
			ftp.sendCommand("SIZE " + ftpName);
			
			if( ! FTPReply.isPositiveCompletion( ftp.getReplyCode() ) )
				throw new IOException();
				
			// The whole reply must match ftpNumberReplyPattern, and group 1 is parsed. A value
			// beyond the long range raises NumberFormatException and produces the same error as a
			// malformed reply.
			Matcher m = ftpNumberReplyPattern.matcher( ftp.getReplyString() );
			
			if( ! m.matches() || m.groupCount() < 1 || m.group(1) == null ) 
				throw new IOException();
			String group = m.group( 1 );
			return Long.parseLong( group );
		} catch( java.lang.NumberFormatException ex ) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_file_size_failed", ftpName, ftpServerName) + getErrorInfo() );
		} catch (java.io.IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_file_size_failed", ftpName, ftpServerName) + getErrorInfo() );
		}
	}
	
	/**
	 * Check whether a FTP/Remote file exists or not. We log to the specified FTP server
	 * and then use the the FTP SIZE command to test if the file exists.
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param ftpName FTP/Remote file name.
	 * @return Whether the file by ftpName exists or not.
	 * @throws SchedException
	 */
	@Override
	public boolean execFTPFileExists(String server, String user, String password, String ftpName) throws SchedException {
		String AC = "execFTPFileExists(): ";
		log.debug( AC + " server=" + server + " user=" + user + " sourceFileName=" + ftpName );
		
		try {
		
			FTPLogin(server, user, password);
			boolean yes = execFTPFileExists(ftpName);
			FTPLogout();
			return yes;
		} finally {
			FTPdisconnect();
			
		}
	}
	
	/**
	 * Check whether a FTP/Remote file exists or not. We are already logged in to 
	 * the FTP server. We use the the FTP SIZE command to test if the file exists:
	 * a positive completion reply means the file exists.
	 *
	 * @param ftpName
	 * @return Whether the file by ftpName exists or not.
	 * @throws SchedException
	 * 
	 * @see #execFTPFileExists(String, String, String, String)
	 */
	private boolean execFTPFileExists(String ftpName) throws SchedException {
		
		try {
			// sendCommand returns the reply code. Any 2xx reply means the file exists; anything
			// else means missing, not an error.
			return FTPReply.isPositiveCompletion( ftp.sendCommand( "SIZE " + ftpName ) );
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_file_exists_failed", ftpName, ftpServerName) + getErrorInfo() );
		} 
	}
	
	
	/**
	 * Get the last updated timestamp of a FTP/Remote file.
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param ftpName FTP/Remote file name.
	 * @return Last updated timestamp of the file by ftpName.
	 * @throws SchedException
	 */
	@Override
	public Calendar execFTPFileDateTime(String server, String user, String password, String ftpName) throws SchedException {
		String AC = "execFTPFileDateTime(): ";
		log.debug( AC + " server=" + server + " user=" + user + " sourceFileName=" + ftpName );
		
		try {
		
			FTPLogin(server, user, password);
			Calendar datetime = execFTPFileDateTime(ftpName);
			FTPLogout();
			return datetime;
		} finally {
			FTPdisconnect();
			
		}
		
	}
	
	/**
	 * Get the last updated timestamp of a FTP/Remote file.
	 *
	 * @param ftpName FTP/Remote file name.
	 * @return Last updated timestamp of the file by ftpName
	 * @throws SchedException
	 */
	private Calendar execFTPFileDateTime(String ftpName) throws SchedException {
		
		Calendar datetime = new GregorianCalendar();
		datetime.setTimeInMillis( FTPgetTimestamp( ftpName ) );
		return datetime;
	}
	
	/**
	 * Get directory listing of FTP/Remote files at current location.
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param fileMask Mask that identifies the FTP files to return.
	 * @return Names of the files (not directories) in the listing, concatenated.
	 * @throws SchedException
	 * 
	 * @see #execFTPDir(String)
	 */
	@Override
	public String execFTPDir(String server, String user, String password, String fileMask) throws SchedException {
		String AC = "execFTPDir(): ";
		log.debug( AC + " server=" + server + " user=" + user + " fileMask=" + fileMask);
		
		try {
			String ftpFiles = "";

			FTPLogin(server, user, password);
			ftpFiles = execFTPDir(fileMask);
			FTPLogout();
			return ftpFiles;
		} finally {
			FTPdisconnect();
			
		}
	}
	
	/**
	 * Get directory listing of FTP/Remote files at current location. Validate
	 * that the listing is a file and not a directory, and concatenate the
	 * results based on the delimiter specified in initialization of this object.
	 *
	 * @param ftpDir
	 * @return Names of the files in the listing, concatenated.
	 * @throws SchedException
	 * 
	 * @see #execFTPDir(String, String, String, String)
	 */
	private String execFTPDir(String ftpDir) throws SchedException {
		try {
			// The argument is passed to LIST as a mask. Only non-directory names are returned,
			// joined with the configured delimiter.
			org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles(ftpDir);
			List<String> nl = new ArrayList<String>();
			for( org.apache.commons.net.ftp.FTPFile file : files ) {
				
				if( file != null && ! file.isDirectory() ) {
					nl.add( file.getName() );
						
				}
			}
			return concatFtpPaths( nl );
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_dir_failed", ftpDir, ftpServerName ) + getErrorInfo() );
		}
	}
	
	/**
	 * Create a directory at FTP/Remote current location. Confirm the operation is successful.
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param ftpDir Directory to create.
	 * @throws SchedException
	 */
	@Override
	public void execFTPDirCreate(String server, String user, String password, String ftpDir) throws SchedException {
		String AC = "execFTPDirCreate(): ";
		log.debug( AC + " server=" + server + " user=" + user + " dir=" + ftpDir );
		
		try {
		
			FTPLogin(server, user, password);
			execFTPDirCreate(ftpDir);
			FTPLogout();
		} finally {
			FTPdisconnect();
			
		}
		
	}
	
	/**
	 * Create a directory at FTP/Remote current location. Confirm the operation is successful.
	 * 
	 * Throws an IOException based on method makeDirectory if fails.
	 *
	 * @param ftpDir Directory to create.
	 * @throws SchedException
	 */
	private void execFTPDirCreate(String ftpDir) throws SchedException {
		try {
			if (!ftp.makeDirectory(ftpDir))
				throw new IOException("makeDirectory failed");
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_dir_create_failed", ftpDir, ftpServerName ) + getErrorInfo() );
		}
	}
	
	/**
	 * Remove everything from directory path regardless of whether files or directories.
	 * The process gets a file listing and traverses each entry (which could be a directory)
	 * removing each until traversing completely down the tree.
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param ftpDir Directory path by ftpDir to be purged of all files and references at FTP/Remote server immediately.
	 * @throws SchedException
	 */
	@Override
	public void execFTPDirDelete(String server, String user, String password, String ftpDir) throws SchedException {
		
		String AC = "execFTPDirDelete(): ";
		log.debug( AC + " server=" + server + " user=" + user + " dir=" + ftpDir );
		try {
			FTPLogin(server, user, password);
			// The directory is cleared from inside, then removed from its parent using the full
			// path reported by the server.
			FTPsetWorkingDirectory(ftpDir);
			String fullDir = ftp.printWorkingDirectory();
			
			boolean ok = FTPClearCurrentDir();
			if( ok ) { 
				
				log.debug(AC + "success");
				
				log.debug(AC + "CDUP & remove " + ftpDir);
				//try to execute CDUP & rmdir
				FTPchangeToParentDirectory();
				if (!ftp.removeDirectory(fullDir != null ? fullDir : ftpDir))
					throw new IOException();
			} else {
				
				log.debug("failed");
			}
				
			// Logout comes before the failure is thrown so the session ends normally. The catch
			// below turns the failure into a SchedException.
			FTPLogout();
			if (!ok)
				throw new IOException();
		} catch( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_dir_delete_failed", ftpDir, ftpServerName ) + getErrorInfo() );
			
		} finally {
			FTPdisconnect();
			
		}
		
	}
	
	/**
	 * Remove everything in the current working directory regardless of whether
	 * files or directories (recursive). The process gets a file listing and
	 * traverses each entry (which could be a directory) removing each until
	 * traversing completely down the tree.
	 * 
	 * @return TRUE if all removal requests from the FTP server are successful for all entries, or FALSE otherwise.
	 * @throws IOException
	 * 
	 * @see AbstractFTPUtil#dot
	 * @see AbstractFTPUtil#ddot
	 * 
	 */
	private boolean FTPClearCurrentDir() throws IOException
	{
		String AC = "FTPClearCurrentDir(): ";
		org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles();
		// Used only in log messages.
		String ftpDir = ftp.printWorkingDirectory();
		
		for( org.apache.commons.net.ftp.FTPFile file : files ) {
			// Dot entries are skipped so the recursion never enters the current or the parent
			// directory.
			if( file == null || file.getName().equals( dot ) || file.getName().equals( ddot ) ) {
				
			} else {
				if (file.isDirectory()) {
					//try to change directory
					
					boolean ok = true;
					// Each subdirectory is entered, emptied, left and then removed, in that order,
					// since RMD succeeds only on an empty directory. The first failing step
					// returns false and no further entries are deleted.
					if (!ftp.changeWorkingDirectory(file.getName()))
						ok = false;
					else if (!FTPClearCurrentDir())
						ok = false;
					else if (!ftp.changeToParentDirectory())
						ok = false;
					else if (!ftp.removeDirectory(file.getName()))
						ok = false;
					if (ok)
						
						log.debug(AC + "deleted directory: " + file.getName() + " from " + ftpDir);
						
					else
						
						return false;
				} else {
					//try to delete
					if (!ftp.deleteFile(file.getName()))
						return false;
					
					log.debug(AC + "deleted file: " + file.getName() + " from " + ftpDir);
					
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Execute a raw FTP command at the FTP/Remote server.
	 *
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param ftpCommand FTP/Remote Command to execute.
	 * @throws SchedException
	 */
	@Override
	public void execFTPCommand(String server, String user, String password, String ftpCommand) throws SchedException {
		String AC = "execFTPCommand(): ";
		log.debug( AC + " server=" + server + " user=" + user + " dir=" + ftpCommand );
		
		try {
		
			FTPLogin(server, user, password);
			execFTPCommand(ftpCommand);
			FTPLogout();
		} finally {
			FTPdisconnect();
			
		}
	}
	
	/**
	 * Execute a raw FTP command at the FTP/Remote server and log the reply.
	 *
	 * @param ftpCommand FTP/Remote Command to execute.
	 * @throws SchedException
	 */
	private void execFTPCommand(String ftpCommand) throws SchedException {
		String AC = "execFTPCommand(): ";
		try {
			ftp.sendCommand(ftpCommand);
			
			log.debug(AC + "command=" + ftpCommand + " returned: " + ftp.getReplyString());
			
		} catch (IOException ex) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_command_failed", ftpCommand, ftpServerName ) + getErrorInfo() );
		}
	}
	
	/**
	 * Identify the files that exist in a given local directory. Subdirectories are left out.
	 * 
	 * @param dir Directory to identify files for.
	 * @return the files in the directory.
	 * @throws SchedException
	 */
	private File[] listFilesInDir(File dir) throws SchedException {
		
		
		
		// check if current location is directory, i.e. can use list of filenames..
		
		if (!dir.isDirectory()) 
			
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_local_dir_not_found", dir) ); 
		
		// listFiles returns null on an I/O error, which is reported the same way as a missing
		// directory.
		File[] files = dir.listFiles();
		if( files == null ) 
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_local_dir_not_found", dir) );
		
		ArrayList<File> acceptedFiles = new ArrayList<File>();
		
		for( File f : files ) 
			if( f.isFile() )
				acceptedFiles.add( f );
				
		File[] res = new File[ acceptedFiles.size() ];
		for( int i = 0; i<res.length; i++ )
			res[ i ] = acceptedFiles.get( i );
		return res;
	}
	
	/**
	 * Identify the files in the FTP/Remote current working directory, leaving out
	 * symbolic links and the dot entries, and including directories if requested.
	 * 
	 * @param handleDir Whether to include directories.
	 * @return the accepted entries.
	 * @throws IOException Any FTP error invoking function FTPClient.listFiles().
	 * 
	 * @see AbstractFTPUtil#dot
	 * @see AbstractFTPUtil#ddot
	 */
	private org.apache.commons.net.ftp.FTPFile[] FTPListWorkDir( boolean handleDir ) throws IOException {
		
		
		
		
		org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles();
			
		ArrayList<org.apache.commons.net.ftp.FTPFile> acceptedFiles = new ArrayList<org.apache.commons.net.ftp.FTPFile>( files.length );
		
		for( org.apache.commons.net.ftp.FTPFile f : files ) {
			// Symbolic links never count as files, and directories are kept only when handleDir is
			// set. Entries with null names and dot entries are dropped.
			if( f == null || f.getName() == null || f.getName().equals( dot ) || f.getName().equals( ddot ) ) {
			} else if( ( f.isFile() && ! f.isSymbolicLink() ) || (  handleDir && f.isDirectory() ) )
				acceptedFiles.add( f );
					
		}
		org.apache.commons.net.ftp.FTPFile[] res = new org.apache.commons.net.ftp.FTPFile[ acceptedFiles.size() ];
		for( int i = 0; i < res.length; i ++ ) 
			res[ i ] = acceptedFiles.get( i );
		return res;
	}
	
	/**
	 * Identify the files in a given FTP/Remote directory, leaving out directories
	 * and the dot entries.
	 * 
	 * @param ftpDir FTP/Remote directory.
	 * @return the files in the directory.
	 * @throws SchedException
	 * 
	 * @see AbstractFTPUtil#dot
	 * @see AbstractFTPUtil#ddot
	 */
	private org.apache.commons.net.ftp.FTPFile[] FTPListFilesInDir( String ftpDir ) 
		throws SchedException
	{
		
		try {
			org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles( ftpDir );
			
			ArrayList<org.apache.commons.net.ftp.FTPFile> acceptedFiles = new ArrayList<org.apache.commons.net.ftp.FTPFile>();
			
			for( org.apache.commons.net.ftp.FTPFile f : files ) {
				
				// Only plain files are kept; directories, null names and dot entries are dropped.
				if( f == null || ! f.isFile() || f.getName() == null || f.getName().equals( dot ) || f.getName().equals( ddot ) ) {
				} else
					acceptedFiles.add( f );
					
			}
			org.apache.commons.net.ftp.FTPFile[] res = new org.apache.commons.net.ftp.FTPFile[ acceptedFiles.size() ];
			for( int i = 0; i < res.length; i ++ )
				res[ i ] = acceptedFiles.get( i );
			return res;
		} catch( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_remote_dir_not_found", ftpDir) );
		}
	}
	
	/**
	 * Compare a local directory with a FTP/Remote directory. Files missing on the other side,
	 * or (unless nameOnly is set) whose timestamps differ by 1000ms or more, are reported.
	 * 
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param localDir Local directory.
	 * @param ftpDir FTP/Remote directory.
	 * @param nameOnly Whether to compare names only, ignoring timestamps.
	 * @param localNotInFtp Receives the concatenated list of local files not matched on the FTP server.
	 * @param ftpNotInLocal Receives the concatenated list of FTP files not matched locally.
	 * @throws SchedException
	 */
	@Override
	public void execFTPCompareDir(String server, String user, String password, String localDir, String ftpDir, boolean nameOnly, StringBuffer localNotInFtp, StringBuffer ftpNotInLocal) throws SchedException {
		
		String AC = "execFTPCompareDir(): ";
		
		log.debug( AC + " server=" + server + " user=" + user + " localDir=" + localDir + " remoteDir=" + ftpDir + " useNameComparisonOnly=" + nameOnly );
		try {
			FTPLogin(server, user, password);
			
			/**
			 * list local and ftp files
			 */
			File[] localFiles = listFilesInDir( new File( localDir ) );
			org.apache.commons.net.ftp.FTPFile[] ftpFiles = FTPListFilesInDir( ftpDir );
			
			// The working directory is changed after listing because FTPgetTimestamp sends bare
			// names, which are resolved against it.
			if (!ftp.changeWorkingDirectory(ftpDir))
				throw new SchedException( SchedException.FTP_ERROR,
					Resources.get(RES_PREFIX + "ftp_remote_dir_not_found", ftpDir) + getErrorInfo());
			
			/**
			 * check if local in ftp
			 */
			long fileStamp = 0, ftpStamp = 0;
			
			ArrayList<String> localFilesNotInFtp = new ArrayList<String>();
			
			log.debug( AC + "search ftp files mathching local" );
			
			for( File file : localFiles ) {
				
				String fileName = file.getName();
				
				fileStamp = file.lastModified();
				
				boolean founded = false;
				for( org.apache.commons.net.ftp.FTPFile ftpFile : ftpFiles ) {
					String ftpName = ftpFile.getName();
					
					if (!ftpFile.isDirectory() && fileName.equals(ftpName)) {
						ftpStamp = FTPgetTimestamp( ftpName );
						founded = true;
						break;
					}
				}
				if (log.isDebugEnabled() && ! founded )
					log.debug( AC + "no ftp files matches localfile <" + fileName + ">");
				
				
				// ftpStamp is read only for the matched remote file, so here it holds that file's
				// server time. When nothing matched, the difference is never read, because the
				// file is reported anyway.
				long stopStamp = fileStamp-ftpStamp;

				
				
				if (stopStamp < 0)
					
					stopStamp = -stopStamp;
				
				// A file counts as changed only when the two times differ by 1000 ms or more in
				// either direction. For example, local 10999 ms against remote 10000 ms is 999 ms
				// and passes as equal. With nameOnly set, only presence is compared.
				if ( (!founded) ||
						
						(!nameOnly && stopStamp >= 1000))
				{
					if( log.isDebugEnabled() && founded )
						log.debug( AC + fileName + " time differs from ftp "
							+ " ftpStamp=" + ftpStamp
							+ " " + new Date( ftpStamp )
							+ " fileStamp=" + fileStamp
							+ " " + new Date( fileStamp )
						);
					localFilesNotInFtp.add( fileName );
				}
			}
			

			/**
			 * check if ftp in local
			 */
			
			ArrayList<String> ftpFilesNotInLocal = new ArrayList<String>();
			
			log.debug( AC + "search local files mathching ftp" );
			
			for( org.apache.commons.net.ftp.FTPFile ftpFile : ftpFiles ) {
				
				String ftpName = ftpFile.getName();
				
				ftpStamp = ftpFile.isDirectory() ? 0 : FTPgetTimestamp( ftpName );
				
				boolean founded = false;
				for( File file : localFiles ) {
					
					String fileName = file.getName();
					
					
					fileStamp = file.lastModified();
					
					
					if (!ftpFile.isDirectory() && fileName.equals(ftpName)) {
						founded = true;
						break;
					}
				}
				if( log.isDebugEnabled() && ! founded )
					log.debug( AC + "no local files matches ftp <" + ftpName + ">");

				// Same rule for the reverse pass. After the break, fileStamp is the time of the
				// matched local file.
				long stopStamp = fileStamp-ftpStamp;
				
				if (stopStamp < 0)
					
					stopStamp = -stopStamp;
				
				if ( (!founded) ||
						(!nameOnly && stopStamp >= 1000))
				{
					if( log.isDebugEnabled() && founded )
						log.debug( AC + ftpName + " time differs from local file "
							+ " ftpStamp=" + ftpStamp
							+ " " + new Date( ftpStamp )
							+ " fileStamp=" + fileStamp 
							+ " " + new Date( fileStamp )
						);
					ftpFilesNotInLocal.add( ftpName );
				}
					
			}
			
	
			
			// The caller's buffers are emptied first so they hold only this comparison's results.
			localNotInFtp.setLength( 0 );
			localNotInFtp.append(concatFtpPaths(localFilesNotInFtp));
			
			ftpNotInLocal.setLength( 0 );
			ftpNotInLocal.append(concatFtpPaths(ftpFilesNotInLocal));
			
			FTPLogout();
		} catch( IOException ex ) {
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_compare_ftp_dir_failed", localDir, ftpDir, ftpServerName ) + getErrorInfo() );
			
		} finally {
			FTPdisconnect();
			
		}
	}
	
	/**
	 * Creates a file array. Validate that current dir is directory, list
	 * directory, filter out the non files from the query.
	 *
	 * @param localDir Local directory.
	 * @param handleDir Whether to include directories.
	 * @return the accepted entries.
	 * @throws SchedException
	 */
	private File[] localFileList(String localDir, boolean handleDir) throws SchedException {
		// validate current dir
		File cd = new File(localDir);
		if (!cd.isDirectory())

			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_local_dir_not_found", localDir) );
		
		File[] files = cd.listFiles();
		
		//filter non file from list
		ArrayList<File> fl = new ArrayList<File>( files.length );
		for( File f : files ) {
			// Entries that vanished between listing and this check are skipped.
			if( ! f.exists() ) {
				
			} else if( f.isFile() || (  handleDir && f.isDirectory() ) )
				fl.add( f );
		}
		File[] res = new File[ fl.size() ];
		for( int i = 0; i < res.length; i ++ )
			res[ i ] = fl.get( i );
		return res;
	}
	
	/**
	 * Delete a file, or a directory and everything under it. The contents of a directory are
	 * deleted recursively before the directory itself.
	 * 
	 * @param file
	 * @return whether all deletions succeeded.
	 */
	private boolean localDeleteFileOrDir( File file ) {
		
		if( file.isDirectory() ) { 
			// Children are deleted before the directory, since delete() fails on a non-empty
			// directory. The first failure stops the walk and returns false.
			for( String subFileName : file.list() ) {
				File subFile = new File( file, subFileName );
				if( ! localDeleteFileOrDir( subFile ) ) 
					return false;
			}
		}
		return file.delete();
	}
	
	/**
	 * Check that a name from a remote listing denotes a single entry of the
	 * current local directory (no path separators, no dot entries).
	 * 
	 * @param name Name of the remote entry.
	 * @return whether the name can be used as a local child name.
	 */
	private boolean isLocalChildName( String name ) {
		// Names from the server are used to build local paths. The name must be non-empty, contain
		// no '/' or '\', not be a dot entry, and be kept unchanged by File as its own name. Under
		// these rules, new File(currLocalDir, name) always names a direct child.
		return name != null
			&& name.length() > 0
			&& ! name.equals( dot )
			&& ! name.equals( ddot )
			&& name.indexOf( '/' ) == -1
			&& name.indexOf( '\\' ) == -1
			&& name.equals( new File( name ).getName() );
	}
	
	/**
	 * Synchronize local filesystem with FTP/Remote filesystem (the remote side is the master).
	 * 
	 * FTP System commands used (excluded get commands):
	 * <ul>
	 * 	<li>FTPsetWorkingDirectory (CWD to Directory)</li>
	 *  <li>FTPchangeToParentDirectory (CDUP)</li>
	 * </ul>
	 *  
	 * @param localDir Local directory for sync.
	 * @param addNew Whether to add new files.
	 * @param deleteMissing Whether to delete missing files.
	 * @param updateOld Whether to update old files.
	 * @param subdirs Whether to traverse remote subdirectories.
	 * 
	 * @throws SchedException Any job errors and/or failures.
	 * @throws IOException Problems with the IO that are encountered synchronizing FTP/Remote filesystem with local filesystem.
	 * 
	 * @see #FTPsetWorkingDirectory(String)
	 * @see #FTPSyncLocalToRemote(String, boolean, boolean, boolean, boolean)
	 * @see #execFTPSyncDir(String, String, String, String, String, String, boolean, boolean, boolean, boolean)
	 */
	protected void FTPSyncRemoteToLocal( String localDir, boolean addNew, boolean deleteMissing, boolean updateOld, boolean subdirs )
		throws SchedException, IOException
	{
		
		// On entry, the remote working directory is the one matching localDir. MDTM and RETR use
		// bare names resolved against it.
		String curRemoteDir = ftp.printWorkingDirectory();
		
		File currLocalDir = new File( localDir );
		
		//create directory
		
		if ( ! currLocalDir.isDirectory() && ! currLocalDir.mkdirs() )
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_sync_local_dir_access_error", currLocalDir) );
		
		//get dir information
		
		File[] localFiles = localFileList( localDir, true );
		org.apache.commons.net.ftp.FTPFile[] remoteFiles = FTPListWorkDir( true );
		
		log.debug( "FTPSyncRemoteToLocal(): "
			+ " sync source " +  curRemoteDir
			+ " with " + currLocalDir
		);

		
		ArrayList<FileInfo> localFileInfos = new ArrayList<FileInfo>( localFiles.length ); 
		ArrayList<FileInfo> localSubdirs = new ArrayList<FileInfo>();
		for( File f : localFiles ) {
			if( f.isFile() ) localFileInfos.add( new FileInfo( f, f.lastModified() ) );
			else if( f.isDirectory() ) localSubdirs.add( new FileInfo( f, 0 ) );
			
		}
		ArrayList<FtpInfo> ftpFileInfos = new ArrayList<FtpInfo>( localFiles.length ); 
		ArrayList<FtpInfo> ftpSubdirs = new ArrayList<FtpInfo>();
		for( org.apache.commons.net.ftp.FTPFile f : remoteFiles ) {
			if( f.isDirectory() ) ftpSubdirs.add( new FtpInfo( f, 0 ) );
			else {
				// One MDTM is sent per remote file, before anything is changed.
				long stamp = FTPgetTimestamp( f.getName() );
				ftpFileInfos.add( new FtpInfo( f, stamp ) );
			}
		}
		
		if( deleteMissing )
			/**
			 * local files
			 */
			for( File localFile : localFiles ) {
				int pos = -1;
				for( int i = 0; i < remoteFiles.length; i ++ ) {
					org.apache.commons.net.ftp.FTPFile f = remoteFiles[ i ];
					// A match needs the same name and the same kind. A local file whose remote
					// counterpart is a directory, or the reverse, counts as missing and is
					// deleted.
					if( localFile.getName().equals( f.getName() ) && localFile.isDirectory() == f.isDirectory() ) {
						pos = i;
						break;
					}
				}
				if( pos == -1 ) {
					if( ! localDeleteFileOrDir(localFile) )
						throw new IOException();
					
					log.debug( "FTPSyncRemoteToLocal(): "
						+ "deleting " + localFile
						+ " from " + currLocalDir
						+ " [delete missing]"
					);
				}
			}
		if( addNew || updateOld ) {
			/**
			 * add new, update old
			 */
			for( FtpInfo ftpFile : ftpFileInfos ) {
				if( ! isLocalChildName( ftpFile.getFtpFile().getName() ) ) {
					log.debug( "FTPSyncRemoteToLocal(): skipping " + ftpFile.getFtpFile().getName() );
					continue;
				}
				int pos = -1;
				FileInfo localFile = null;
				for( int i = 0; i < localFileInfos.size(); i ++ ) {
					// localFile is the matched entry only when pos != -1. After an unmatched scan
					// it holds the last element and is not read.
					localFile = localFileInfos.get( i );
					if( ftpFile.getFtpFile().getName().equals( localFile.getFile().getName() ) ) {
						pos = i;
						break;
					}
				}
				if( pos == -1 ) {
					if( addNew ) {
						String name = ftpFile.getFtpFile().getName();
						String localName = new File( currLocalDir, name ).getAbsolutePath();
						
						execFTPGetFile(  name,localName );
							
						log.debug( "FTPSyncRemoteToLocal(): "
							+ "get " + name
							+ " from " + curRemoteDir
							+ " to " + localName
							+ " [add new]"
						);
					}
				} else {
					// The file is downloaded only when the remote copy is newer by more than one
					// second. A local file newer than the remote one is never overwritten here.
					// For example, remote 5000 ms against local 3500 ms gives 1500 and downloads;
					// a gap of exactly 1000 does not.
					if( updateOld && ftpFile.getTimestamp() - localFile.getTimestamp() > 1000 ) {
						String name = ftpFile.getFtpFile().getName();
						String localName = new File( currLocalDir, name ).getAbsolutePath();
						
						execFTPGetFile( name, localName );
							
						log.debug( "FTPSyncRemoteToLocal(): "
							+ "get " + name
							+ " from " + curRemoteDir
							+ " to " + localName
							+ " [update old] "
							+ "old local timestamp=" + new Date(localFile.getTimestamp())
							+ " ftp=" +new Date(ftpFile.getTimestamp())
						);
					}
				}
			}
		}
		
		if( subdirs ) {
			for( FtpInfo ftpSubDir : ftpSubdirs ) {
				if( ! isLocalChildName( ftpSubDir.getFtpFile().getName() ) ) {
					log.debug( "FTPSyncRemoteToLocal(): skipping " + ftpSubDir.getFtpFile().getName() );
					continue;
				}
				int pos = -1;
				for( int i = 0; i < localSubdirs.size(); i ++ ) {
					FileInfo localSubdir = localSubdirs.get( i );
					if( ftpSubDir.getFtpFile().getName().equals( localSubdir.getFile().getName() ) ) {
						pos = i;
						break;
					}
				}
				if( pos == -1 ) {
					//check if exists local file
					boolean lokalFileExists = false;
					for( FileInfo localFile : localFileInfos ) {
						if( localFile.getFile().getName().equals( ftpSubDir.getFtpFile().getName() ) ) {
							lokalFileExists = true;
							break;
						}
					}
					// A remote directory is mirrored only when no local file has its name, because
					// a directory cannot be created where that file is.
					if( addNew && ! lokalFileExists ) {
						
						String name = ftpSubDir.getFtpFile().getName();
						
						
						
						log.debug( "FTPSyncRemoteToLocal(): "
							+ "ftp CD to " + name
							+ " [add new]"
						);
						
						
						// Enter the remote subdirectory, recurse with the matching local path,
						// then go up again. This restores the caller's remote directory after a
						// normal return. The recursive call creates the local directory.
						FTPsetWorkingDirectory( name );
						
						FTPSyncRemoteToLocal( localDir + File.separator + name, addNew, deleteMissing, updateOld, subdirs );
						
						
						log.debug( "FTPSyncRemoteToLocal(): ftp CD UP" );
						
						
						FTPchangeToParentDirectory();
					}
				} else {
					// Directories present on both sides are visited only for updateOld or
					// deleteMissing; addNew alone does not descend into them.
					if( updateOld || deleteMissing ) {
						
						String name = ftpSubDir.getFtpFile().getName();
						
						
						log.debug( "FTPSyncRemoteToLocal(): "
							+ "ftp CD to " + name + " [update old]"
						);
						
						
						FTPsetWorkingDirectory( name );
						
						FTPSyncRemoteToLocal( localDir + File.separator + name, addNew, deleteMissing, updateOld, subdirs );
						
						
						log.debug( "FTPSyncRemoteToLocal(): ftp CD UP" );
						
						
						FTPchangeToParentDirectory();
					}
					
				}
			}
		}
	}
	
	/**
	 * Synchronize FTP/Remote filesystem with local filesystem (the local side is the master).
	 * 
	 * FTP System commands used:
	 * <ul>
	 * 	<li>storeFile</li>
	 * 	<li>deleteFile, removeDirectory</li>
	 * 	<li>makeDirectory</li>
	 * </ul>
	 *  
	 * @param localDir Local directory for sync.
	 * @param addNew Whether to add new files.
	 * @param deleteMissing Whether to delete missing files.
	 * @param updateOld Whether to update old files.
	 * @param subdirs Whether to traverse local subdirectories.
	 * 
	 * @throws SchedException Any job errors and/or failures.
	 * @throws IOException Problems with the IO that are encountered synchronizing local filesystem with FTP/Remote filesystem.
	 * 
	 * @see #FTPSyncRemoteToLocal(String, boolean, boolean, boolean, boolean)
	 * @see #execFTPSyncDir(String, String, String, String, String, String, boolean, boolean, boolean, boolean)
	 */
	protected void FTPSyncLocalToRemote( String localDir, boolean addNew, boolean deleteMissing, boolean updateOld, boolean subdirs ) throws SchedException, IOException {
		
		String curRemoteDir = ftp.printWorkingDirectory();
		
		File currLocalDir = new File( localDir );
		
		
		// Unlike the remote-to-local direction, a missing local directory is not created here; it
		// is an error.
		if( ! currLocalDir.isDirectory() )
			throw new SchedException( SchedException.FTP_ERROR,
				Resources.get(RES_PREFIX + "ftp_sync_local_dir_access_error", currLocalDir) );
		
		//get dir information
		
		File[] localFiles = localFileList( localDir, true );
		org.apache.commons.net.ftp.FTPFile[] remoteFiles = FTPListWorkDir( true );
		
		
		log.debug( "FTPSyncLocalToRemote(): "
			+ " sync source " +  currLocalDir
			+ " with " + curRemoteDir
			);
			
		
		ArrayList<FileInfo> localFileInfos = new ArrayList<FileInfo>( localFiles.length );
		ArrayList<FileInfo> localSubdirs = new ArrayList<FileInfo>();
		for( File f : localFiles ) {
			if( f.isFile() ) localFileInfos.add( new FileInfo( f, f.lastModified() ) );
			else if( f.isDirectory() ) localSubdirs.add( new FileInfo( f, 0 ) );
			
		}
		ArrayList<FtpInfo> ftpFileInfos = new ArrayList<FtpInfo>( localFiles.length );
		ArrayList<FtpInfo> ftpSubdirs = new ArrayList<FtpInfo>();
		for( org.apache.commons.net.ftp.FTPFile f : remoteFiles ) {
			if( f.isDirectory() ) ftpSubdirs.add( new FtpInfo( f, 0 ) );
			else {
				long stamp = FTPgetTimestamp( f.getName() );
				ftpFileInfos.add( new FtpInfo( f, stamp ) );
			}
		}
		
		if( deleteMissing )
			/**
			 * remove remote files
			 */
			for( org.apache.commons.net.ftp.FTPFile remoteFile : remoteFiles ) {
				int pos = -1;
				for( int i = 0; i < localFiles.length; i ++ ) {
					File f = localFiles[ i ];
					if( remoteFile.getName().equals( f.getName() ) && f.isDirectory() == remoteFile.isDirectory() ) {
						pos = i;
						break;
					}
				}
				if( pos == -1 ) {
					if( remoteFile.isDirectory() ) {
						// A remote directory with no local directory of the same name is entered,
						// emptied, left and removed. Any failing step aborts the whole sync.
						FTPsetWorkingDirectory( remoteFile.getName() );
						boolean ok = FTPClearCurrentDir() 
							&& ftp.changeToParentDirectory() 
							&& ftp.removeDirectory( remoteFile.getName() )
							;
						if( ! ok ) throw new IOException();
					} else {
						execFTPDeleteFile( remoteFile.getName() );
					}

					log.debug( "FTPSyncLocalToRemote(): "
						+ "deleting " + remoteFile.getName()
						+ " from " + curRemoteDir
						+ " [delete missing]"
					);
					
				}
			}
		if( addNew || updateOld ) {
			/**
			 * add new, update old
			 */
			for( FileInfo localFile : localFileInfos ) {
				int pos = -1;
				FtpInfo ftpFile = null;
				for( int i = 0; i < ftpFileInfos.size(); i ++ ) {
					ftpFile = ftpFileInfos.get( i );
					if( localFile.getFile().getName().equals( ftpFile.getFtpFile().getName() ) ) {
						pos = i;
						break;
					}
				}
				if( pos == -1 ) {
					if( addNew ) {
						String name = localFile.getFile().getName();
						String localName = localFile.getFile().getAbsolutePath();
						
						execFTPPutFile( localName, name );
							
						log.debug( "FTPSyncLocalToRemote(): "
							+ "put " + localName
							+ " to " + name
							+ " in " + curRemoteDir
							+ " [add new]"
						);
					}
				} else {
					// Mirror of the remote-to-local rule: the file is uploaded only when the local
					// copy is newer by more than 1000 ms, and an older local file never replaces a
					// newer remote one.
					if( updateOld && localFile.getTimestamp() - ftpFile.getTimestamp() > 1000 ) {
						String name = localFile.getFile().getName();
						String localName = localFile.getFile().getAbsolutePath();
						
						execFTPPutFile( localName, name );
							
						log.debug( "FTPSyncLocalToRemote(): "
							+ "put " + localName
							+ " to " + name
							+ " in " + curRemoteDir
							+ " [update old] "
							+ "old ftp timestamp=" + new Date( ftpFile.getTimestamp() )
							+ " local=" + new Date( localFile.getTimestamp() )
						);
					}
				}
			}
		}
		
		if (subdirs) {
			for( FileInfo localSubDir : localSubdirs ) {
				int pos = -1;
				for( int i = 0; i < ftpSubdirs.size(); i ++ ) {
					FtpInfo subdir = ftpSubdirs.get( i );
					if( localSubDir.getFile().getName().equals( subdir.getFtpFile().getName() ) ) {
						pos = i;
						break;
					}
				}
				if( pos == -1 ) {
					boolean ftpFileExists = false;
					for( FtpInfo ftpFile : ftpFileInfos ) {
						if( ftpFile.getFtpFile().getName().equals( localSubDir.getFile().getName() ) ) {
							ftpFileExists = true;
							break;
						}
					}
					
					if( addNew && ! ftpFileExists ) {
							
						String name = localSubDir.getFile().getName();
						
						log.debug( "FTPSyncLocalToRemote(): "
							+ "local CD to " + name
							+ " [add new]"
						);
						// The remote directory is created before entering it; if creation fails,
						// the sync aborts.
						if( ! ftp.makeDirectory( name ) )
							throw new IOException();
						FTPsetWorkingDirectory( name );
						FTPSyncLocalToRemote( localDir + File.separator + name, addNew, deleteMissing, updateOld, subdirs );
						
						log.debug( "FTPSyncLocalToRemote(): local CD UP" );
						if( ! ftp.changeToParentDirectory() )
							throw new IOException();
					}
				} else {
					if( updateOld || deleteMissing ) {
						String name = localSubDir.getFile().getName();
						
						log.debug( "FTPSyncLocalToRemote(): "
							+ "local CD to " + name
							+ " [update old]"
						);
						
						FTPsetWorkingDirectory( name );
						FTPSyncLocalToRemote( localDir + File.separator + name, addNew, deleteMissing, updateOld, subdirs );
						
						log.debug( "FTPSyncLocalToRemote(): local CD UP" );
						if( ! ftp.changeToParentDirectory() )
							throw new IOException();
					}
					
				}
			}
		}
	}
	
	/**
	 * Synchronize a local directory with a remote directory. The master side decides the
	 * direction of the synchronization.
	 *
	 * @param mode Master side
	 * 	<ul>
	 * 		<li>REMOTE - srcDir is remote, targetDir is local</li>
	 * 		<li>LOCAL - srcDir is local, targetDir is remote</li>
	 * </ul>
	 * @param server FTP server name or IP address.
	 * @param user FTP account user.
	 * @param password FTP account password.
	 * @param srcDir Source directory.
	 * @param targetDir Target directory.
	 * @param addNew Whether to add new files to the target.
	 * @param deleteMissing Whether to delete target files missing in the source.
	 * @param updateOld Whether to update older target files.
	 * @param subdir Determines synchronization of subdirectories as well.
	 * @throws SchedException
	 */
	@Override
	public void execFTPSyncDir( String mode, String server, String user, String password, String srcDir, String targetDir, boolean addNew, boolean deleteMissing, boolean updateOld, boolean subdir ) throws SchedException {
		
		String AC = "execFTPSyncDir(): ";
		log.debug( AC + " server=" + server + " user=" + user + " srcDir=" + srcDir + " targetDir=" + targetDir + " addNew=" + addNew + " deleteMissing=" + deleteMissing + " updateOld=" + updateOld + " subdir=" + subdir );
		try {
			FTPLogin(server, user, password);
			
			try {
				
				// Mode strings are compared exactly and case-sensitively. srcDir is the remote
				// side for REMOTE and the local side for LOCAL.
				if( mode.equals( "REMOTE" ) ) {
					//check remote
					
					if( ! ftp.changeWorkingDirectory( srcDir ) )
						throw new SchedException( SchedException.FTP_ERROR, 
							Resources.get( RES_PREFIX + "ftp_remote_dir_not_found",  srcDir ) );
					//check local
					
					File cd = new File( targetDir );
					// The top-level target must already exist and be readable, so the mkdirs step
					// in FTPSyncRemoteToLocal applies only to subdirectories.
					if( ! cd.canRead() ) throw new SchedException( SchedException.FTP_ERROR, 
						Resources.get( RES_PREFIX + "ftp_local_dir_not_found", targetDir ) );
					FTPSyncRemoteToLocal( targetDir, addNew, deleteMissing, updateOld, subdir );
					
					
				} else if( mode.equals( "LOCAL" ) ) {
					//check remote
					
					if( ! ftp.changeWorkingDirectory( targetDir ) )
						throw new SchedException( SchedException.FTP_ERROR, 
							Resources.get( RES_PREFIX + "ftp_remote_dir_not_found",  targetDir ) );
					//check local
					
					File cd = new File( srcDir );
					if( ! cd.canRead() ) 
						throw new SchedException( SchedException.FTP_ERROR, 
							Resources.get( RES_PREFIX + "ftp_local_dir_not_found", srcDir ) );
					FTPSyncLocalToRemote( srcDir, addNew, deleteMissing, updateOld, subdir );
				} else {
					throw new SchedException( SchedException.FTP_ERROR, 
						Resources.get( RES_PREFIX + "ftp_sync_bad_master_parameter" ) );
				}
			} catch( IOException ex ) {
				throw new SchedException( SchedException.FTP_ERROR,
					Resources.get(RES_PREFIX + "ftp_sync_dir_failed", srcDir, targetDir ) + getErrorInfo() );
			}
			FTPLogout();
		} finally {
			FTPdisconnect();
			
		}
	}
	
	/**
	 * Makes sure that disconnect() is called on the client if it is still connected. Do not call this method directly.
	 * Use the public method closeFtpConnection().
	 * 
	 * @see FTPUtil#FTPdisconnect()
	 * @see FTPUtil#closeFtpConnection()
	 */
	@Override
	protected void finalize()  {
		// Disconnects a client that is still connected when the object is collected. Any
		// Throwable, including one from super.finalize, is ignored.
		try {
			closeFtpConnection();
			super.finalize();		
		} catch( Throwable ex ) {
		}
	}
	
	/**
	 * Get the error information from the FTPClient instance internally.
	 * 
	 * If the reply string array obtained is empty, it is refilled with an error message.
	 *  
	 * @return string that contains the error information.
	 */
	protected String getErrorInfo() {
		// When the server gave no reply lines, a placeholder text is shown instead.
		String replyStrings[] = getReplyString();
		if( replyStrings.length == 0 ) 
			replyStrings = new String[] { Resources.get( RES_PREFIX + "ftp_server_string_unknown" ) };
		
		return " " + Resources.get( RES_PREFIX + "ftp_server_string", replyStrings );
	}
	
	/**
	 * Get the reply from the FTP server.
	 * 
	 * @return array if strings to use for logging and/or debugging.
	 */
	protected String[] getReplyString() {
		return ftp.getReplyStrings();
	}
}
