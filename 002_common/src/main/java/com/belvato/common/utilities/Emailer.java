package com.belvato.common.utilities;

import com.belvato.common.command.Command;
import com.belvato.common.command.CommandException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** 
 * Emailer allows the user to share a mail server configuration, and populate an
 * instance that sets the fields needed to send an email.  The Emailer class also
 * extends Command.  This allows the Emailer class to be controlled via a CommandChain, 
 * and take advantage of CommonFW logging services.
 */
public class Emailer extends Command {

	private static final Logger logger = LogFactory.getLogger(Emailer.class);
	private String mailFrom;
	private ArrayList mailTo = new ArrayList();
	private ArrayList mailCC = new ArrayList();
	private ArrayList mailBcc = new ArrayList();
	private ArrayList attachments = new ArrayList();
	private String subjectLine;
	private String text;
	private MimeMessage message;
	private boolean html = false;
	int recipientCount = 0;
	private Properties props = null;
	private Session session = null;
	private BodyPart messageBodyPart = null; 
	private Multipart multipart = null;

	/**
	 * Public constructor, when this constructor is called properties are loaded from system
	 * properties.
	 */
	public Emailer() {
		// Get system properties
		props = System.getProperties();
		if(logger.isDebugEnabled()) {
			logger.debug("smtpHost name is "+props.get("mail.smtp.host"));
			logger.debug("smtpPort is "+props.get("mail.smtp.port"));
		}
		// Get session
		session = Session.getDefaultInstance(props, null);

	}
	/**
	 * Public constructor, when this constructor is used the smtp host and port are
	 * put over the system properties, for this Emailer alone.
	 *
	 * @param	smtpHost			The smtp host name
	 * @param	port				The port number used by the smtp server
	 *
	 */
	public Emailer(String smtpHost, String port) {
		
		// Get system properties
		props = new Properties(System.getProperties());
		
		if(logger.isDebugEnabled()) {
			logger.debug("smtpHost name is "+smtpHost);
			logger.debug("smtpPort is "+port);
		}

		// Setup mail server
		props.put("mail.smtp.host", smtpHost);
		props.put("mail.smtp.port", port);

		// Get session
		session = Session.getInstance(props, null);

	}
		
	/**
	 * Allows you to set the subject line of the email
	 *
	 * @param	subject		The subject line you wish to use
	 *
	 */
	public void setSubjectLine(String subject){
		subjectLine=subject;
	}
		
	/**
	 * Allows you to set the body text portion of the email
	 *
	 * @param	messageText		The text of the message you wish to send
	 * 
	 */
	public void setMessageText(String messageText){
		text=messageText;
	}
	
	/**
	 * Gets the subject line of the email
	 *
	 */
	public String getSubjectLine(){
		return(subjectLine);
	}
		
	/**
	 * Gets the body text portion of the email
	 *
	 */
	public String getMessageText(){
		return(text);
	}
		
		
	/**
	 * Allows you to add an address to the "to" field
	 *
	 * @param	addr		The email address you wish to add
	 * 
	 */
	public void addMailTo(String addr){
		mailTo.add(addr);
	}
	
	/**
	 * Allows you to set an ArrayList of addresses to the "to" field
	 *
	 * @param	list		The list of addresses you wish to set
	 * 
	 */
	public void setMailTo(ArrayList list){
		mailTo = list;
	}
	
	
	/**
	 * Allows you to set the "from" email address
	 *
	 * @param	from		The email address you wish to send from
	 * 
	 */
	public void setMailFrom(String from){
		mailFrom = from;
	}

	/**
	 * Allows you to a single recipient to the cc list for an email
	 *
	 * @param	cc		The email address you wish to add
	 * 
	 */
	public void addMailCC(String cc){
		mailCC.add(cc);
	}
	
	
	/**
	 * Allows you to set an ArrayList of addresses to the "cc" field
	 *
	 * @param	list		The list of addresses you wish to set
	 * 
	 */
	public void setMailCC(ArrayList list){
		mailCC = list;
	}

	/**
	 * Allows you to a single recipient to the bcc list for an email  
	 *
	 * @param	bcc		The email address you wish to add
	 * 
	 */
	public void addMailBcc(String bcc){
		mailBcc.add(bcc);
	}
	
	/**
	 * Allows you to set an ArrayList of addresses to the "bcc" field
	 *
	 * @param	list		The list of addresses you wish to set
	 * 
	 */	
	public void setMailBcc(ArrayList list){
		mailBcc = list;
	}
		

	
	/**
	 * Returns the "from" address.
	 *
	 */
	public String getMailFrom(){
		return mailFrom;
	}
	
	/**
	 * Returns an ArrayList of "to" addresses.
	 *
	 */
	public ArrayList getMailTo(){
		return mailTo;
	}
	
	/**
	 * Returns an ArrayList of "bcc" addresses.
	 *
	 */
	public ArrayList getMailBcc(){
		return mailBcc;
	}
		
	
	/**
	 * Returns an ArrayList of "cc" addresses.
	 *
	 */
	public ArrayList getMailCC(){
		return mailCC;
	}
		
	/**
	 * returns true if minimum set of data has been set, return false if data is not set.
	 * the only fields required are from address and at least one address in the to, cc, bcc fields.
	 * 
	 *  @see com.belvato.common.command.Command#isInitialized()
	 */
	public boolean isInitialized() {
		// Verify from
		if (StringUtil.isEmpty(mailFrom)) {
			if (logger.isDebugEnabled()) {
				logger.debug("Missing valid mail from address");
			}
			return false;
		}
		// Verify to, cc or bcc
		if (mailTo.size() == 0 && mailCC.size() == 0 && mailBcc.size() == 0) {
			if (logger.isDebugEnabled()) {
				logger.debug("Missing valid mail to address");
			}
			return false;
		}
		
		return true;
	}


	/**
	 * 
	 * Sends the email. The email is constructed by the addMailTo,addMailFrom... methods above
	 * 
	 * @see com.belvato.common.command.Command#perform()
	 */
	protected void perform() throws CommandException {
		try {
		  //ReInitialize session
		  session = Session.getInstance(props, null);
		
		  //Reinitialize message
		   message = new MimeMessage(session);
		   messageBodyPart = new MimeBodyPart();
		   multipart = new MimeMultipart();
		   
			// Add addresses 'To'
			if (mailTo.size() > 0) {
				addAddr(mailTo, Message.RecipientType.TO);
				if (logger.isDebugEnabled()) {
					logger.debug("Sending mail to "+mailTo.size()+" addresses.");
					logger.debug(mailTo.toString());
				}
			}
			// Add addresses 'cc'
			if (mailCC.size() > 0) {
				addAddr(mailCC, Message.RecipientType.CC);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Sending cc to "+mailCC.size()+" addresses.");
				logger.debug(mailCC.toString());
			}
			// Add addresses 'bcc'
			if (mailBcc.size() > 0) {
				addAddr(mailBcc, Message.RecipientType.BCC);
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Sending BCC to "+mailBcc.size()+" addresses.");
				logger.debug(mailBcc.toString());
			}
			
			//	Set from address  
			message.setFrom(new InternetAddress(mailFrom));
			//	Set mail subject
			message.setSubject(subjectLine);
			
			if(isHtml()) {
				messageBodyPart.setContent(text, "text/html");
				if (logger.isDebugEnabled()) {logger.debug("Sending mail as HTML");}
			} else {
				//	Set the mail text
				messageBodyPart.setText(text);
				if (logger.isDebugEnabled()) {logger.debug("Sending mail as text");}
			}
			multipart.addBodyPart(messageBodyPart);
			
			//loop through the attachment list, and add them to the end of the email
			if(attachments.size()>0){
				addAttachments();
				if (logger.isDebugEnabled()) {logger.debug("Sending "+attachments.size()+" attachments.");}
			}
			//add all parts and send the mail
			message.setContent(multipart);
			Transport.send(message);
			if (logger.isDebugEnabled()) {logger.debug("Transport complete.");}

		} catch (Exception e) {
			throw new CommandException(e.getMessage());
		}
	}

	/**
	 * Checks a flag to see if the mime type flag is set to HTML
	 * @return boolean
	 */
	public boolean isHtml() {
		return html;
	}

	/**
	 * Sets the flag to mime type HTML
	 */
	public void setMimeTypeToHtml() {
		this.html = true;
	}
	/**
	 * Sets the flag to mime type TEXT
	 */ 
	public void setMimeTypeToText() {
		this.html = false;
	}
	
	/**
	 * Adds the file as an attachment to the email.
	 * @param attachment - a file object
	 */
	public void addAttachment(File attachment){
		attachments.add(attachment);
	}


	/**
	 * Returns an array list of file objects to be attached to the mail
	 * @return the attachment files
	 */
	public ArrayList getAttachments() {
		return attachments;
	}

	/**
	 * Sets a list of files that are to be attached to the end of the mail message
	 * @param attachments
	 */
	public void setAttachments(ArrayList attachments) {
		this.attachments = attachments;
	}

	/**
	 * Adds each attachment file as a separate body part of the message.
	 */
	private void addAttachments() throws MessagingException  {
		Iterator itFile = attachments.iterator();
		int count=0;
		while (itFile.hasNext()){
			count++;
			File f = (File)itFile.next();
			messageBodyPart = new MimeBodyPart();
			DataSource source = (DataSource) new FileDataSource(f.getAbsolutePath());
			messageBodyPart.setDataHandler(new DataHandler(source));
			messageBodyPart.setFileName(f.getName());
			multipart.addBodyPart(messageBodyPart);
			if (logger.isDebugEnabled()) {logger.debug("Added attachment "+count+" file: "+f.getAbsolutePath());}
		}
	}


		
		
	/**
	 * private method to perform common address add logic
	 *
	 * @param		addrList	A list of addresses to add
	 * @param		type	the recipient type (TO,CC,BCC)
	 */
	private void addAddr(ArrayList addrList, Message.RecipientType type) throws AddressException, MessagingException {
		Iterator itAddr = addrList.iterator();
		while (itAddr.hasNext()) {
			String addr = (String)itAddr.next();
			recipientCount++;
			if (recipientCount == 1) {
				message.setRecipient(type, new InternetAddress(addr));  
			} else {
				message.addRecipient(type, new InternetAddress(addr)); 
			}
			if (logger.isDebugEnabled()) {
				logger.debug("Added "+recipientCount+" recipient: "+addr+" type: "+type.toString());
			}

		}
	}
}
