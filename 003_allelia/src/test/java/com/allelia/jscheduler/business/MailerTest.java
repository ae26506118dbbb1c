/*
 * Runs Mailer against a GreenMail SMTP server in this JVM and checks what arrives. Each Mailer
 * gets a Business proxy whose getSettings returns a Settings proxy whose getOptions returns the
 * shared options field. Each test therefore changes options before building a Mailer, and the sent
 * message sees those values.
 */
package com.allelia.jscheduler.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.allelia.jscheduler.business.preferences.Settings;
import com.allelia.jscheduler.common.Options;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Collections;

import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Mail as a job's notification sends it, to an SMTP server on 127.0.0.1 (GreenMail). */
public class MailerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Every mailer built in a test reads this one object, so setters called in a test body take
	 * effect on the next send.
	 */
	private GreenMail mail;
	private final Options options = new Options();

	@Before
	public void startMail() {
		// Port 0 with dynamicPort lets GreenMail take a free port, so parallel or repeated runs
		// don't clash.
		mail = new GreenMail(ServerSetup.dynamicPort(new ServerSetup[] { new ServerSetup(0, "127.0.0.1", "smtp") }));
		mail.start();
		mail.setUser("admin@localhost", "admin", "secret");
		// Options gets only the host, so the SMTP port reaches the sender through this system
		// property. It is cleared in stopMail so it doesn't leak into later tests.
		System.setProperty("mail.smtp.port", Integer.toString(mail.getSmtp().getPort()));
		options.setEmailServer("127.0.0.1");
		options.setSmtpSenderAddress("scheduler@localhost");
	}

	@After
	public void stopMail() {
		mail.stop();
		System.clearProperty("mail.smtp.port");
	}

	/** An HTML message with an attachment arrives as HTML text plus the intact file. */
	@Test
	public void htmlWithAttachment() throws Exception {
		options.setMessageEncoding(Options.MIME_QUOTED_PRINTABLE);
		options.setMessageContentType(Options.TEXT_HTML);
		File report = tmp.newFile("report.txt");
		Files.write(report.toPath(), "attached report".getBytes());
		MessageDetails message = message(null, null);
		message.setAttachment(Collections.singletonList(report.getPath()));
		mailer(message).sendEmail();

		MimeMessage[] received = mail.getReceivedMessages();
		assertEquals(1, received.length);
		// The attachment makes the body multipart. Part 0 holds the HTML text and part 1 the
		// file's contents.
		MimeMultipart parts = (MimeMultipart) received[0].getContent();
		assertEquals(2, parts.getCount());
		assertTrue(parts.getBodyPart(0).getContentType(), parts.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>done</b>", parts.getBodyPart(0).getContent());
		assertEquals("attached report", parts.getBodyPart(1).getContent());
	}

	/** A send with an account does not make the next send, without one, log in. */
	@Test
	public void accountDoesNotCarryOver() throws Exception {
		mailer(message("admin", "secret")).sendEmail();
		mailer(message(null, null)).sendEmail();
		// A count of 2 shows the second send, which has no account, was not refused.
		assertEquals(2, mail.getReceivedMessages().length);
	}

	private MessageDetails message(String account, String password) {
		MessageDetails message = new MessageDetails();
		message.setSubject("job done");
		message.setText("<b>done</b>");
		message.setAccount(account);
		message.setPassword(password);
		message.setRecepient(Collections.singletonList("admin@localhost"));
		message.setAttachment(Collections.emptyList());
		return message;
	}

	private Mailer mailer(MessageDetails message) {
		// Only getOptions is answered here, and only getSettings on the Business proxy.
		final Settings settings = (Settings) proxy(Settings.class, "getOptions", options);
		return new Mailer((Business) proxy(Business.class, "getSettings", settings), message, null);
	}

	/** An interface whose one method used here returns the given value. */
	private static Object proxy(Class type, final String method, final Object value) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals(method))
					return value;
				// Any other call fails with the method's name, which shows what Mailer reached for
				// beyond these two getters.
				throw new UnsupportedOperationException(m.getName());
			}
		});
	}
}
