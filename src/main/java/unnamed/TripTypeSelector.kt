package unnamed

import android.app.Activity
import android.widget.ListView
import com.pririvia.sdk.model.TripType

/**
 * The trip type sheet of the trip history: shows the types with the trip's current one checked and
 * reports a new choice once.
 */
class TripTypeSelector(
    listView: ListView,
    activity: Activity?,
    private val listener: Listener
) {

    interface Listener {
        fun onTripTypeSelected(type: TripType)
    }

    private var current: TripType? = null

    private val helper = TripTypeSelectionHelper(listView, activity,
        object : TripTypeSelectionHelper.TripTypeSelectionListener {
            override fun onTypeSelected(type: TripType) {
                // Picking the type the trip already has changes nothing.
                if (type != current) {
                    current = type
                    listener.onTripTypeSelected(type)
                }
            }
        })

    fun setTypes(selected: TripType?) {
        current = selected
        helper.select(selected)
    }
}
