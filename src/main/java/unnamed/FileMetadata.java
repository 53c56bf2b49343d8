package unnamed;

import org.json.JSONObject;

/**
 * Upload state of a finished trip file (table files_meta_data): the file name, when the metadata
 * was made, the file's MD5 and, once the server handed one out, the URL to upload it to.
 */
public class FileMetadata {
    public long id;
    public String fileName;
    public long timestamp;
    public String uploadUrl;
    public String calcMd5;

    public FileMetadata() {
    }

    public FileMetadata(String fileName, String calcMd5) {
        this.fileName = fileName;
        this.calcMd5 = calcMd5;
        this.timestamp = System.currentTimeMillis();
    }

    public long getId() {
        return id;
    }

    public String getFileName() {
        return fileName;
    }

    /** The file's name in the zip folder, which is what the file manager opens. */
    public String getPath() {
        return fileName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getMd5() {
        return calcMd5;
    }

    public String getUrl() {
        return uploadUrl;
    }

    public void clearUrl() {
        uploadUrl = null;
    }

    /** Ready to upload once the server gave an upload URL. */
    public boolean isFileReady() {
        return uploadUrl != null && !uploadUrl.isEmpty();
    }

    /** Takes the upload URL from the server's entry for this file. */
    public void applyResponse(JSONObject response) {
        String url = response.optString("url", "");
        uploadUrl = url.isEmpty() ? null : url;
    }
}
