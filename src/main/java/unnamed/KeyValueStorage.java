package unnamed;

/**
 * Typed key-value store behind the SDK's and the app's preferences. The last argument of each
 * write says whether the value must reach disk before the call returns (true) or may be written
 * in the background (false).
 */
public interface KeyValueStorage {
    String KEY_TIMEOUT = "kv_timeout_s";

    String getString(String key, String defaultValue);

    default String getString(String key) {
        return getString(key, null);
    }

    default String getStringOrNull(String key) {
        return getString(key, null);
    }

    int getInt(String key, int defaultValue);

    long getLong(String key, long defaultValue);

    boolean getBoolean(String key, boolean defaultValue);

    void put(String key, String value, boolean commit);

    void put(String key, int value, boolean commit);

    void put(String key, long value, boolean commit);

    void put(String key, boolean value, boolean commit);

    default void putString(String key, String value, boolean commit) {
        put(key, value, commit);
    }

    default void putInt(String key, int value, boolean commit) {
        put(key, value, commit);
    }

    default void putLong(String key, long value, boolean commit) {
        put(key, value, commit);
    }

    default void putBoolean(String key, boolean value, boolean commit) {
        put(key, value, commit);
    }

    boolean contains(String key);

    void remove(String key);

    void removeAll(String... keys);

    void clear();

    /** Stores the timeout in seconds that the owner of this storage applies. */
    default void setTimeout(int seconds) {
        put(KEY_TIMEOUT, seconds, false);
    }
}
