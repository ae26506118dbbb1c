/*
 * Turns the two mail COM events into a MessageDetails object and sends it through Mailer. Both
 * methods copy account, password, subject and text from their holders and split the
 * comma-separated recipient string into a list. The attachment variant splits its attachment
 * string the same way. Each then builds a new Mailer on the message and calls sendEmail. The
 * outcome is returned through status and comnt: TRUE and empty on success, FALSE and the
 * SchedException message otherwise.
 */
package com.allelia.jscheduler.business.runner.vbscript;

import com.develop.jawin.BooleanRef;
import com.develop.jawin.COMException;
import com.develop.jawin.StringRef;
import com.allelia.jscheduler.business.Mailer;
import com.allelia.jscheduler.business.MessageDetails;
import com.allelia.jscheduler.common.SchedException;

import java.util.List;

import org.apache.log4j.Logger;

public class __MailEventImpl implements __Mail {

    private static Logger log = Logger.getLogger(__Mail.class);

    public __MailEventImpl() {
    }

    public void SendEvent(Object arg0, StringRef acc1, StringRef pass,
            StringRef rec, StringRef subj, StringRef text, BooleanRef status,
            StringRef comnt) throws COMException {

        try {
            MessageDetails message = new MessageDetails();
            message.setText(text.getValue());
            message.setSubject(subj.getValue());
            message.setAccount(acc1.getValue());
            message.setPassword(pass.getValue());

            // The null check is on the StringRef holder, not on its value. The value is split on
            // commas, each piece is trimmed, and blank pieces are dropped. For example, 'r1, ,r2 '
            // gives [r1, r2], and an empty string gives an empty list.
            List recipientsList = new java.util.Vector();
            if (rec != null) {
                String[] rcpnts = rec.getValue().split(",");
                for (int i = 0; i < rcpnts.length; i++) {
                    String rcp = rcpnts[i].trim();
                    if (rcp.length() > 0) {
                        recipientsList.add(rcp);
                    }
                }
            }
            message.setRecepient(recipientsList);

            // A new Mailer is built for every call, so nothing carries over between sends.
            Mailer m = new Mailer(message);
            m.sendEmail();

            log.debug("Mail sent");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            // Only SchedException is converted into status FALSE. Other runtime exceptions, for
            // example from a null holder, leave the method with status and comnt unset.
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }

    public void SendWithAttachmentEvent(Object arg0, StringRef acc1, StringRef pass,
            StringRef rec, StringRef subj, StringRef text, StringRef attach, BooleanRef status,
            StringRef comnt) throws COMException {

        try {
            MessageDetails message = new MessageDetails();
            message.setText(text.getValue());
            message.setSubject(subj.getValue());
            message.setAccount(acc1.getValue());
            message.setPassword(pass.getValue());

            List recipientsList = new java.util.Vector();
            if (rec != null) {
                String[] rcpnts = rec.getValue().split(",");
                for (int i = 0; i < rcpnts.length; i++) {
                    String rcp = rcpnts[i].trim();
                    if (rcp.length() > 0) {
                        recipientsList.add(rcp);
                    }
                }
            }
            message.setRecepient(recipientsList);

            // Attachment names follow the same split, trim and drop-blank rule as recipients. The
            // list is set on the message even when it is empty.
            List attachmentsList = new java.util.Vector();
            if (attach != null) {
                String[] attachs = attach.getValue().split(",");
                for (int i = 0; i < attachs.length; i++) {
                    String a = attachs[i].trim();
                    if (a.length() > 0) {
                        attachmentsList.add(a);
                    }
                }
            }
            message.setAttachment(attachmentsList);

            Mailer m = new Mailer(message);
            m.sendEmail();

            log.debug("Mail sent");

            status.setRef(Boolean.TRUE);
            comnt.setRef("");

        } catch (SchedException e) {
            log.debug(e.getMessage());
            status.setRef(Boolean.FALSE);
            comnt.setRef(e.getMessage());
        }
    }
}
