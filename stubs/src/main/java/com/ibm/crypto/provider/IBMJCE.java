package com.ibm.crypto.provider;

import java.security.Provider;

/**
 * Stand-in for the IBMJCE security provider of IBM's JDK, which CryptoUtil names. It offers the
 * Blowfish cipher and key generator and a SecureRandom that repeats its output for a given seed,
 * each handed to the JDK's own implementation by class name.
 */
public final class IBMJCE extends Provider {

    public IBMJCE() {
        super("IBMJCE", 1.0, "Stand-in for IBMJCE: Blowfish Cipher and KeyGenerator, SHA1PRNG SecureRandom");
        put("Cipher.Blowfish", "com.sun.crypto.provider.BlowfishCipher");
        put("KeyGenerator.Blowfish", "com.sun.crypto.provider.BlowfishKeyGenerator");
        put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
    }
}
