/*
 * Wraps a SharedPreferences instance with typed getters and setters, where each write opens its
 * own editor and ends with apply. create chooses the backing file. With encryption on, it builds
 * an AES256-GCM master key and an EncryptedSharedPreferences file whose key names use AES256-SIV
 * and whose values use AES256-GCM. Otherwise it opens a plain private preferences file with the
 * same name.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class PreferenceStore {
    public final SharedPreferences preferences;

    /**
     * If the master key or the encrypted file cannot be created, it prints the stack trace and
     * returns null without falling back to the plain file, so callers must handle null.
     */
    public static PreferenceStore create(Context context, boolean encrypted, String fileName) {
        SharedPreferences preferences = null;
        if (encrypted) {
            try {
                MasterKey masterKey =
                        new MasterKey.Builder(context, "_androidx_security_master_key_")
                                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                                .build();
                preferences =
                        EncryptedSharedPreferences.create(
                                context,
                                fileName,
                                masterKey,
                                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
                return new PreferenceStore(preferences);
            } catch (GeneralSecurityException | IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        // MODE_PRIVATE restricts the file to the calling app.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return new PreferenceStore(preferences);
    }

    public PreferenceStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a read
     * right after sees the removal.
     */
    public void remove(String key) {
        Editor editor = this.preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A null or empty key list returns without opening an editor; otherwise all removals go
     * through one editor and a single apply.
     */
    public void removeAll(String... keys) {
        if (keys == null || keys.length == 0)
            return;

        Editor editor = this.preferences.edit();

        for (String key : keys)
            editor.remove(key);

        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        Editor editor = this.preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        Editor editor = this.preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putLong(String key, long value) {
        Editor editor = this.preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Stores the value exactly as putString does, as a string entry.
     */
    public void putText(String key, String value) {
        Editor editor = this.preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Removes every entry in this file with one apply.
     */
    public void clear2() {
        this.preferences.edit().clear().apply();
    }

    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        return this.preferences.getInt(key, defaultValue);
    }

    public long getLong(String key, long defaultValue) {
        return this.preferences.getLong(key, defaultValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(String key) {
        return getStringWithDefault(key, null);
    }

    public String getStringWithDefault(String key, String defaultValue) {
        return this.preferences.getString(key, defaultValue);
    }
}
