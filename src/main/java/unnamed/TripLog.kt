package unnamed

import com.google.gson.annotations.SerializedName

/** The per-trip session log (one JSON line): the trip id and the CPU details of the trip. */
class TripLog {
    @SerializedName("trip_id")
    private var tripId: String? = null

    @SerializedName("cpu")
    val cpuDetails: MutableList<CpuDetails> = ArrayList()

    fun setTripId(id: String?) {
        tripId = id
    }

    /** The device CPU and how its frequencies were sampled during the trip. */
    open class CpuDetails {
        @SerializedName("board")
        var boardName: String? = null
        @SerializedName("platform")
        var platformName: String? = null
        @SerializedName("core_count")
        var coreCount: Int = 0
        @SerializedName("core_freq_mhz")
        var coreFrequencies: Map<String, Map<String, Int>> = emptyMap()
        @SerializedName("sample_count")
        var sampleCount: Int = 0
        @SerializedName("elapsed_ms")
        var elapsedTime: Int = 0
        @SerializedName("samples_per_sec")
        var samplesPerSecond: Int = 0
    }
}
