package com.allelia.jscheduler.business;

import com.allelia.jscheduler.business.preferences.AbstractPrefDatabase;
import com.allelia.jscheduler.common.JID;
import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.LogRecord;
import com.allelia.jscheduler.common.Options;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.util.Resources;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

/**
 * Class for encapsulating the capablity to send an email.
 */
public class Mailer
{
	private final static Logger log = Logger.getLogger(Mailer.class);
	private final static String RES_PREFIX = "Mailer.";

	private MessageDetails message;

	private JobProperties jobPropeties;

    /**
     * The default mail server.
     */
    private String mailServer = "";

    /**
     * The default smtp sender address.
     */
    private String from = "";

    /**
     * The user name which maintains the message server.
     */
    private String user = "";

    /**
     * The user password for the user name.
     */
    private String password = "";

    /**
     * The message encoding: 1 quoted-printable, 2 base64, 3 uuencode.
     */
    int  messageEncoding = Options.MIME_QUOTED_PRINTABLE;

    /** The message content type: 0 plain text, 1 HTML, 2 XML. */
    int messageContentType = Options.TEXT_PLAIN;
    /**
     * The constructor for creation of the Mailer reading the options from the preferences database.
     *
     * @param message The message object to encapsulate the information of the mail.
     */
    public Mailer(MessageDetails message)
    {
        // Reads server, sender and format settings from the preference database. Any failure is
        // only logged and leaves each field as far as it had been set.
        this.message = message;
        this.jobPropeties = null;

        try
        {
            AbstractPrefDatabase db = new AbstractPrefDatabase(null);
            db.open(null);
	        Options options = new Options();
	        try
	        {
	        	db.get(new JID(2L), options);
	        }
	        finally
	        {
	        	db.close();
	        }

			mailServer = normalizeString(options.getEmailServer());
			// normalizeString turns a blank sender into null, so it falls back to the account
			// below.
			from = normalizeString(options.getSmtpSenderAddress());
			this.user = normalizeString(message.getAccount());
			this.password = normalizeString(message.getPassword());
			// Overrides the account
			if (from == null)
				from = user;
	        this.messageEncoding = options.getMessageEncoding();
	        this.messageContentType = options.getMessageContentType();
        }
        catch (Exception ex)
        {
        	log.error("Mailer", ex);
		}
    }

    /**
     * The constructor of the Mailer with job properties.
     *
     * @param business The business object to get necessnary information.
     * @param message The message object to encapsulate the information of the mail.
     * @param jobPropeties The job properties. null for no log record in the thrown exception.
     */
    public Mailer(Business business, MessageDetails message, JobProperties jobPropeties)
    {
        // Takes the settings from business and does not fall back from sender to account, so a
        // blank sender means the session default is used.
        this.message = message;
        this.jobPropeties = jobPropeties;

        try
        {
			mailServer = normalizeString(business.getSettings().getOptions().getEmailServer());
			from = normalizeString(business.getSettings().getOptions().getSmtpSenderAddress());
			this.user = normalizeString(message.getAccount());
			this.password = normalizeString(message.getPassword());
	        this.messageEncoding = business.getSettings().getOptions().getMessageEncoding();
	        this.messageContentType = business.getSettings().getOptions().getMessageContentType();
        }
        catch (Exception ex)
        {
        	log.debug("Mailer", ex);
		}
    }

    /**
     * Sends an email message.
     *
     * @throws SchedException Throws when send email operation fails.
     */
    public void sendEmail() throws SchedException
    {
    	sendEmailImpl(mailServer, from, user, password, messageEncoding, messageContentType);
    }
    /**
     * The additional feature of sending email.
     *
     * @param mailServerNameParam The mail server name. null for none.
     * @param fromParam The from address. null for the session default.
     * @param userParam The user name for the mail server.
     * @param passwordParam The user password for the mail server.
     * @param messageEncodingParam The message encoding.
     * @param messageContentTypeParam The message content type.
     * @throws SchedException Throws when send email operation fails.
     */
    private void sendEmailImpl(
    		String mailServerNameParam, String fromParam,
    		String userParam, String passwordParam, int messageEncodingParam, int messageContentTypeParam) throws SchedException
    {
       final String PREFIX = "sendEmailImpl(): ";

        try
        {
            // These start from the JVM-wide system properties; the host and auth values put here
            // apply to this call only.
            Properties  props = new Properties(System.getProperties());
        	if (mailServerNameParam != null)
        		props.put("mail.smtp.host", mailServerNameParam);
        	// SMTP authentication is switched on only when both user and password are non-empty.
        	if (passwordParam != null && !"".equals(passwordParam) &&
        		userParam != null && !"".equals(userParam))
        	{
        		log.debug("mail.smtp.auth=true");
        		props.put("mail.smtp.auth", "true");
        	}
        	Session     session = Session.getInstance(props, null);
            MimeMessage msg = new MimeMessage(session);

            String msgStr = message.getText();

            String transferEncoding = null;

            // Any other encoding value leaves transferEncoding null, and no header is set.
            switch(messageEncodingParam)
            {
                case Options.MIME_QUOTED_PRINTABLE:
                	transferEncoding = "quoted-printable";
                    break;
                case Options.MIME_BASE64:
                	transferEncoding = "base64";
                    break;
                case Options.UUENCODE:
                	transferEncoding = "uuencode";
                    break;
            }

            // Values other than 1 and 2 send plain text.
            switch(messageContentTypeParam)
            {
                case Options.TEXT_HTML:
                	msg.setContent(msgStr, "text/html");
                    break;
                case Options.TEXT_XML:
                	msg.setContent(msgStr, "text/xml");
                    break;
                default:
                    msg.setText(msgStr);
                    break;
            }

            if (fromParam != null)
            	msg.setFrom(new InternetAddress(fromParam));
            else
            	msg.setFrom();

            // With attachments, the content set above is replaced. The text goes into a first part
            // of the chosen content type.
            if(message.getAttachment().size() > 0)
            {
                // create and fill the first message part
                Multipart mp = new MimeMultipart();
                MimeBodyPart mbp1 = new MimeBodyPart();
                if (messageContentTypeParam == Options.TEXT_HTML)
                	mbp1.setContent(msgStr, "text/html");
                else if (messageContentTypeParam == Options.TEXT_XML)
                	mbp1.setContent(msgStr, "text/xml");
                else
                	mbp1.setText(msgStr);
                mp.addBodyPart(mbp1);
                
                Vector attach = new Vector();
                // Each entry may list several files separated by commas, so "a.txt, b.txt" gives
                // two trimmed paths.
                for(String attachments : (Collection<String>)message.getAttachment())
                	attach.addAll(Arrays.asList(attachments.split(",")));
                
                for (int i = 0; i < attach.size(); i++)
                {
                    MimeBodyPart mbp = new MimeBodyPart();
                    String filen = attach.elementAt(i).toString().trim();
                    log.debug("sendEmailImpl - file " + (i+1) + ": " + filen);
                    // fds.getName() gives the base name of the path, which becomes the
                    // attachment's file name.
                    FileDataSource fds = new FileDataSource(filen);
                    mbp.setDataHandler(new DataHandler(fds));
                    mbp.setFileName(fds.getName());
                    mp.addBodyPart(mbp);
                }

                msg.setContent(mp);

            }

            // Without recipients, nothing is sent and no exception is thrown.
            if (message.getRecepient().size() > 0)
            {
            	Vector addresses = new Vector();
                for(String addressesStr : (Collection<String>)message.getRecepient())
            		addresses.addAll(Arrays.asList(InternetAddress.parse(addressesStr, false)));

                InternetAddress[] address = new InternetAddress[addresses.size()];

                for(int i=0; i < address.length; i++)
                    address[i] = (InternetAddress)addresses.elementAt(i);

                msg.setRecipients(Message.RecipientType.TO, address);
                if (message.getSuject() == null)
                	msg.setSubject(Resources.get(RES_PREFIX + "notification.subject"));
                else
                	msg.setSubject(message.getSuject());
                msg.setHeader("X-Mailer", "24x7 Scheduler");
                msg.setSentDate(new Date());

                // List all the headers
                for (Enumeration e = msg.getAllHeaders(); e.hasMoreElements();)
                {
                   Header h = (Header)e.nextElement();
                   log.debug(PREFIX + h.getName() + ": " + h.getValue());
                }

                msg.saveChanges();

                // The header is set after saveChanges so that the header update done there does
                // not replace the chosen encoding.
                if(transferEncoding != null && message.getAttachment().size() == 0)
                    msg.setHeader("Content-Transfer-Encoding", transferEncoding);

                // A non-null user always connects explicitly with the given server and
                // credentials, even when auth was not switched on above.
                if (userParam != null)
                {
					Transport tr = null;
					try
					{
                    	log.debug(PREFIX + "account & password information is specified");
	                    tr = session.getTransport("smtp");
	                    tr.connect(mailServerNameParam, userParam, passwordParam);
	                    tr.sendMessage(msg, msg.getAllRecipients());
	                    tr.close();
	                    // The reference is cleared after a normal close, so the finally block
	                    // closes the transport only when connect or send failed.
	                    tr = null;
                    }
                    finally
                    {
                    	if (tr != null)
                    	{
                    		try { tr.close(); } catch (MessagingException ex) { }
                    	}
                    }
                }
                else
                {
                    // Without a user, the static send connects using the session properties.
                    Transport.send(msg);
                }
                log.debug("sendEmailImpl - mail sent");
            }
            else
            {
				log.debug("sendEmailImpl - no recipients specified");
            }
        } // end of main try
        catch (Exception ex)
        {
        	// Every failure uses code 17. With job properties, the exception carries a log record
        	// instead of the original message; otherwise only the message text is kept.
        	log.debug("sendEmailImpl", ex);
            LogRecord lrd;
            if (jobPropeties != null)
            {
            	lrd = new LogRecord(jobPropeties, LogRecord.ERROR_TYPE, Resources.get(LogRecord.SEND_EMAIL_ERROR_CODE));
            	throw new SchedException(SchedException.MAIL_ERROR, lrd);
            }
            else
            	throw new SchedException(SchedException.MAIL_ERROR, ex.getMessage());
        }
    }

    /**
     * Normalizes a string. That is, trims both sides and if resulting strings length is zero, then null otherwise normalized resulting string is returned.
     */
    private String normalizeString(String address)
    {
    	// Null and blank strings both give null, so callers only need to test for null.
    	if (address == null)
    		return null;

    	address = address.trim();
    	if (address.length() == 0)
    		return null;
    	return address;
    }
}
