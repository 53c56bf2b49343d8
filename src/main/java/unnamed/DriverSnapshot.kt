package unnamed

import android.graphics.Color

/**
 * What an avatar shows for a driver: the photo (a URL or a drawable) or, without one, the initials
 * on the driver's colour.
 */
data class DriverSnapshot(
    val driverId: String,
    val initials: String,
    val imageUrl: String?,
    val initialsColor: Int,
    val imageResId: Int = 0,
    val cellNumber: String? = null,
    val email: String? = null
) {
    /** The photo's address, when the driver has one. */
    val avatarUrl: String?
        get() = imageUrl

    companion object {
        private const val DEFAULT_COLOR = 0xFF607D8B.toInt()

        @JvmStatic
        fun of(driver: DriverData): DriverSnapshot = DriverSnapshot(
            driver.driverGuid,
            initialsOf(driver.firstName, driver.lastName),
            driver.avatarUrl,
            parseColor(driver.color),
            0,
            driver.cellNumber,
            driver.email
        )

        @JvmStatic
        fun buildForDriver(driver: DriverData): DriverSnapshot = of(driver)

        /** "Dana Levi" gives "DL"; a missing part is skipped. */
        @JvmStatic
        fun initialsOf(firstName: String?, lastName: String?): String =
            listOfNotNull(firstName, lastName)
                .mapNotNull { it.trim().firstOrNull()?.uppercaseChar() }
                .joinToString("")

        /** A colour such as "#1E88E5" or "1E88E5"; anything else gives the default grey. */
        @JvmStatic
        fun parseColor(value: String?): Int {
            if (value.isNullOrBlank()) return DEFAULT_COLOR
            val hex = if (value.startsWith("#")) value else "#$value"
            return try {
                Color.parseColor(hex)
            } catch (e: IllegalArgumentException) {
                DEFAULT_COLOR
            }
        }
    }
}
