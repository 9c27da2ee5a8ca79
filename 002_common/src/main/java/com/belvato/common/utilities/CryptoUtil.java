package com.belvato.common.utilities;

import com.belvato.common.UtilException;
import com.belvato.common.logging.LogFactory;
import com.belvato.common.logging.Logger;
import com.ibm.crypto.provider.IBMJCE;

import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import sun.misc.BASE64Decoder;
import sun.misc.BASE64Encoder;

/**
 * CryptoUtil provides a high level interface for encryption, key generation, and decryption.
*/
public class CryptoUtil {
	private static final Provider JCE = new IBMJCE();
	private static final BASE64Encoder encoder = new BASE64Encoder();
	private static final BASE64Decoder decoder = new BASE64Decoder();
	private static final String ALGORITHM = "Blowfish";
	private static final String DEFAULT_KEY = "DEFAULT_KEY_PLACEHOLDER";
	private static final int DEFAULT_KEY_SIZE = 128;
	private static final Logger logger = LogFactory.getLogger(CryptoUtil.class);
	
	/**
	 * load the required provider
	 */
	static {
		Security.addProvider(JCE);
	}

	private CryptoUtil() {
		// Prevent instantiation
	}

	/**
	 * Encrypts the data with the given key and returns it Base64 encoded.
	 */
	private static String encrypt(String key, String data) throws Exception {
		//check parameters
		if (StringUtil.isEmpty(key)) {
			throw new UtilException("key parameter is required");
		}
		if (StringUtil.isEmpty(data)) {
			throw new UtilException("data parameter is required");
		}
		
		//initialize return value
		String retVal = null;

		//generate the key
		if (logger.isDebugEnabled()) { logger.debug("Generating key."); }
		SecretKeySpec skeySpec = getSecretKeySpec(key);

		// Instantiate the cipher w/the provider
		if (logger.isDebugEnabled()) { logger.debug("Creating cipher."); }
		Cipher cipher = Cipher.getInstance(ALGORITHM, JCE.getName());

		if (logger.isDebugEnabled()) { logger.debug("Initialize cipher."); }
		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);

		// Perform encryption
		if (logger.isDebugEnabled()) { logger.debug("Encrypting data."); }
		byte[] encrypted = cipher.doFinal(data.getBytes());

		// Base64 encode the cipher text
		if (logger.isDebugEnabled()) { logger.debug("Creating return value."); }
		// The encoder and decoder keep state while they work, so one thread uses each at a time.
		synchronized (encoder) { retVal = encoder.encode(encrypted); }
		
		return retVal;
	}

	/**
	 * Decrypts Base64 encoded data with the given key.
	 */
	private static String decrypt(String key, String data) throws Exception {
		//check parameters
		if (StringUtil.isEmpty(key)) {
		    throw new UtilException("key parameter is required");
		}
		if (StringUtil.isEmpty(data)) {
		    throw new UtilException("data parameter is required");
		}

		//initialize return value
		String retVal = null;

		if (logger.isDebugEnabled()) { logger.debug("creating key."); }
		SecretKeySpec skeySpec = getSecretKeySpec(key);

		if (logger.isDebugEnabled()) { logger.debug("Creating cipher object."); }
		Cipher cipher = Cipher.getInstance(ALGORITHM, JCE.getName());

		if (logger.isDebugEnabled()) { logger.debug("intializing cipher object."); }
		cipher.init(Cipher.DECRYPT_MODE, skeySpec);

		// Perform decryption
		if (logger.isDebugEnabled()) { logger.debug("decrypting data."); }
		byte[] decoded;
		synchronized (decoder) { decoded = decoder.decodeBuffer(data); }
		byte[] decrypted = cipher.doFinal(decoded);

		if (logger.isDebugEnabled()) { logger.debug("Creating return value."); }
		retVal = new String(decrypted);

		return retVal;
	}

	/**
	 * Encrypts the data with a key derived from the default key.
	 */
	public static String encrypt(String data) throws Exception {
		return encrypt(generateKey(DEFAULT_KEY), data);
	}

	/**
	 * Decrypts the data with a key derived from the default key.
	 */
	public static String decrypt(String data) throws Exception {
		//check parameter
		if (StringUtil.isEmpty(data)) {
			throw new UtilException("data parameter is required");
		}
		return decrypt(generateKey(DEFAULT_KEY), data);
	}

	/**
	 * Encrypts the password with a key derived from the password itself.
	 */
	public static String encryptPassword(String password) throws UtilException, Exception {
		//check parameter
		if (StringUtil.isEmpty(password)) {
		    throw new UtilException("password parameter is required");
		}
		return encrypt(generateKey(password), password);
	}

	/**
	 * Decrypts the encrypted password with a key derived from the password.
	 */
	public static String decryptPassword(String password, String encryptedPassword) 
		throws UtilException, Exception {
		//check parameters
		if (StringUtil.isEmpty(password)) {
			throw new UtilException("password parameter is required");
		}
		if (StringUtil.isEmpty(encryptedPassword)) {
			throw new UtilException("encryptedPassword parameter is required");
		}
		return decrypt(generateKey(password), encryptedPassword);
	}

	/**
	 * Generates a Base64 encoded key seeded from the given string.
	 */
	private static String generateKey(String key) throws Exception {
		//create Key Generator
		if (logger.isDebugEnabled()) { logger.debug("Creating KeyGenerator object."); }
		KeyGenerator kgen;
		kgen = KeyGenerator.getInstance(ALGORITHM, JCE.getName());

		//create and initializer Secure Random Number Generator
		if (logger.isDebugEnabled()) { logger.debug("Creating SecureRandom object."); }
		// SHA1PRNG seeded before its first use repeats its output, so a text always gives one key.
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", JCE.getName());
		random.setSeed(key.getBytes());

		//initialize Key Generator and generate key
		if (logger.isDebugEnabled()) { logger.debug("Intializing key."); }
		kgen.init(DEFAULT_KEY_SIZE, random);

		//generate the secret key
		if (logger.isDebugEnabled()) { logger.debug("Generating key."); }
		SecretKey skey = kgen.generateKey();

		//get raw key data
		byte[] raw = skey.getEncoded();

		//return the key
		if (logger.isDebugEnabled()) { logger.debug("Returning decoded key."); }
		synchronized (encoder) { return encoder.encode(raw); }
	}

	private static SecretKeySpec getSecretKeySpec(String key) throws Exception {
		//Convert the raw key material into a SecretKey
		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), ALGORITHM);
		return skeySpec;
	}

}
