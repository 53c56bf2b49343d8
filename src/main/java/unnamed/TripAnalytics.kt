package unnamed

import android.content.Context

/**
 * Trip analytics: trip ends and Bluetooth connection changes go to the app's analytics service
 * as app actions, labelled with the trip id.
 */
object TripAnalytics {

    @JvmStatic
    fun logTripEnd(context: Context, config: ConfigSettings?, category: AnalyticsKeys.Category, action: AnalyticsKeys.Action, tripId: String?) {
        ServiceRegistry.getAnalyticsService()
            .logEvent(AnalyticsEvent.Type.app_action, category.name, action.name, tripId, "trip_${action.name}")
    }

    @JvmStatic
    fun logBluetoothEvent(
        context: Context,
        devices: List<BluetoothDevice3>,
        state: SessionEvent.EventType,
        sessionType: SessionEvent.SessionType,
        tripId: String?,
    ) {
        val names = devices.joinToString(",") { it.name ?: it.mac ?: "" }
        ServiceRegistry.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.app_action, AnalyticsKeys.Category.bluetooth.name,
            sessionType.value, "${state.value}|$names|${tripId ?: ""}", "bt_${sessionType.value}"
        )
    }
}
