package unnamed;

/**
 * A pending image change to sync with the server (table image_state_table): upload or delete the
 * image of an object (a driver's avatar or a vehicle), the local file or URL of the image, and
 * how often the sync was tried.
 */
public class FileTask {
    public enum Operation {
        UPLOAD,
        DELETE
    }

    public enum Category {
        AVATAR,
        VEHICLE
    }

    public long id;
    /** The object the image belongs to; one task per object. */
    public String objectId;
    public String imageId;
    public Operation operation;
    public Category category;
    public String optional;
    public String url;
    public int state;
    public int retries;

    public FileTask() {
    }

    public FileTask(String objectId, String imageId, Operation operation, Category category) {
        this.objectId = objectId;
        this.imageId = imageId;
        this.operation = operation;
        this.category = category;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getImageId() {
        return imageId;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    public Category getCategory() {
        return category;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getRetries() {
        return retries;
    }

    public void setRetries(int retries) {
        this.retries = retries;
    }
}
