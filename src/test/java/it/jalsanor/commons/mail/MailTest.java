/*
 * Sends mail through Mail, MailInThread and Utilities.inviaMail to an in-process GreenMail SMTP
 * server on a dynamic port, then reads what arrived. bean() builds a valid one-recipient mail and
 * points the sender at that port. inbox() takes the first message in a recipient's mailbox, so
 * each test sends at most one mail to any address. The tests cover recipients, CC and BCC, HTML
 * and plain bodies, binary attachments and delivery on other threads. They also check that a
 * missing sender, host or recipient, or a malformed address, ends in MailException with nothing
 * delivered.
 */
package it.jalsanor.commons.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.mail.BodyPart;
import javax.mail.Message.RecipientType;
import javax.mail.internet.AddressException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.ServerSetupTest;

import it.jalsanor.commons.Utilities;

public class MailTest {

	@Rule
	public final GreenMailRule smtp = new GreenMailRule(ServerSetupTest.SMTP.dynamicPort());
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A plain mail to one recipient, through the test server (Mail reads the port from the system properties). */
	MailBean bean() {
		// Set on every call because the port is dynamic and differs for each test's server.
		System.setProperty("mail.smtp.port", String.valueOf(smtp.getSmtp().getPort()));
		MailBean bean = new MailBean();
		bean.setHost("localhost");
		bean.setFrom("ufficio@comune.it");
		bean.setTo("anna@a.it");
		bean.setSubject("Avviso");
		bean.setMessage("Testo");
		return bean;
	}

	/** The message in the test server's mailbox of that recipient. */
	MimeMessage inbox(String email) throws Exception {
		GreenMailUser user = smtp.getManagers().getUserManager().getUserByEmail(email);
		return smtp.getManagers().getImapHostManager().getInbox(user).getMessages().get(0).getMimeMessage();
	}

	static BodyPart part(MimeMessage message, int index) throws Exception {
		// Mail's messages are multipart even with no attachment; the body text is always part 0
		// and any attachments follow it.
		return ((MimeMultipart) message.getContent()).getBodyPart(index);
	}

	@Test
	public void sendsToEveryRecipientWithSenderSubjectAndText() throws Exception {
		MailBean bean = bean();
		bean.setTo(new String[] { "anna@a.it", "luca@b.it" });
		bean.setToCC("capo@c.it");
		bean.setToBCC("archivio@d.it");
		bean.setMessage("l'ordine 4711 è confermato e sarà spedito lunedì");
		new Mail(bean).send();
		// The BCC address gets its own copy too, yet every copy lacks a BCC header, as the
		// assertions below check.
		for (String email : new String[] { "anna@a.it", "luca@b.it", "capo@c.it", "archivio@d.it" }) {
			MimeMessage message = inbox(email);
			assertEquals("ufficio@comune.it", message.getFrom()[0].toString());
			assertEquals("Avviso", message.getSubject());
			assertEquals("capo@c.it", message.getRecipients(RecipientType.CC)[0].toString());
			assertNull(message.getRecipients(RecipientType.BCC));
			assertTrue(part(message, 0).isMimeType("text/plain"));
			assertEquals("l'ordine 4711 è confermato e sarà spedito lunedì", part(message, 0).getContent());
		}
		// One received message per address, four in total: two To, one CC and one BCC.
		assertEquals(4, smtp.getReceivedMessages().length);
	}

	@Test
	public void htmlMessageThenPlainAgain() throws Exception {
		MailBean bean = bean();
		bean.setHtmlMessage("<b>città</b>");
		new Mail(bean).send();
		// Calling setMessage after setHtmlMessage on the same bean switches the next mail back to
		// text/plain.
		bean.setMessage("ciao");
		new Mail(bean).send();
		MimeMessage[] got = smtp.getReceivedMessages();
		assertTrue(part(got[0], 0).isMimeType("text/html"));
		assertEquals("<b>città</b>", part(got[0], 0).getContent());
		assertTrue(part(got[1], 0).isMimeType("text/plain"));
	}

	@Test
	public void attachmentsArriveWithTheirBytesAndBareNames() throws Exception {
		File pdf = tmp.newFile("verbale.pdf");
		// The bytes 0 and -1 check that the attachment survives as binary, not as text.
		Files.write(pdf.toPath(), new byte[] { '%', 'P', 'D', 'F', 0, -1, 7 });
		File txt = tmp.newFile("elenco.txt");
		Files.writeString(txt.toPath(), "uno, due");
		MailBean bean = bean();
		bean.setAttachements(pdf.getPath());
		new Mail(bean).send();
		// Two attachments plus the body give the three parts counted below; getFileName returns
		// the bare file name, not the temp path.
		bean.setAttachements(new String[] { pdf.getPath(), txt.getPath() });
		new Mail(bean).send();

		MimeMessage[] got = smtp.getReceivedMessages();
		assertEquals("verbale.pdf", part(got[0], 1).getFileName());
		assertArrayEquals(Files.readAllBytes(pdf.toPath()), part(got[0], 1).getInputStream().readAllBytes());
		assertEquals(3, ((MimeMultipart) got[1].getContent()).getCount());
		assertEquals("elenco.txt", part(got[1], 2).getFileName());
		assertArrayEquals(Files.readAllBytes(txt.toPath()), part(got[1], 2).getInputStream().readAllBytes());
	}

	@Test
	public void mailInThreadAndInviaMailDeliverOnTheirOwnThread() throws Exception {
		MailInThread mail = new MailInThread(bean());
		// sendMail takes the MailInThread itself as its argument.
		mail.sendMail(mail);
		// The comma-separated string yields two recipients, so three messages are expected in all.
		Utilities.inviaMail("x@b.it,y@c.it", "Oggetto", "Corpo", "ufficio@comune.it", "localhost");
		// Both sends finish on other threads, so this polls up to 100 times at 100 ms (about 10 s)
		// until three messages have arrived.
		for (int wait = 0; wait < 100 && smtp.getReceivedMessages().length < 3; wait++) {
			Thread.sleep(100);
		}
		assertEquals("Avviso", inbox("anna@a.it").getSubject());
		assertEquals("Oggetto", inbox("x@b.it").getSubject());
		assertEquals("Corpo", part(inbox("y@c.it"), 0).getContent());
	}

	static String failure(MailBean bean) {
		// Returns the text of the MailException so callers can check how it ends.
		return assertThrows(MailException.class, () -> new Mail(bean).send()).getMessage();
	}

	@Test
	public void missingSenderHostOrRecipientsAndBadAddressesSendNothing() {
		MailBean bean = bean();
		bean.setFrom("");
		assertTrue(failure(bean).endsWith("Indirizzo del mittente non valido"));
		bean = bean();
		bean.setHost("");
		assertTrue(failure(bean).endsWith("Indirizzo del Server di Posta non valido"));
		bean = bean();
		// An empty recipient array, not a null one, triggers the "no recipient" failure.
		bean.setTo(new String[0]);
		assertTrue(failure(bean).endsWith("nessun destinatario configurato per la spedizione"));
		MailBean badAddress = bean();
		badAddress.setTo("anna@@a.it");
		// A malformed address fails inside Mail and comes out as a MailException whose cause is
		// the AddressException.
		assertTrue(assertThrows(MailException.class, () -> new Mail(badAddress).send()).getCause() instanceof AddressException);
		// None of the four failed sends reached the server.
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
