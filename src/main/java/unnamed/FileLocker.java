/*
 * Holds an exclusive lock on a file for as long as the object stays open. The constructor opens an
 * output stream on the file and blocks on its channel's lock(), and close() releases the lock
 * before closing the stream. Checked exceptions from either step are rethrown undeclared through
 * sneakyThrow.
 */
package unnamed;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.channels.FileLock;

public final class FileLocker implements Closeable {
    public final FileOutputStream stream;
    public final FileLock lock;

    public FileLocker(File file) {
        try {
            this.stream = new FileOutputStream(file);
            FileLock acquired;
            try {
                acquired = this.stream.getChannel().lock();
            } catch (Throwable e) {
                // The stream is closed before rethrowing, so a failed lock leaves no descriptor
                // open.
                this.stream.close();
                throw e;
            }
            if (acquired == null) {
                this.stream.close();
            }
            this.lock = acquired;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public void close() {
        try {
            try {
                FileLock fileLock = this.lock;
                if (fileLock != null) {
                    fileLock.release();
                }
            } finally {
                // Sits in finally, so the stream closes even when release() throws.
                this.stream.close();
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    public static FileLocker open(File file) {
        return new FileLocker(file);
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
