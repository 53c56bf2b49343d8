package unnamed;

/** Access to table files_meta_data. */
public interface SessionFileStore {
    /** The metadata of the named file, or null. */
    FileMetadata openFile(String fileName);

    /** Stores new metadata, replacing a row with the same id. */
    void insert(FileMetadata item);

    /** Updates stored metadata. */
    void update(FileMetadata item);

    void clear();
}
