/*
 * Checks that CryptoUtil round-trips both general text and passwords, and that it refuses missing
 * arguments with fixed messages.
 */
package com.belvato.common.utilities;

import com.belvato.common.UtilException;

import junit.framework.TestCase;

public class CryptoUtilTest extends TestCase {

    public void testEncryptThenDecryptGivesThePlainTextBack() throws Exception {
        // Long enough for the Base64 text to be broken over two lines.
        String text = "A text long enough to need more than one line of Base64 cipher text.";
        String cipherText = CryptoUtil.encrypt(text);
        // A cipher text that differs from the input shows encrypt changed it. decrypt must restore
        // the text exactly, line break included.
        assertFalse(text.equals(cipherText));
        assertEquals(text, CryptoUtil.decrypt(cipherText));
    }

    public void testEncryptPasswordThenDecryptPassword() throws Exception {
        String cipherText = CryptoUtil.encryptPassword("s3cret");
        // decryptPassword takes the plain password together with its cipher text and is expected
        // to return that password.
        assertEquals("s3cret", CryptoUtil.decryptPassword("s3cret", cipherText));
    }

    /**
     * A null to encrypt and an empty string to decrypt get the same message, so an empty string
     * counts as missing data; an empty password gets a message of its own.
     */
    public void testEncryptRefusesNull() throws Exception {
        try {
            CryptoUtil.encrypt(null);
            fail("encrypt(null) should throw");
        } catch (UtilException expected) {
            assertEquals("data parameter is required", expected.getMessage());
        }
        try {
            CryptoUtil.decrypt("");
            fail("decrypt(\"\") should throw");
        } catch (UtilException expected) {
            assertEquals("data parameter is required", expected.getMessage());
        }
        try {
            CryptoUtil.decryptPassword("", CryptoUtil.encryptPassword("s3cret"));
            fail("decryptPassword without a password should throw");
        } catch (UtilException expected) {
            assertEquals("password parameter is required", expected.getMessage());
        }
    }
}
