/*
 * Stores values as JSON strings in an encrypted SharedPreferences file named after the app_name
 * string resource. Each read or write builds the encrypted preferences again and serializes
 * through JsonUtils. Writes use apply. getValueOrDefault returns the default when a key is
 * missing, empty or parses to null.
 */
package net.drarimex.welcome.utils;

import android.content.SharedPreferences;

import at.favre.lib.armadillo.Armadillo;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.MyApplication;
import net.drarimex.welcome.models.User;

public final class PreferenceUtils {

    /**
     * Read once at class load, so MyApplication.instance must already be set before any method
     * here is called.
     */
    private static final String prefsFileName = MyApplication.instance.getResources().getString(R.string.app_name);

    private static SharedPreferences getEncryptedPrefs() {
        Armadillo.Builder builder =
                Armadillo.create(MyApplication.getInstance(), prefsFileName);
        builder.encryptionFingerprint(MyApplication.getInstance());
        builder.enableKitKatSupport(true);
        return builder.build();
    }

    public static User getUser() {
        return getValue("user", User.class);
    }

    public static <T> T getValue(String key, Class<T> tClass) {
        return getValueOrDefault(key, null, tClass);
    }

    public static <T> T getValueOrDefault(String key, T defaultVal, Class<T> tClass) {
        SharedPreferences sharedPreferences = getEncryptedPrefs();
        String json = sharedPreferences.getString(key, null);
        T obj = JsonUtils.fromJson(json, tClass);
        return obj != null ? obj : defaultVal;
    }

    public static void removeValue(String key) {
        SharedPreferences.Editor editor = getEncryptedPrefs().edit();
        editor.remove(key);
        editor.apply();
    }

    public static void saveSecretKey(SecretKey key) {
        // The key bytes are stored as a JSON array, which getSecretKey reads back as an AES key.
        putValue("SECRETKEY", key.getEncoded());
    }

    public static SecretKey getSecretKey() {
        byte[] encoded = getValue("SECRETKEY", byte[].class);
        // Returns null when no key has been saved.
        return encoded != null
                ? new SecretKeySpec(encoded, 0, encoded.length, "AES")
                : null;
    }

    public static void saveUser(User user) {
        putValue("user", user);
    }

    public static <T> void putValue(String key, T value) {
        SharedPreferences.Editor editor = getEncryptedPrefs().edit();
        editor.putString(key, JsonUtils.toJson(value));
        editor.apply();
    }
}
