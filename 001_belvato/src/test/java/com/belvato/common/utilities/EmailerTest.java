/*
 * Sends mail through Emailer to a GreenMail SMTP server, which setUp starts and tearDown stops
 * around each test, then reads what that server received. The emailer helper points an Emailer at
 * the server's port and sets a sender, a subject and an HTML body but no recipient, so each test
 * adds its own recipients and options. Refusals are checked by exact exception class and by the
 * server having received nothing.
 */
package com.belvato.common.utilities;

import com.belvato.common.command.CommandException;
import com.belvato.common.command.UnsetParameterException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import junit.framework.TestCase;

/**
 * An SMTP server on this machine, on a port of its own.
 */
public class EmailerTest extends TestCase {

    /**
     * A dynamic port keeps the test clear of any SMTP server already listening on a fixed one.
     */
    private GreenMail server = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    protected void setUp() {
        server.start();
    }

    protected void tearDown() {
        server.stop();
    }

    private Emailer emailer() {
        Emailer emailer = new Emailer("localhost", String.valueOf(server.getSmtp().getPort()));
        emailer.setMailFrom("app@example.com");
        emailer.setSubjectLine("Report");
        emailer.setMessageText("<p>Done</p>");
        return emailer;
    }

    /**
     * The classes must match exactly, so an UnsetParameterException does not pass where a plain
     * CommandException is expected.
     */
    private void assertRefused(Emailer emailer, Class refusal) throws Exception {
        try {
            emailer.execute();
            fail("Expected " + refusal.getName());
        } catch (CommandException expected) {
            assertEquals(refusal, expected.getClass());
        }
        assertEquals(0, server.getReceivedMessages().length);
    }

    public void testSendsToCcAndBccWithHtmlAndAnAttachment() throws Exception {
        File attachment = File.createTempFile("report", ".txt");
        attachment.deleteOnExit();
        Files.write(attachment.toPath(), "attached text".getBytes());
        Emailer emailer = emailer();
        // Another Emailer's host and port are its own.
        new Emailer("localhost", "0");
        emailer.addMailTo("to@example.com");
        emailer.addMailCC("cc@example.com");
        emailer.addMailBcc("bcc@example.com");
        emailer.setMimeTypeToHtml();
        emailer.addAttachment(attachment);
        emailer.execute();

        // Waits up to 5000 ms for three deliveries, since receipt can finish after execute
        // returns.
        assertTrue(server.waitForIncomingEmail(5000, 3));
        // One copy for each of to, cc and bcc.
        assertEquals(3, server.getReceivedMessages().length);
        MimeMessage message = server.getReceivedMessages()[0];
        assertEquals("Report", message.getSubject());
        assertEquals("app@example.com", message.getFrom()[0].toString());
        assertEquals("to@example.com", message.getRecipients(Message.RecipientType.TO)[0].toString());
        assertEquals("cc@example.com", message.getRecipients(Message.RecipientType.CC)[0].toString());
        // The Bcc recipient gets a copy, but the message carries no Bcc header.
        assertNull(message.getHeader("Bcc"));
        // The attachment makes the content multipart: part 0 is the HTML body and part 1 is the
        // file under its own name.
        MimeMultipart parts = (MimeMultipart) message.getContent();
        assertTrue(parts.getBodyPart(0).isMimeType("text/html"));
        assertEquals("<p>Done</p>", parts.getBodyPart(0).getContent());
        assertEquals(attachment.getName(), parts.getBodyPart(1).getFileName());
        assertEquals("attached text", parts.getBodyPart(1).getContent());
    }

    public void testRefusals() throws Exception {
        Emailer emailer = emailer();
        // Having no recipient is an unset parameter. So is a null sender, even once a Bcc
        // recipient exists.
        assertRefused(emailer, UnsetParameterException.class);
        emailer.setMailFrom(null);
        emailer.addMailBcc("bcc@example.com");
        assertRefused(emailer, UnsetParameterException.class);
        emailer = emailer();
        // A malformed recipient gives a plain CommandException, not an unset parameter.
        emailer.addMailTo("not@an@address");
        assertRefused(emailer, CommandException.class);

        // Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
        // connection fails and execute must throw.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        emailer = new Emailer("localhost", String.valueOf(closedPort));
        emailer.setMailFrom("app@example.com");
        emailer.addMailTo("to@example.com");
        assertRefused(emailer, CommandException.class);
    }
}
