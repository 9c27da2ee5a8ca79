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
 * Sends an Email message.
 * <b>Group</b>: Common
 * <b>SubSystem</b>: Utilities
 *
 */
public class Emailer extends Command
{

  /**
   * Logger 
   */
  private static final Logger logger = LogFactory.getLogger(Emailer.class);

  /**
   *  Who the email is from
   */
  private String mailFrom;

  /**
   * Who the email is going to.
   */
  private ArrayList mailTo = new ArrayList();

  /**
   * Who the cc is going to.
   */
  private ArrayList mailCC = new ArrayList();

  /**
   * Who the bcc is going to.
   */
  private ArrayList mailBcc = new ArrayList();

   /**
   * Attachments for the email message.
   */
  private ArrayList attachments = new ArrayList();

  /**
   * The subject of the email message.
   */
  private String subjectLine;

  /**
   * The text of the email message.
   */
  private String text;

  /**
   * The Mime message.
   */
  private MimeMessage message;

  /**
   * Is the content HTML.
   */
  private boolean html = false;

  /** count of recipients in message*/
  int recipientCount = 0;

  private Properties props = null;
  private Session session = null;
  private BodyPart messageBodyPart = null;
  private Multipart multipart = null;


  /**
   * Constructor for Emailer.
   */
  public Emailer()
  {
    props = System.getProperties();

    if (logger.isDebugEnabled())
    {
      logger.debug("smtpHost name is " + props.get("mail.smtp.host"));
      logger.debug("smtpPort is " + props.get("mail.smtp.port"));
    }

    session = Session.getDefaultInstance(props, null);

  }

  /**
   * Constructor for Emailer.
   * @param smtpHost
   * @param port
   */
  public Emailer(String smtpHost, String port)
  {

    // This Emailer's own host and port, over the system properties.
    props = new Properties(System.getProperties());

    if (logger.isDebugEnabled())
    {
      logger.debug("smtpHost name is " + smtpHost);
      logger.debug("smtpPort is " + port);
    }

    props.put("mail.smtp.host", smtpHost);
    props.put("mail.smtp.port", port);
    session = Session.getInstance(props, null);

  }

  public void setSubjectLine(final String string)
  {
    subjectLine = string;
  }

  public void setMessageText(final String string)
  {
    text = string;
  }

  public String getSubjectLine()
  {
    return subjectLine;
  }

  public String getMessageText()
  {
    return text;
  }

  /**
   * Adds an email address to the list of recipients.
   */
  public void addMailTo(String addr)
  {
    mailTo.add(addr);
  }

  /**
   * Sets the complete list of recipeicnts.
   */
  public void setMailTo(ArrayList list)
  {
    mailTo = list;
  }

  public void setMailFrom(String string)
  {
    mailFrom = string;
  }
  /**
   * Adds an email address to the list of cc recipients.
   */
  public void addMailCC(String cc)
  {
    mailCC.add(cc);
  }
  /**
   * Sets the complete list of cc recipeicnts.
   */
  public void setMailCC(ArrayList list)
  {
    mailCC = list;
  }

  /**
   * Adds an email address to the list of Bcc recipients.
   */
  public void addMailBcc(String bcc)
  {
    mailBcc.add(bcc);
  }
  /**
   * Sets the complete list of Bcc recipeicnts.
   */
  public void setMailBcc(ArrayList list)
  {
    mailBcc = list;
  }

  public String getMailFrom()
  {
    return mailFrom;
  }

  public ArrayList getMailTo()
  {
    return mailTo;
  }

  public ArrayList getMailBcc()
  {
    return mailBcc;
  }

  public ArrayList getMailCC()
  {
    return mailCC;
  }

  /**
   * @see com.belvato.common.command.Command#isInitialized()
   */
  public boolean isInitialized()
  {

    if (StringUtil.isEmpty(mailFrom))
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Missing valid mail from address");
      }

      return false;
    }

    if (mailTo.size() == 0 && mailCC.size() == 0 && mailBcc.size() == 0)
    {
      if (logger.isDebugEnabled())
      {
        logger.debug("Missing valid mail to address");
      }

      return false;
    }

    return true;
  }

  /**
   * @see com.belvato.common.command.Command#perform()
   */
  protected void perform() throws CommandException
  {
    try
    {
      session = Session.getInstance(props, null);
      message = new MimeMessage(session);
      messageBodyPart = new MimeBodyPart();
      multipart = new MimeMultipart();

      /** handle recipients */
      if (mailTo.size() > 0)
      {
        addAddr(mailTo, Message.RecipientType.TO);

        if (logger.isDebugEnabled())
        {
          logger.debug("Sending mail to " + mailTo.size() + " addresses.");
          logger.debug(mailTo.toString());
        }
      }

      /** handle cc */
      if (mailCC.size() > 0)
      {
        addAddr(mailCC, Message.RecipientType.CC);
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("Sending cc to " + mailCC.size() + " addresses.");
        logger.debug(mailCC.toString());
      }

      /** handle bcc */
      if (mailBcc.size() > 0)
      {
        addAddr(mailBcc, Message.RecipientType.BCC);
      }
      if (logger.isDebugEnabled())
      {
        logger.debug("Sending BCC to " + mailBcc.size() + " addresses.");
        logger.debug(mailBcc.toString());
      }
      /** set the from address */
      message.setFrom(new InternetAddress(mailFrom));
      /** set the subject line */
      message.setSubject(this.subjectLine);


      /** handle plain and html text */
      if (this.isHtml())
      {
        messageBodyPart.setContent(text, "text/html");
        if (logger.isDebugEnabled())
        {
          logger.debug("Sending mail as HTML");
        }
      }
      else
      {
        messageBodyPart.setText(text);
        if (logger.isDebugEnabled())
        {
          logger.debug("Sending mail as text");
        }
      }

      multipart.addBodyPart(messageBodyPart);

      /** add files to the message body */
      if (attachments.size() > 0)
      {
        this.addAttachments();
        if (logger.isDebugEnabled())
        {
          logger.debug("Sending " + attachments.size() + " attachments.");
        }
      }

      message.setContent(multipart);

      Transport.send(message);

      if (logger.isDebugEnabled())
      {
        logger.debug("Transport complete.");
      }
    }
    catch (Exception e)
    {
      throw new CommandException(e.getMessage());
    }

  }

  public boolean isHtml()
  {
    return html;
  }

  public void setMimeTypeToHtml()
  {
    html = true;
  }

  public void setMimeTypeToText()
  {
    html = false;
  }

  public void addAttachment(final File attachment)
  {
    attachments.add(attachment);
  }

  public ArrayList getAttachments()
  {
    return attachments;
  }

  public void setAttachments(ArrayList attachments)
  {
    this.attachments = attachments;
  }

  /**
   * Adds recipients to the message.
   * @param addrList
   */
  private void addAddr(ArrayList addrList, Message.RecipientType type)
    throws AddressException, MessagingException
  {

    Iterator itAddr = addrList.iterator();
    String addr = null;

    while (itAddr.hasNext())
    {
      addr = (String)itAddr.next();
      recipientCount++;

      /** handle first entry versus every other */
      if (recipientCount == 1)
      {
        message.setRecipient(type, new InternetAddress(addr));
      }
      else
      {
        message.addRecipient(type, new InternetAddress(addr));
      }

      if (logger.isDebugEnabled())
      {
        logger.debug(
          "Added " + recipientCount + " recipient: " + addr + " type: " + type.toString());
      }

    }

  }

  /**
   * Add attachments to message.
   * @throws MessagingException
   */
  private void addAttachments() throws MessagingException
  {
    Iterator itFile = attachments.iterator();
    File f = null;
    int count = 0; // for logging

    while (itFile.hasNext())
    {
      count++;
      f = (File)itFile.next();
      this.messageBodyPart = new MimeBodyPart();
      DataSource source = new FileDataSource(f.getAbsolutePath());
      this.messageBodyPart.setDataHandler(new DataHandler(source));
      this.messageBodyPart.setFileName(f.getName());
      multipart.addBodyPart(this.messageBodyPart);

      if (logger.isDebugEnabled())
      {
        logger.debug("Added attachment "
          + count
          + " file: "
          + f.getAbsolutePath());
      }

    }
  }

}
