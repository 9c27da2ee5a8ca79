/*
 * Runs Emailer through a series of sends, each on a new instance: two that must be refused and the
 * rest that must succeed. Each case sets the sender, recipients, subject and body, sometimes with
 * HTML mode or attachments, and then calls execute. A refusal is detected when execute throws
 * CommandException. In the success cases, any CommandException is printed and then turned into a
 * test failure.
 */
package com.belvato.tests.utilities;

import com.belvato.common.command.CommandException;
import com.belvato.common.utilities.Emailer;

import java.io.File;
import java.util.ArrayList;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class EmailerTest extends TestCase {
	/**
	 * Sender and recipient addresses shared by all cases: two on one domain and two on another.
	 */
	private String Chris = "first.user@company.example";
	private String ChrisPrivate = "first.home@mail.example";
	
	private String Ulrich = "second.user@company.example";
	private String UlrichPrivate = "second.home@mail.example";

	public EmailerTest(String name) {
		super(name);
	}

	/**
	 * Opens the JUnit 3 Swing runner on this class when started as a program.
	 */
	public static void main(String[] args) {
		TestRunner.run(EmailerTest.class);
	}
		
	public void testSendMail() 
	{


		// MISSING FROM ADDRESS TEST
		Emailer em = new Emailer();
		// A null sender must make execute throw CommandException; fail raises
		// AssertionFailedError, which the catch does not handle, so a send that goes through fails
		// the test.
		em.setMailFrom(null);
		em.addMailTo(this.Chris);
		em.setSubjectLine("Test Email"); 
		em.setMessageText("This is a message from the Java Architechture Team!");
		try
		{
			em.execute();	
			fail("A missing from address should be refused.");
		}catch(CommandException e){
			System.out.println("Missing  mail From address test");
			System.out.println(e.getMessage());
		}
		
		// Missing to address test
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		// An empty string is given as the only To address.
		em.addMailTo("");
		em.setSubjectLine("Test Email"); 
		em.setMessageText("This is a message from the Java Architechture Team!");
		try
		{
			em.execute();	
			fail("An empty to address should be refused.");
		}catch(CommandException e){
			System.out.println("Missing  mail to address test");
			System.out.println(e.getMessage());
		}
		
		// Regular single address test
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		em.addMailTo(this.Chris);
		em.setSubjectLine("Test Email"); 
		em.setMessageText("This is a message from the Java Architechture Team!");
		try
		{
			// A CommandException here is printed and then made a failure by assertTrue(false); any
			// other exception type passes straight out of the method.
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using single address");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}

		// Regular address test with two emails
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		// Installs an empty ArrayList as the To list before two addresses are added, one of them
		// the sender's own.
		em.setMailTo(new ArrayList<>());
		em.addMailTo(this.Chris);
		em.addMailTo(this.Ulrich);
		em.setSubjectLine("Test Email"); 
		em.setMessageText("This is a message from the Java Architechture Team!");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using two mail to addresses");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}

		// long subject line test
		em = new Emailer();
				
		StringBuffer sb = new StringBuffer();
		
		// Builds 32,768 copies of 'a' (2^15), used below first as the subject and then as the
		// message body.
		for(int i=0; i < 32768; i++)
			sb.append('a');

		em.setMailFrom(this.Ulrich);
		em.setMailTo(new ArrayList<>());
		em.addMailTo(this.Chris);
		em.setSubjectLine(sb.toString()); 
		em.setMessageText("This is a message from the Java Architechture Team!");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using long subject line");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}




		// Long message test
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		em.setMailTo(new ArrayList<>());
		em.addMailTo(this.Chris);
		em.setSubjectLine("Test Email"); 
		em.setMessageText(sb.toString());
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using long message");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}


		// Single address test and HTML
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		em.addMailTo(this.Chris);
		// Switches the content type to HTML before the text is set; the body below is markup.
		em.setMimeTypeToHtml();
		em.setSubjectLine("Test Email"); 
		em.setMessageText("<htm><strong>This is a message from the Java Architechture Team!</strong></html>");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using single address and sending html");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}
		
		//Single address test and HTML with a cc
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		em.addMailTo(this.Chris);
		// The same address is both To and Cc, so execute must accept it twice across recipient
		// kinds.
		em.addMailCC(this.Chris);
		em.setMimeTypeToHtml();
		em.setSubjectLine("Test Email"); 
		em.setMessageText("<htm><strong>This is a message from the Java Architechture Team!</strong></html>");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using single address with a cc added");
			System.out.println(e.getMessage());
			Assert.assertTrue(false); 
		}
		
		
		//Single address test and HTML with a bcc
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		em.addMailTo(this.Chris);
		// As above, but the repeated address is a Bcc instead of a Cc.
		em.addMailBcc(this.Chris);
		em.setMimeTypeToHtml();
		em.setSubjectLine("Test Email"); 
		em.setMessageText("<htm><strong>This is a message from the Java Architechture Team!</strong></html>");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using single address, with a bcc added");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}


		// Single address test and HTML with a cc, bcc and attachments
		em = new Emailer();
		em.setMailFrom(this.Ulrich);
		em.addMailTo(this.Chris);
		em.addMailCC(UlrichPrivate);
		em.addMailBcc(Ulrich);
		em.addMailBcc(ChrisPrivate);
		em.setMimeTypeToHtml();
		// Five files are attached by absolute Windows paths, alongside one Cc and two Bcc
		// addresses.
		File f = new File("C:\\Wsad\\workspaceNew\\commonutilities\\classes\\com\\belvato\\common\\utilities\\test\\A_flea_and_a_fly_in_a_flue.txt");
		em.addAttachment(f);
		f = new File("C:\\Documents and Settings\\testuser\\My Documents\\F-18.mpeg");
		em.addAttachment(f);
		f = new File("C:\\Documents and Settings\\testuser\\My Documents\\jakarta tiles\\husted_ch11.pdf");
		em.addAttachment(f);
		f = new File("C:\\Documents and Settings\\testuser\\My Documents\\My Pictures\\photo.jpg");
		em.addAttachment(f);
		f = new File("C:\\Documents and Settings\\testuser\\My Documents\\Holiday Schedule 2003.doc");
		em.addAttachment(f);
		
		em.setSubjectLine("Test Email"); 
		em.setMessageText("<htm><strong>This is a message from the Java Architechture Team with attachments!</strong></html>");

		
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using single address with an attachment");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}		

		// Regular test with just bcc
		em = new Emailer();
		// No To address is set, only a Bcc, and the send must still succeed, unlike the blank-To
		// case above.
		em.setMailFrom(this.Chris);
		em.addMailBcc(this.Ulrich);
		em.setSubjectLine("Test Email that is just a BCC test"); 
		em.setMessageText("Message from the Java Architechture Team using a BCC address!");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using port and host");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}
		
		// Regular test with bcc and cc
		em = new Emailer();
		em.setMailFrom(this.Chris);
		em.addMailBcc(this.Ulrich);
		em.addMailCC(UlrichPrivate);
		em.setSubjectLine("Test Email that is just a BCC test"); 
		em.setMessageText("Message from the Java Architechture Team using a BCC address!");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using port and host");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}


		// Regular test with a specified smtp host and port
		em = new Emailer("mailhost.example", "25");
		em.setMailFrom(this.Ulrich);
		em.addMailTo(this.Chris);
		em.setSubjectLine("Test Email"); 
		em.setMessageText("Message from the Java Architechture Team using a specified smtp port and host!");
		try
		{
			em.execute();	
		}catch(CommandException e){
			System.out.println("Valid test using port and host");
			System.out.println(e.getMessage());
			Assert.assertTrue(false);
		}
	}
				
}
