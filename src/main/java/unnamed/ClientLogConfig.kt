/*
 * Holds log-collection settings that Gson maps from the serialized names, exposed through getters
 * with value-based equality and hashing. When built in Kotlin without arguments, the settings are
 * an empty id filter, a minimum of 0 lines, a maximum of Int.MAX_VALUE, a timeout of 0 and SDK
 * logging off.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class ClientLogConfig(
    @SerializedName("filter_log_ids")
    private val pingIdsFilter: ArrayList<Int> = ArrayList(),
    @SerializedName("log_lines_min")
    private val logLinesMin: Int = 0,
    @SerializedName("log_lines_max")
    private val logLinesMax: Int = Int.MAX_VALUE,
    @SerializedName("log_create_timeout_sec")
    private val logCreateTimeoutSec: Int = 0,
    @SerializedName("log_sdk_api")
    private val logSdkApi: Boolean = false,
) {
    fun getLogCreateTimeoutSec(): Int = logCreateTimeoutSec
    fun getLogLinesMax(): Int = logLinesMax
    fun getLogLinesMin(): Int = logLinesMin
    fun isLogSdkApi(): Boolean = logSdkApi

    /**
     * Builds a new HashSet on each call, so duplicate ids collapse and changes to the result never
     * reach the stored list.
     */
    fun getFilterLogIdSet(): HashSet<Int> {
        return pingIdsFilter.toHashSet()
    }

    override operator fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ClientLogConfig) return false
        // List equality depends on order, so configs with [1, 2] and [2, 1] are unequal even
        // though getFilterLogIdSet returns the same set for both.
        if (pingIdsFilter != other.pingIdsFilter) return false
        if (logLinesMin != other.logLinesMin) return false
        if (logLinesMax != other.logLinesMax) return false
        if (logCreateTimeoutSec != other.logCreateTimeoutSec) return false
        return logSdkApi == other.logSdkApi
    }

    override fun hashCode(): Int {
        // Folds the fields with the 31 multiplier in the same order that equals compares them,
        // with the boolean contributing 1 or 0.
        var result = pingIdsFilter.hashCode()
        result = 31 * result + logLinesMin.hashCode()
        result = 31 * result + logLinesMax.hashCode()
        result = 31 * result + logCreateTimeoutSec.hashCode()
        result = 31 * result + if (logSdkApi) 1 else 0
        return result
    }

    override fun toString(): String =
        "ClientLog(pingIdsFilter=$pingIdsFilter, logLinesMin=$logLinesMin, logLinesMax=$logLinesMax, logCreateTime=$logCreateTimeoutSec, logSdkApi=$logSdkApi)"
}
