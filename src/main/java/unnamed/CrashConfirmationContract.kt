package unnamed

/**
 * Sends the driver's or the app's answer on a detected crash (`crashes/{id}`).
 */
internal interface CrashConfirmationContract {
    fun confirm(
        source: CrashConfirmer.ConfirmSource,
        crashId: String,
        confirm: Boolean,
        ts: Long,
        callback: CrashConfirmer.ConfirmCallback?
    )
}
