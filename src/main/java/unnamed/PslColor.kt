package unnamed

import com.google.gson.annotations.SerializedName

/**
 * One posted-speed-limit colour of the brand config ("psl_colors"): from which ratio of speed to
 * the posted limit it applies, and the fill colour (hex RGB without '#') the trip map draws with.
 */
class PslColor(
    @SerializedName("threshold")
    var threshold: Float,
    @SerializedName("fill_color")
    var fillColor: String
) {
    /** The bands of speed against the posted limit; BrandConfig picks entry 0, 1 or 2 by it. */
    enum class PslType {
        REASONABLE_SPEED,
        WARNING_SPEED,
        EXCESSIVE_SPEED
    }
}
