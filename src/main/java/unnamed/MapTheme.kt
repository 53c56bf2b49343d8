package unnamed

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.earnix.android.drive_it.R
import com.google.android.gms.maps.model.LatLng

/**
 * Colors of the trip map: four speed levels (legend lines A-D), the background route under them
 * and the dashed compensation line. Speeds are in km/h.
 */
class MapTheme(
    @ColorInt val lineColor1: Int,
    @ColorInt val lineColor2: Int,
    @ColorInt val lineColor3: Int,
    @ColorInt val lineColor4: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt private val compensationLineColor: Int
) {
    /** One colored piece of the route between two points. */
    class Line(@ColorInt val color: Int, val start: LatLng, val end: LatLng)

    /** Upper bounds (km/h, exclusive) of levels 1-3; anything faster is level 4. */
    private var levelLimits = doubleArrayOf(50.0, 80.0, 110.0)

    @ColorInt
    fun compensationColor(): Int = compensationLineColor

    /**
     * Replaces the level bounds, e.g. with a trip's speed limits; needs three ascending values,
     * anything else keeps the defaults.
     */
    fun setSpeedLimits(limits: DoubleArray?) {
        if (limits != null && limits.size == 3 && limits[0] < limits[1] && limits[1] < limits[2]) {
            levelLimits = limits.copyOf()
        }
    }

    @ColorInt
    fun colorForSpeed(speed: Double): Int = when {
        speed < levelLimits[0] -> lineColor1
        speed < levelLimits[1] -> lineColor2
        speed < levelLimits[2] -> lineColor3
        else -> lineColor4
    }

    /**
     * Lines from [a] to [b]: one line when both ends fall in the same speed level, otherwise two
     * halves split at the midpoint, each colored by its own end's speed.
     */
    fun buildLines(a: GeoPoint, b: GeoPoint, speedA: Double, speedB: Double): List<Line> {
        val start = LatLng(a.latitude, a.longitude)
        val end = LatLng(b.latitude, b.longitude)
        val colorA = colorForSpeed(speedA)
        val colorB = colorForSpeed(speedB)
        if (colorA == colorB) {
            return listOf(Line(colorA, start, end))
        }
        val mid = LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2)
        return listOf(Line(colorA, start, mid), Line(colorB, mid, end))
    }

    companion object {
        @JvmStatic
        fun getDefaultTheme(context: Context?): MapTheme {
            val ctx = context ?: AppContainer.getInstance().context
            return MapTheme(
                ContextCompat.getColor(ctx, R.color.map_speed_level_1),
                ContextCompat.getColor(ctx, R.color.map_speed_level_2),
                ContextCompat.getColor(ctx, R.color.map_speed_level_3),
                ContextCompat.getColor(ctx, R.color.map_speed_level_4),
                ContextCompat.getColor(ctx, R.color.map_route_background),
                ContextCompat.getColor(ctx, R.color.map_compensation_line)
            )
        }
    }
}
