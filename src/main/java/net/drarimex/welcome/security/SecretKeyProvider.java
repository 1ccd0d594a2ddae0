/*
 * Supplies an AES key kept in preferences, generating one on first use. getInstance builds a new
 * provider on every call, and the constructor already calls getSecretKey, so a key is stored once
 * any instance is made.
 */
package net.drarimex.welcome.security;

import android.security.KeyChain;
import android.security.keystore.KeyProperties;

import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.drarimex.welcome.utils.PreferenceUtils;

public class SecretKeyProvider {

    private SecretKeyProvider() {
        KeyChain.isBoundKeyAlgorithm(KeyProperties.KEY_ALGORITHM_RSA);
        getSecretKey();
    }

    public static SecretKeyProvider getInstance() {
        return new SecretKeyProvider();
    }

    public SecretKey getSecretKey() {
        SecretKey secretKey;
        if (PreferenceUtils.getSecretKey() == null) {
            // 32 random bytes give a 256-bit AES key, created only when none is stored.
            byte[] keyBytes = new byte[32];
            SecureRandom secureRandom = new SecureRandom();
            secureRandom.nextBytes(keyBytes);
            secretKey = new SecretKeySpec(keyBytes, "AES");
            PreferenceUtils.saveSecretKey(secretKey);
        }
        // The result is always read back from preferences, so callers get the stored key,
        // including one just saved.
        return PreferenceUtils.getSecretKey();
    }
}
