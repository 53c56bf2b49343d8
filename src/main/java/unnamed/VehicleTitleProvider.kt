/*
 * Chooses a vehicle display name: its own name if non-empty, then "make model" when both are
 * non-empty (make "A", model "B" gives "A B"), otherwise a fixed string resource.
 */
package unnamed

import android.content.Context
import com.earnix.android.drive_it.R

class VehicleTitleProvider(private val vehicle: VehicleData) {
    fun getVehicleDisplayName(context: Context): String {
        val name = vehicle.name
        return if (!name.isNullOrEmpty()) {
            name
        } else if (!vehicle.details.make.isNullOrEmpty() && !vehicle.details.model.isNullOrEmpty()) {
            vehicle.details.make + " " + vehicle.details.model
        } else ServiceRegistry.updateResolver.getString(R.string.vehicle_details_screen_overview_card_year_make_label)
    }
}
