/*
 * Declares a disk cache keyed by strings, with an extra info object passed to lookups and edits.
 * Entries report their id, last access and size. An Editor writes data through a WriterCallback,
 * commit yields a BinaryResource, and isCommitted reports whether that has happened. Most
 * operations declare FileUtils directory or rename exceptions.
 */
package unnamed;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.cache.common.WriterCallback;
import com.facebook.common.file.FileUtils;

import java.io.IOException;
import java.util.Collection;

public interface DiskCache {

    public interface Entry {

        String getId();

        long getLastAccess();

        long getSize();
    }

    public interface Editor {

        BinaryResource commit(Object key) throws FileUtils.RenameException;

        boolean isCommitted();

        void write(WriterCallback writer, Object key) throws IOException;
    }

    boolean contains(String key, Object info) throws FileUtils.CreateDirectoryException;

    void clear();

    Editor edit(String key, Object info) throws IOException;

    Collection<Entry> getEntries() throws FileUtils.CreateDirectoryException;

    long getEntrySize(Entry entry) throws FileUtils.CreateDirectoryException;

    BinaryResource get(String key, Object info) throws FileUtils.CreateDirectoryException;

    boolean isEmpty();

    long remove(String key) throws FileUtils.CreateDirectoryException;
}
