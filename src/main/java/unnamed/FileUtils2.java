package unnamed;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Photo files of the crash kit. */
public final class FileUtils2 {

    private FileUtils2() {
    }

    /** A new, empty JPEG file in [directory]. */
    public static File createFile(String directory) throws IOException {
        File dir = new File(directory);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + directory);
        }
        return File.createTempFile("photo_", ".jpg", dir);
    }

    /** Writes [bitmap] into [file] as a JPEG; false when there is no file or writing failed. */
    public static boolean saveBitmap(File file, Bitmap bitmap) {
        if (file == null || bitmap == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
