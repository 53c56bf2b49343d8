package unnamed;

/** Access to table image_state_table. */
public interface ImageStateDao {
    /** The task of the given object, or null. */
    FileTask findById(String objectId);

    /** Stores the task; a task for the same object is replaced. */
    void insert(FileTask task);
}
