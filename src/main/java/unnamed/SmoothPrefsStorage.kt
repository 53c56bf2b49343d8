/*
 * Key-value storage over one private SharedPreferences file. Reads go straight to the preferences.
 * Every write goes through write(), which opens an editor, applies the caller's changes and then
 * either commits or applies. The callers of put choose between commit and apply; remove and
 * removeAll always apply, and clear always commits.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

/**
 * KeyValueStorage on a private SharedPreferences file. Reads never block on pending writes:
 * SharedPreferences keeps its values in memory and apply() writes them out in the background.
 */
open class SmoothPrefsStorage(context: Context, name: String) : KeyValueStorage {
    /**
     * Using the application context keeps this storage from holding on to an Activity or other
     * short-lived context.
     */
    private val prefs: SharedPreferences =
        context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    override fun getString(key: String, defaultValue: String?): String? =
        prefs.getString(key, defaultValue)

    override fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

    override fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

    override fun getBoolean(key: String, defaultValue: Boolean): Boolean =
        prefs.getBoolean(key, defaultValue)

    /**
     * With commit true, the write blocks the calling thread until it reaches disk; with false, it
     * returns at once.
     */
    override fun put(key: String, value: String?, commit: Boolean) =
        write(commit) { putString(key, value) }

    override fun put(key: String, value: Int, commit: Boolean) = write(commit) { putInt(key, value) }

    override fun put(key: String, value: Long, commit: Boolean) = write(commit) { putLong(key, value) }

    override fun put(key: String, value: Boolean, commit: Boolean) =
        write(commit) { putBoolean(key, value) }

    override fun contains(key: String): Boolean = prefs.contains(key)

    override fun remove(key: String) = write(false) { remove(key) }

    /**
     * All the keys are removed in one editor, so they are written out together.
     */
    override fun removeAll(vararg keys: String) = write(false) { keys.forEach { remove(it) } }

    override fun clear() = write(true) { clear() }

    /**
     * Lint flags the commit() call; it only runs when the caller asks for it.
     */
    @SuppressLint("ApplySharedPref")
    private inline fun write(commit: Boolean, block: SharedPreferences.Editor.() -> Unit) {
        val editor = prefs.edit()
        // The block runs with the editor as its receiver, so putString and remove inside the
        // callers' lambdas are editor calls.
        editor.block()
        // The boolean that commit returns is discarded, so callers cannot see whether the write
        // succeeded.
        if (commit) editor.commit() else editor.apply()
    }
}
