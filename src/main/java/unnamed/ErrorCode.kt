package unnamed

/**
 * Maps the result of one S3 upload to what happens to the local file and its metadata.
 */
object ErrorCode {

    enum class Status {
        /** Uploaded: the zip is removed. */
        SUCCESS,
        /** The pre-signed URL expired or was refused: ask for a new one. */
        CLEAR_URL,
        /** The server rejected the file's metadata (bad MD5 or request). */
        CLEAR_METADATA,
        /** The file can never be uploaded: remove it. */
        DELETE_FILE,
        /** Network failure or server error: keep everything for the next run. */
        RETRY,
    }

    @JvmStatic
    fun of(status: Int, message: String?): Status = when (status) {
        200, 201, 204 -> Status.SUCCESS
        403 -> Status.CLEAR_URL
        400 -> if (message?.contains("BadDigest") == true || message?.contains("InvalidDigest") == true) {
            Status.CLEAR_METADATA
        } else {
            Status.CLEAR_URL
        }
        404, 410, 413 -> Status.DELETE_FILE
        else -> Status.RETRY
    }
}
