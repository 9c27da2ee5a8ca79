/*
 * Checks CryptoUtil as two pairs, encrypt with decrypt and encryptPassword with decryptPassword.
 * Null input must give null, and encrypting then decrypting the sample text must give it back
 * unchanged. Exceptions from each call are only printed, so a failure shows up as a wrong value in
 * the assertion that follows rather than as a test error.
 */
package com.belvato.tests.utilities;

import com.belvato.common.utilities.CryptoUtil;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.swingui.TestRunner;

public class CryptoUtilTest extends TestCase
  {
    /**
     * Creates a new <code>CryptoUtilTest</code> instance.
     * 
     * @param arg0
     *          name of the test
     */
    public CryptoUtilTest(String arg0)
      {
        super(arg0);
      }

    /**
     * Runs this class in the Swing JUnit runner.
     */
    public static void main(String[] args)
      {
        TestRunner.run(CryptoUtilTest.class);
      }

    public void testEncrypt()
      {
        // Starts as null, so a throwing encrypt still leaves a value for the null assertion to
        // check.
        String value = null;
        try
          {
            value = CryptoUtil.encrypt(null);
          }
        catch (Exception e)
          {
            e.printStackTrace();
          }
        Assert.assertNull(value);

        String toEncrypt = "sample";

        // If this call throws, value stays null. decrypt(null) then yields null, as testDecrypt
        // asserts, and the final assertEquals fails against sample.
        try
          {
            value = CryptoUtil.encrypt(toEncrypt);
          }
        catch (Exception e1)
          {
            e1.printStackTrace();
          }

        String decrypted = null;
        try
          {
            decrypted = CryptoUtil.decrypt(value);
          }
        catch (Exception e2)
          {
            System.out.println(e2.getMessage());
          }

        Assert.assertEquals(toEncrypt, decrypted);
      }

    /**
     * Same round trip as testEncrypt, but it first requires decrypt(null) to return null.
     */
    public void testDecrypt()
      {
        String value = null;
        try
          {
            value = CryptoUtil.decrypt(null);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
          }
        Assert.assertNull(value);

        String toEncrypt = "sample";

        try
          {
            value = CryptoUtil.encrypt(toEncrypt);
          }
        catch (Exception e1)
          {
            e1.printStackTrace();
            System.out.println(e1.getMessage());
          }

        String decrypted = null;
        try
          {
            decrypted = CryptoUtil.decrypt(value);
          }
        catch (Exception e2)
          {
            System.out.println(e2.getMessage());
            e2.printStackTrace();
          }

        Assert.assertEquals(toEncrypt, decrypted);
      }

    /**
     * Null passed to encryptPassword must return null. decryptPassword receives the clear text
     * together with the encrypted value, and it must return the clear text.
     */
    public void testEncryptPassword()
      {
        String value = null;
        try
          {
            value = CryptoUtil.encryptPassword(null);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
          }
        Assert.assertNull(value);

        String toEncrypt = "sample";

        try
          {
            value = CryptoUtil.encryptPassword(toEncrypt);
          }
        catch (Exception e1)
          {
            System.out.println(e1.getMessage());
            e1.printStackTrace();
          }

        String decrypted = null;
        try
          {
            decrypted = CryptoUtil.decryptPassword(toEncrypt, value);
          }
        catch (Exception e2)
          {
            System.out.println(e2.getMessage());
            e2.printStackTrace();
          }

        Assert.assertEquals(toEncrypt, decrypted);
      }

    /**
     * With both arguments null, decryptPassword must give null. The same password round trip as in
     * testEncryptPassword must then return sample.
     */
    public void testDecryptPassword()
      {
        String value = null;
        try
          {
            value = CryptoUtil.decryptPassword(null, null);
          }
        catch (Exception e)
          {
            System.out.println(e.getMessage());
            e.printStackTrace();
          }
        Assert.assertNull(value);

        String toEncrypt = "sample";

        try
          {
            value = CryptoUtil.encryptPassword(toEncrypt);
          }
        catch (Exception e1)
          {
            System.out.println(e1.getMessage());
            e1.printStackTrace();
          }

        String decrypted = null;
        try
          {
            decrypted = CryptoUtil.decryptPassword(toEncrypt, value);
          }
        catch (Exception e2)
          {
            System.out.println(e2.getMessage());
            e2.printStackTrace();
          }

        Assert.assertEquals(toEncrypt, decrypted);
      }
  }
