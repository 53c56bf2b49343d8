/*
 * Holds brand settings that Gson fills from snake_case JSON keys, with empty-string and empty-list
 * defaults for absent keys; only the speed-limit color lookup is exposed.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class BrandConfig {

    @SerializedName("copyright")
    private var copyright: String = ""

    @SerializedName("brand")
    private var brand: String = ""

    @SerializedName("primary_color")
    private var primaryColor: String? = ""

    @SerializedName("primary_dark_color")
    private var primaryDarkColor: String? = ""

    @SerializedName("secondary_color")
    private var secondaryColor: String? = ""

    @SerializedName("accent_color")
    private var accentColor: String? = ""

    @SerializedName("actionable_color")
    private var actionableColor: String? = ""

    @SerializedName("psl_colors")
    private var pslColors: ArrayList<PslColor> = arrayListOf()

    /**
     * Returns color data for psl visualization based on the psl type as argument
     */
    fun getPslColor(pslType: PslColor.PslType): PslColor {
        // Maps the type to a fixed list position: REASONABLE_SPEED to 0, WARNING_SPEED to 1 and
        // any other type to 2. If the list is too short, a new PslColor is built instead; for
        // example, with two entries a third type gets the 1.2f, E01933 default.
        return when (pslType) {
            PslColor.PslType.REASONABLE_SPEED -> if (pslColors.isNotEmpty()) {
                // Writes into the stored entry, so the fill color read from JSON is replaced, and
                // later callers holding this object see the fixed value.
                pslColors[0].fillColor = "003087"
                pslColors[0]
            } else {
                PslColor(
                    0.0f,
                    "003087"
                )
            }
            PslColor.PslType.WARNING_SPEED -> if (pslColors.size > 1) {
                pslColors[1].fillColor = "003087"
                pslColors[1]
            } else {
                PslColor(
                    1.15f,
                    "003087"
                )
            }
            else -> if (pslColors.size > 2) {
                pslColors[2].fillColor = "E01933"
                pslColors[2]
            } else {
                PslColor(
                    1.2f,
                    "E01933"
                )
            }
        }
    }
}
