/*
 * Holds GyroData with its last update time and last update attempt status.
 */
package unnamed

data class DistractionInfo(
        val lastUpdateTime: Long,
        val lastUpdateAttemptStatus: Boolean,
        val data: GyroData
)
