/*
 * Holds console checks for common utility classes: host and mail settings, config names, currency
 * and date formatting, resource loading, mail sender construction and an encrypt-then-decrypt
 * round trip. Each check prints values instead of asserting on them. main calls only
 * testCryptoUtil; the other methods run only when invoked directly. The constants supply the
 * package and file names that the FileUtil checks pass to its loaders.
 */
package com.belvato.tests;

import com.belvato.common.UtilException;
import com.belvato.common.config.ConfigUtil;
import com.belvato.common.utilities.CryptoUtil;
import com.belvato.common.utilities.DateUtil;
import com.belvato.common.utilities.Emailer;
import com.belvato.common.utilities.FileUtil;
import com.belvato.common.utilities.NumberUtil;
import com.belvato.common.utilities.Util;

import java.io.File;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Properties;


/**
 * Tester class.
 */
public class TestUtility {
  private static final String CONFIG_FILE_NAME = "bax-app-config.xml";
  private static final String INFO_FILE_NAME = "info.properties";
  private static final String ERRORS_FILE_NAME = "errors.properties";
  private static final String CONFIG_PACKAGE = "com.belvato.config";
  private static final String QUERIES_PACKAGE = "com.belvato.queries";

  /**
   * @param args the command line arguments
   */
  public static void main(String args[]) throws UtilException {
    System.out.println("START OF TEST for common.utilities - " + new Date());
    TestUtility tu = new TestUtility();
    // testCryptoUtil is private, so within this class main is its caller; because it catches every
    // exception itself, a crypto failure prints a stack trace rather than ending main.
    tu.testCryptoUtil();
  }


  /**
   * test Util class
   */
  public void testUtil() throws UtilException {
    System.out.println("getHostName: " + Util.getHostName());
    System.out.println("smtp host name: " + Util.getMailSmtpHost());
    System.out.println("smtp port: " + Util.getMailSmtpPort());
    System.out.println("BAX_SERVER_TYPE: " + Util.getBaxServerType());
    System.out.println("ConfigUtil.getInstance().getInfoFileName(): " + ConfigUtil.getInfoFileName());

    System.out.println("NumberUtil.formatCurrency(19.95f): " + NumberUtil.formatCurrency(19.95f));

    Date date = new Date();
    System.out.println("date.toString(): " + date.toString());
    System.out.println("DateUtil.trunc(date): " + DateUtil.trunc(date));

  }


  /**
   * test FileUtil class
   */
  public void testFileUtil() throws UtilException {
    System.out.println("getHostName: " + Util.getHostName());

    Properties prop = FileUtil.loadPropertiesUsingCL(CONFIG_PACKAGE, INFO_FILE_NAME);
    System.out.println("prop: " + prop);

    String qry = FileUtil.loadContentUsingCL(QUERIES_PACKAGE, "select_dummy.sql");
    System.out.println("qry: " + qry);

    // Appending ".sub1" gives "com.belvato.queries.sub1", so the loader is checked against a
    // nested package as well as the top one.
    String qry2 = FileUtil.loadContentUsingCL(QUERIES_PACKAGE + ".sub1", "select_dummy2.sql");
    System.out.println("qry2: " + qry2);

    try {
      // A null file name is passed on purpose; only UtilException is caught, so any other
      // exception type the loader throws leaves the method.
      FileUtil.loadContentUsingCL(QUERIES_PACKAGE, null);
    }
    catch (UtilException ue) {
      System.out.println("caught UtilException: " + ue.getMessage());
    }

    String configFilePath = FileUtil.getFileUsingCL(CONFIG_PACKAGE, CONFIG_FILE_NAME).getAbsolutePath();
    System.out.println("configFilePath: " + configFilePath);

  }


  /**
   * test FileUtil class
   */
  public void testFile() throws UtilException {
    String configFilePath = FileUtil.getFileUsingCL(CONFIG_PACKAGE, CONFIG_FILE_NAME).getAbsolutePath();
    // Assigned up front because the catch blocks below only print the stack trace, and the file
    // check below reads this variable either way.
    String configFilePath2 = new String();
    try {
      // Same resource as above, but taken as a URL string; the two exists() results below compare
      // a plain path with a URL string passed to the File constructor.
      configFilePath2 = FileUtil.getFileUsingCL(CONFIG_PACKAGE, CONFIG_FILE_NAME).toURL().toString();
    } catch (MalformedURLException e) {
      e.printStackTrace();
    } catch (UtilException e) {
      e.printStackTrace();
    }

    File f = new File(configFilePath);
    File f2 = new File(configFilePath2);

    System.out.println("file: " + f.exists());
    System.out.println("file2: " + f2.exists());
  }


  /**
   * test Emailer construction
   */
  public void testEmailer() throws UtilException {
    // Only construction is checked; the instance is discarded, and any exception from the
    // constructor leaves the method.
    new Emailer();
  }


  /**
   * test NumberUtil
   */
  public void testNumberUtil() throws UtilException {
    System.out.println(NumberUtil.formatCurrency(19.95f));
    // The three values differ only in the third decimal, one below and one above the midpoint, so
    // the output shows how formatCurrency rounds or truncates.
    System.out.println(NumberUtil.formatCurrency(19.953f));
    System.out.println(NumberUtil.formatCurrency(19.956f));
  }

  /**
   * test Encrypt passwords and decrypt data
   */
  private void testCryptoUtil() throws UtilException {
    System.out.println("test CryptoUtil");
    try {
      // Decrypting the freshly encrypted value closes the round trip, so the second printed line
      // should read back "test123" if the two calls match.
      String encryptedValue = CryptoUtil.encrypt("test123");
      System.out.println(" >> encrypt test123: " + encryptedValue);
      System.out.println(" >> decrypt: " + CryptoUtil.decrypt(encryptedValue));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * print the application name
   */
  public void testUtilConfig() {
    System.out.println("testGetAppName()");
    System.out.println(" >> ConfigUtil.getInstance().getAppName(): " + ConfigUtil.getAppName());
  }
}
