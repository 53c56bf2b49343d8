package unnamed

/** One file's upload in progress; inactive once its result arrived. */
class UploadRecord(val fileName: String, val startedAt: Long) {
    @Volatile
    private var active = true

    fun isActive(): Boolean = active

    fun finish() {
        active = false
    }
}
