/*
 * Keeps accident-report files under the app's files directory. root and accidentDir create their
 * directories on demand, and read and write move one object between a UTF-8 JSON file and Gson.
 * read and write both lock on the class, so they never overlap.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Where accident reports live on the device: one directory per report under the app's files,
 * with its JSON records and its photo and audio files.
 */
final class CrashKitStorage {

    /**
     * One shared Gson with default settings, used for every record.
     */
    static final Gson GSON = new GsonBuilder().create();

    private CrashKitStorage() {
    }

    /**
     * Every path here is built from the app context held by AppContainer.
     */
    static Context context() {
        return AppContainer.getInstance().getAppContext();
    }

    static File root() {
        File dir = new File(context().getFilesDir(), "accidents");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static File accidentDir(String accidentId) {
        // The id is used as it stands as a directory name beneath root.
        File dir = new File(root(), accidentId);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    static synchronized <T> T read(File file, Class<T> type) {
        // A missing file gives null rather than an error.
        if (!file.exists()) {
            return null;
        }
        try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(reader, type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    static synchronized boolean write(File file, Object value) {
        // FileOutputStream replaces any existing content. An IOException returns false; other
        // exceptions reach the caller.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(value, writer);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
