/*
 * Wraps a non-null File as a DataSource. Each openStream call opens a new FileInputStream, size
 * reports the file's current length, and equality and hashing follow the wrapped File.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class FileDataSource implements DataSource {
    public final File file;

    public FileDataSource(File file2) {
        this.file = (File) Preconditions.checkNotNull(file2);
    }

    /**
     * Returns null for a null file, where the constructor and fromFile reject it through
     * Preconditions.
     */
    public static FileDataSource fromNullableFile(File nullableFile) {
        if (nullableFile != null) {
            return new FileDataSource(nullableFile);
        }
        return null;
    }

    public static FileDataSource fromFile(File file2) {
        return new FileDataSource(file2);
    }

    @Override
    public InputStream openStream() throws FileNotFoundException {
        // FileInputStream throws FileNotFoundException when the file is missing or can't be opened
        // for reading.
        return new FileInputStream(this.file);
    }

    @Override
    public long size() {
        return this.file.length();
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof FileDataSource)) {
            return false;
        }
        return this.file.equals(((FileDataSource) o).file);
    }

    @Override
    public int hashCode() {
        return this.file.hashCode();
    }

    public File getFile() {
        return this.file;
    }
}
