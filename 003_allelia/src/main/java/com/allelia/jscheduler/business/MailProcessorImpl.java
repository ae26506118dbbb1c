/*
 * Polls a mailbox for one message whose subject and body both match caller-given patterns, and
 * builds Mailer objects for sending. checkPop connects through a JavaMailFacade, marks unread
 * messages seen, skips UIDs remembered from the previous poll, and passes the rest to
 * parseAndSaveMsg until one matches. parseAndSaveMsg fills the shared resultItem field and writes
 * the text and attachments to the temp directory, so checkPop replaces that field before each
 * poll. Each message the loop visits is flagged deleted and expunged when the folder closes;
 * static helpers format a byte as two lowercase hex digits.
 */
package com.allelia.jscheduler.business;

import com.allelia.jscheduler.common.JobProperties;
import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.allelia.jscheduler.common.util.Resources;
import com.allelia.jscheduler.common.util.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.UIDFolder;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

public class MailProcessorImpl implements MailProcessor
{
    private static final Logger log = Logger.getLogger(MailProcessorImpl.class);
    private static final String RES_PREFIX = "MailProcessor.";
    private BusinessInternal business;
    /**
     * Written by parseAndSaveMsg and returned by checkPop; a fresh item is created at the start of
     * every checkPop call.
     */
    private TriggeringItem resultItem;

    public MailProcessorImpl(BusinessInternal business)
    {
        this.business = business;
    }

    public Mailer createMailer(MessageDetails message, JobProperties jobPropeties)
    {
        return new Mailer(business, message, jobPropeties);
    }

    /**
     * Returns the filled item, or null when no message matched. The caller's set is updated in
     * place so the next call can skip UIDs seen by this one.
     */
    public TriggeringItem checkPop(String connection, String user, String password, String subjectStrPattern, String bodyStrPattern, Set emailIdsSeenInPreviousIteration, boolean saveAttachments) throws SchedException
    {
        final String PREFIX = "checkPop() : ";
        resultItem = new TriggeringItem();
        boolean isItemFound = false;
        Folder folder = null;
        JavaMailFacade jmf = null;

        try
        {
            try
            {
                jmf = createJavaMailFacade();

                jmf.connect(connection, user, password);

                // Folder object representing the given folder
                folder = jmf.getInboxFolder();
                folder.open(Folder.READ_WRITE);

                // Attributes & Flags for all messages ..
                Message[] msgs = folder.getMessages();
                log.debug(PREFIX + " msgs.length " + msgs.length);
                // On an empty inbox nothing is fetched and the caller's UID set is left as it was.
                if (msgs.length > 0)
                {
                    // UIDs for all messages are fetched together before the loop asks for each
                    // one.
                    FetchProfile profile = new FetchProfile();
                    profile.add(UIDFolder.FetchProfileItem.UID);
                    folder.fetch(msgs, profile);
                    Set currentIterationMsgUids = new HashSet();
                    // The loop stops at the first match, so later messages are neither flagged
                    // seen nor deleted and remain for the next poll.
                    for (int i = 0; i < msgs.length && !isItemFound; i++)
                    {
                        // Messages already flagged seen are not parsed, but they still reach the
                        // deleted flag below.
                        if (!msgs[i].isSet(Flags.Flag.SEEN))
                        {
                            String uid = jmf.getMsgUID(folder, msgs[i]);
                            try
                            {
                                // A failure to mark the message seen is only logged; processing of
                                // the message continues.
                                msgs[i].setFlag(Flags.Flag.SEEN, true);
                            }
                            catch (MessagingException ex)
                            {
                                log.debug(PREFIX, ex);
                            }
                            // A UID remembered from the last poll is not parsed again but is still
                            // recorded below, so it keeps being skipped while it stays unread.
                            if (!emailIdsSeenInPreviousIteration.contains(uid))
                            {
                                if (parseAndSaveMsg(subjectStrPattern, bodyStrPattern, msgs[i] ,saveAttachments))
                                    isItemFound = true;
                            }
                            currentIterationMsgUids.add(uid);
                        }
                        try
                        {
                            // Set for every visited message, matched or not, read or unread; the
                            // expunge happens in folder.close(true).
                            msgs[i].setFlag(Flags.Flag.DELETED, true);
                        }
                        catch (MessagingException ex)
                        {
                            log.debug(PREFIX, ex);
                        }
                    }
                    // The set is replaced rather than merged, so only the UIDs from this call are
                    // remembered.
                    emailIdsSeenInPreviousIteration.clear();
                    emailIdsSeenInPreviousIteration.addAll(currentIterationMsgUids);
                }
                return (isItemFound ? resultItem : null);
            }
            finally
            {
                // close the folder and store objects
                // expunge will be done through close(true)
                if (folder != null && folder.isOpen())
                    folder.close(true);
                // The folder is closed first so its expunge runs while the store connection is
                // still open.
                if (jmf != null && jmf.isConnected())
                    jmf.close();
            }
        }
        catch (NoSuchProviderException ex)
        {
            log.debug(PREFIX, ex);
            throw new SchedException(SchedException.MAIL_ERROR, ex);
        }
        catch (MessagingException ex)
        {
            log.debug(PREFIX, ex);
            throw new SchedException(SchedException.MAIL_ERROR, ex);
        }
        catch (IOException ex)
        {
            log.debug(PREFIX, ex);
            throw new SchedException(SchedException.MAIL_ERROR, ex);
        }
    }

    /**
     * Protected so a subclass can supply a different facade.
     */
    protected JavaMailFacade createJavaMailFacade()
    {
        return new JavaMailFacade();
    }

    /**
     * Returns true only when both subject and body match; on a match it also fills resultItem and
     * writes message.txt and any attachments to the temp directory.
     */
    private boolean parseAndSaveMsg(String subjectStrPattern, String bodyStrPattern, Message msg, boolean saveAttachments) throws MessagingException, IOException
    {
        boolean found = false;
        String subjectStr = msg.getSubject();
        Object content = msg.getContent();
        MimeMultipart mp = null;
        String bodyStr = "";

        // For multipart mail the body text comes from the first part, descending through up to
        // three levels of nested multiparts; mp keeps the outer multipart for the attachment loop.
        if (content instanceof MimeMultipart)
        {
            mp = (MimeMultipart) content;
            Object cont = mp.getBodyPart(0).getContent();
            if (cont instanceof MimeMultipart)
            {
                cont = ((MimeMultipart) cont).getBodyPart(0).getContent();
                if (cont instanceof MimeMultipart)
                    bodyStr = (String) ((MimeMultipart)cont).getBodyPart(0).getContent();
                else
                    bodyStr = (String) cont;
            }
            else
                bodyStr = (String) cont;
        }
        else
        {
            bodyStr = (String) content;
        }
        // Trim both
        subjectStr = subjectStr == null ? "" : StringUtil.whiteSpaceTrim(subjectStr);
        bodyStr = bodyStr == null ? "" : StringUtil.whiteSpaceTrim(bodyStr);

        // check subject if it matches the pattern, otherwise ignore
        boolean matchesSubject = false;
        // "@REGEX:" is seven characters, so the rest is used as a regular expression that must
        // match the whole trimmed subject.
        if (subjectStrPattern.startsWith("@REGEX:"))
        {
            matchesSubject = subjectStr.matches(subjectStrPattern.substring(7));
        }
        else
        {
            if (subjectStrPattern.indexOf("*") == -1)
            {
                // Without '*' the trimmed subject must equal the pattern exactly, case included.
                matchesSubject = subjectStrPattern.equals(subjectStr);
            }
            else
            {
                // Every character other than '*' is escaped as \x{H...} so it matches literally, and
                // each '*' needs at least one character. For example, "a*b" becomes "\x{61}.+\x{62}",
                // which matches "axb" but not "ab".
                String newPattern = "";
                int[] subjectStrPatternChars = subjectStrPattern.codePoints().toArray();
                for (int i = 0; i < subjectStrPatternChars.length; i++)
                    newPattern += subjectStrPatternChars[i] == '*' ? ".+" : ("\\x{" + Integer.toHexString(subjectStrPatternChars[i]) + "}");
                // Line breaks become spaces because '.' does not match line terminators; for
                // example "a*" then matches the subject "a\nb" as "a b".
                String temp = subjectStr.replace('\r', ' ').replace('\n', ' ');
                matchesSubject = temp.matches(newPattern);
            }
        }

        // check body if it matches the pattern, otherwise ignore
        boolean matchesBody = false;
        // Same three modes as the subject: regex prefix, exact text, or '*' wildcards.
        if (bodyStrPattern.startsWith("@REGEX:"))
        {
            matchesBody = bodyStr.matches(bodyStrPattern.substring(7));
        }
        else
        {
            if (bodyStrPattern.indexOf("*") == -1)
            {
                matchesBody = bodyStrPattern.equals(bodyStr);
            }
            else
            {
                // Built the same way as the subject pattern: each '*' becomes ".+" and every other
                // code point a hex escape.
                String newPattern = "";
                int[] bodyStrPatternChars = bodyStrPattern.codePoints().toArray();
                for (int i = 0; i < bodyStrPatternChars.length; i++)
                    newPattern += bodyStrPatternChars[i] == '*' ? ".+" : ("\\x{" + Integer.toHexString(bodyStrPatternChars[i]) + "}");
                String temp = bodyStr.replace('\r', ' ').replace('\n', ' ');
                matchesBody = temp.matches(newPattern);
            }
        }
        if (matchesSubject && matchesBody)
        {
            found = true;

            // set values in result item
            resultItem.setEmailSubject(subjectStr);
            resultItem.setEmailMessage(bodyStr);
            // extract and set sender's email address
            String sender = "";
            // The sender is the address of the first From entry, or empty when the message has
            // none.
            Address[] fromAddrs = msg.getFrom();
            if (fromAddrs != null && fromAddrs.length > 0)
                sender = ((InternetAddress)fromAddrs[0]).getAddress();
            resultItem.setEmailSender(sender);
            //Save subject & message body in the temp dir
            File fle = new File(System.getProperty("java.io.tmpdir"));
            fle.mkdir();
            FileWriter fwrtr = new FileWriter(fle.getAbsoluteFile() + File.separator + "message.txt");
            fwrtr.write(Resources.get(RES_PREFIX + "subject") + ": ");
            fwrtr.write(subjectStr);
            fwrtr.write("\n\n");
            fwrtr.write(bodyStr);
            fwrtr.flush();
            fwrtr.close();
            // now save other attachments, if any
            StringBuffer emailAttachmentsBuff = new StringBuffer();
            // Attachments are only taken from the outer multipart's parts after the first, which
            // held the body.
            if (mp != null && saveAttachments)
            {
                int count = mp.getCount();
                for (int i = 1; i < count; i++)
                {
                    BodyPart bodyPart = mp.getBodyPart(i);
                    // keep only the base name so attachments stay inside the temp dir
                    String fileName = bodyPart.getFileName();
                    String safeName = fileName == null ? null : new File(fileName).getName();
                    FileOutputStream fos = new FileOutputStream(fle.getAbsolutePath() + File.separator + safeName);
                    emailAttachmentsBuff.append(safeName);
                    // Names are comma-separated with no trailing comma; with count 3, parts 1 and
                    // 2 give "x,y".
                    if ((i + 1) != count)
                        emailAttachmentsBuff.append(",");

                    InputStream in = bodyPart.getInputStream();
                    // Copies the part's data in chunks of up to 100 bytes until read returns -1.
                    byte[] buff = new byte[100];
                    int bytesRead;
                    while ((bytesRead = in.read(buff)) != -1)
                    {
                        fos.write(buff, 0, bytesRead);
                    }
                    in.close();
                    fos.close();
                }
            }
            // Empty string when attachments were not saved or the message was not multipart.
            resultItem.setEmailAttachments(emailAttachmentsBuff.toString());
        }
        return found;
    }

    /**
     * Maps 0-9 to '0'-'9' and 10-15 to 'a'-'f'.
     */
    private static char toHexChar(int i) {
        if (0 <= i && i <= 9)
            return (char) ('0' + i);
        else
            return (char) ('a' + (i-10));
    }

    /**
     * The mask keeps four bits after the shift, so sign extension cannot leak in; for (byte)0xAF
     * the high nibble 10 gives 'a' and the low nibble 15 gives 'f', producing "af".
     */
    public static String byteToHex(byte b)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(toHexChar((b >>> 4) & 0x0f));
        sb.append(toHexChar(b & 0x0f));
        return sb.toString();
    }

}
