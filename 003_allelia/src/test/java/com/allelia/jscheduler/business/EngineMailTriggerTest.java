package com.allelia.jscheduler.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.allelia.jscheduler.common.SchedException;
import com.allelia.jscheduler.common.TriggeringItem;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules the e-mail trigger's mailbox check rests on (MailProcessorImpl.checkPop over POP3),
 * against a POP3 server on 127.0.0.1 (GreenMail): subject and body patterns, one message per poll,
 * saved message and attachments, and a failed login.
 */
public class EngineMailTriggerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private GreenMail mail;
	private String server;
	private String tmpDir;
	private final MailProcessor processor = new MailProcessorImpl(null);
	private final Set seen = new HashSet();

	@Before
	public void startMail() throws Exception {
		mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp"),
				new ServerSetup(0, "127.0.0.1", "pop3") }));
		mail.start();
		mail.setUser("trigger@localhost", "trigger", "secret");
		server = "127.0.0.1:" + mail.getPop3().getPort();
		// the matching message and its attachments are saved in the temp directory
		tmpDir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", tmp.getRoot().getPath());
	}

	@After
	public void stopMail() {
		System.setProperty("java.io.tmpdir", tmpDir);
		mail.stop();
	}

	private TriggeringItem check(String subject, String body) throws SchedException {
		return processor.checkPop(server, "trigger", "secret", subject, body, seen, true);
	}

	/** Plain text is matched exactly, '*' stands for at least one character (any letter), @REGEX: for a regex. */
	@Test
	public void patterns() throws Exception {
		send("Run", "now", null);
		assertNull(check("Run*", "now"));
		send("Run", "now", null);
		assertNull(check("Ru", "now"));
		send("Run it", "now", null);
		assertNotNull(check("Run*", "now"));
		send("Job 42 done", "exit code 0", null);
		assertNotNull(check("@REGEX:Job \\d+ done", "@REGEX:exit code [0-9]+"));
		send("R\u00e9union \u00e0 9", "now", null);
		assertNotNull(check("R\u00e9union*", "now"));
		// every message a poll looked at is removed from the mailbox, matching or not
		assertEquals(0, count());
	}

	/**
	 * A poll takes the first matching message only; the next one starts the next run. The item
	 * carries subject, text, sender and attachments, which are saved with the message text.
	 */
	@Test
	public void oneMessagePerPoll() throws Exception {
		send("Run", "first", "report.csv");
		send("Run", "second", null);
		TriggeringItem first = check("Run", "*");
		assertEquals("first", first.getEmailMessage());
		assertEquals("sender@localhost", first.getEmailSender());
		assertEquals("report.csv", first.getEmailAttachments());
		assertEquals("a;b", new String(Files.readAllBytes(new File(tmp.getRoot(), "report.csv").toPath())));
		assertEquals("Subject: Run\n\nfirst", new String(Files.readAllBytes(new File(tmp.getRoot(), "message.txt").toPath())));
		assertEquals("second", check("Run", "*").getEmailMessage());
		assertNull(check("Run", "*"));
	}

	/** A refused login ends the poll with error 17, which the trigger logs against the job. */
	@Test
	public void refusedLogin() throws Exception {
		try {
			processor.checkPop(server, "trigger", "wrong", "Run", "*", seen, false);
			fail();
		} catch (SchedException e) {
			assertEquals(SchedException.MAIL_ERROR, e.getCode());
		}
	}

	private int count() throws Exception {
		Session s = Session.getInstance(new Properties());
		javax.mail.Store store = s.getStore("pop3");
		store.connect("127.0.0.1", mail.getPop3().getPort(), "trigger", "secret");
		javax.mail.Folder inbox = store.getFolder("INBOX");
		inbox.open(javax.mail.Folder.READ_ONLY);
		int n = inbox.getMessageCount();
		inbox.close(false);
		store.close();
		return n;
	}

	private void send(String subject, String text, String attachment) throws Exception {
		Properties p = new Properties();
		p.put("mail.smtp.host", "127.0.0.1");
		p.put("mail.smtp.port", Integer.toString(mail.getSmtp().getPort()));
		MimeMessage m = new MimeMessage(Session.getInstance(p));
		m.setFrom(new InternetAddress("sender@localhost"));
		m.setRecipients(Message.RecipientType.TO, "trigger@localhost");
		m.setSubject(subject, "UTF-8");
		if (attachment == null) {
			m.setText(text);
		} else {
			MimeMultipart mp = new MimeMultipart();
			MimeBodyPart body = new MimeBodyPart();
			body.setText(text);
			mp.addBodyPart(body);
			MimeBodyPart file = new MimeBodyPart();
			file.setText("a;b");
			file.setFileName(attachment);
			mp.addBodyPart(file);
			m.setContent(mp);
		}
		Transport.send(m);
	}
}
