package com.belvato.common.utilities;

import com.belvato.common.UtilException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.ibm.crypto.provider.IBMJCE;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption/Decryption utility routines
 *
 *
 *
 */
public class CryptoUtil
{

  /**
   * IBMJCE instance.
   */
  private static final Provider JCE = new IBMJCE();

  /**
   * Base64 encoder.
   */
  private static final Base64.Encoder encoder = Base64.getMimeEncoder();

  /**
   * Base64 deocder.
   */
  private static final Base64.Decoder decoder = Base64.getMimeDecoder();

  /**
   * Algorithm to be used to generate key
   */
  private static final String ALGORITHM = "Blowfish";

  /**
   * Default key.
   */
  private static final String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";

  /**
   * Default key size.
   */
  private static final int DEFAULT_KEY_SIZE = 128;

  /**
   * Logger
   */
  private static final Logger logger = LogFactory.getLogger(CryptoUtil.class);

  /**
   * Private constructor to prevent instance creation.
   */
  private CryptoUtil() {}

  static
  {
    Security.addProvider(JCE);
  }

  /**
   * Encrypt a plain text string using the provided key.
   *
   * @param key Key string.
   * @param data Text string to encrypt.
   * @return Encrypted text as a Base64 encoded string.
   */
  private static String encrypt(String key, String data) throws Exception
  {

    if (StringUtil.isEmpty(key))
    {
      throw new UtilException("key parameter is required");
    }

    if (StringUtil.isEmpty(data))
    {
      throw new UtilException("data parameter is required");
    }

    String retVal = null;

    if (logger.isDebugEnabled())
    {
      logger.debug("Generating key.");
    }

    SecretKeySpec skeySpec = getSecretKeySpec(key);

    if (logger.isDebugEnabled())
    {
      logger.debug("Creating cipher.");
    }

    Cipher cipher = Cipher.getInstance(ALGORITHM, JCE.getName());

    if (logger.isDebugEnabled())
    {
      logger.debug("Initialize cipher.");
    }

    cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

    if (logger.isDebugEnabled())
    {
      logger.debug("Encrypting data.");
    }

    byte[] encrypted = cipher.doFinal(data.getBytes());

    if (logger.isDebugEnabled())
    {
      logger.debug("Creating return value.");
    }
    retVal = encoder.encodeToString(encrypted);

    return retVal;
  }

  /**
   * Decrypt a plain text string using the provided key.
   *
   * @param key String used to encrypt the text data. This must exactly match the key used to encrypt the text or the
   * text will not be decrypted property.
   * @param data Base64 encoded string of encrypted text.
   * @return The original plain text string of encrypted data.
   */
  private static String decrypt(String key, String data) throws Exception
  {
    if (StringUtil.isEmpty(key))
    {
      throw new UtilException("key parameter is required");
    }

    if (StringUtil.isEmpty(data))
    {
      throw new UtilException("data parameter is required");
    }

    String retVal = null;

    if (logger.isDebugEnabled())
    {
      logger.debug("creating key.");
    }
    SecretKeySpec skeySpec = getSecretKeySpec(key);

    if (logger.isDebugEnabled())
    {
      logger.debug("Creating cipher object.");
    }
    Cipher cipher = Cipher.getInstance(ALGORITHM, JCE.getName());

    if (logger.isDebugEnabled())
    {
      logger.debug("intializing cipher object.");
    }
    cipher.init(Cipher.DECRYPT_MODE, skeySpec);

    if (logger.isDebugEnabled())
    {
      logger.debug("decrypting data.");
    }
    byte[] decrypted = cipher.doFinal(decoder.decode(data));

    if (logger.isDebugEnabled())
    {
      logger.debug("Creating return value.");
    }
    retVal = new String(decrypted);

    return retVal;
  }

  /**
   * Encrypt a plain text string using a default key.
   *
   * @param data Text string to encrypt.
   * @return Encrypted text as a Base64 encoded string.
   */
  public static String encrypt(String data) throws Exception
  {

    return encrypt(generateKey(DEFAULT_KEY), data);

  }

  /**
   * Decrypt a plain text string using a default key.
   *
   * @param data Base64 encoded string of encrypted text.
   * @return The original plain text string of encrypted data.
   */
  public static String decrypt(String data) throws Exception
  {

    if (StringUtil.isEmpty(data))
    {
      throw new UtilException("data parameter is required");
    }

    return decrypt(generateKey(DEFAULT_KEY), data);

  }

  /**
   * Encrypt a password for storage.
   *
   * @param password The password to encrypt.
   * @return An encrypted version of the password.
   */
  public static String encryptPassword(String password) throws UtilException, Exception
  {

    if (StringUtil.isEmpty(password))
    {
      throw new UtilException("password parameter is required");
    }

    return encrypt(generateKey(password), password);

  }

  /**
   * Decrypt an encrypted password.
   *
   * @param password The plain text of the password.
   * @param encryptedPassword The previously encrypted version of the password.
   * @return The password in decrypted form.
   */
  public static String decryptPassword(String password, String encryptedPassword) throws UtilException, Exception
  {

    if (StringUtil.isEmpty(password))
    {
      throw new UtilException("password parameter is required");
    }

    if (StringUtil.isEmpty(encryptedPassword))
    {
      throw new UtilException("encryptedPassword parameter is required");
    }

    return decrypt(generateKey(password), encryptedPassword);
  }

  /**
   * Generate encryption key based on a string value and the default key size.
   *
   * @param key Text value to generate key.
   * @return The generated key as a Base64 encoded string.
   * @see javax.crypto.KeyGenerator
   */
  private static String generateKey(String key) throws Exception
  {
    if (logger.isDebugEnabled())
    {
      logger.debug("Creating KeyGenerator object.");
    }
    KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM, JCE.getName());
    if (logger.isDebugEnabled())
    {
      logger.debug("Creating SecureRandom object.");
    }
    // SHA1PRNG seeded before its first use repeats its output, so a text always gives one key.
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG", JCE.getName());
    random.setSeed(key.getBytes());
    if (logger.isDebugEnabled())
    {
      logger.debug("Intializing key.");
    }
    kgen.init(DEFAULT_KEY_SIZE, random);
    if (logger.isDebugEnabled())
    {
      logger.debug("Generating key.");
    }
    SecretKey skey = kgen.generateKey();
    byte[] raw = skey.getEncoded();
    if (logger.isDebugEnabled())
    {
      logger.debug("Returning decoded key.");
    }

    return encoder.encodeToString(raw);
  }

  /**
   * Create and return a secret key specification to use with encryption method calls.
   *
   * @param key Text key to generate the value.
   * @return Secret key specification.
   */
  private static SecretKeySpec getSecretKeySpec(String key) throws Exception
  {
    SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM);

    return skeySpec;
  }
}
