package unnamed

import android.os.Bundle
import com.google.android.gms.measurement.AppMeasurement

/**
 * The app's analytics: every screen view and tap goes to Google measurement as one event, named by
 * the event (or by its type when there is none), with the type, category, action and label as
 * parameters and the user set by setUserInfo.
 */
class AnalyticsService private constructor(private val measurement: AppMeasurement) {

    @Volatile
    private var userInfo: FirebaseInfo? = null

    fun setUserInfo(info: FirebaseInfo) {
        userInfo = info
    }

    fun logEvent(type: AnalyticsEvent.Type, category: String?, action: String?, label: String?, event: String?) {
        val params = Bundle()
        params.putString("type", type.name)
        category?.let { params.putString("category", it) }
        action?.let { params.putString("action", it) }
        label?.let { params.putString("label", it) }
        userInfo?.let { info ->
            info.guid?.let { params.putString("drw_guid", it) }
            info.iid?.let { params.putInt("drw_iid", it) }
            info.configId?.let { params.putInt("drw_conf_id", it) }
        }
        measurement.logEventInternal(ORIGIN_APP, event ?: type.name, params)
    }

    fun trackEvent(type: AnalyticsEvent.Type, category: String?, action: String?, label: String?, event: String?) =
        logEvent(type, category, action, label, event)

    fun track(type: AnalyticsEvent.Type, category: String?, action: String?, label: String?, event: String?) =
        logEvent(type, category, action, label, event)

    fun log(type: AnalyticsEvent.Type, category: String?, action: String?, label: String?, event: String?) =
        logEvent(type, category, action, label, event)

    companion object {
        /** The origin measurement gives events the app logs itself. */
        private const val ORIGIN_APP = "app"

        @Volatile
        private var instance: AnalyticsService? = null

        @JvmStatic
        @Synchronized
        fun getInstance(measurement: AppMeasurement): AnalyticsService =
            instance ?: AnalyticsService(measurement).also { instance = it }
    }
}
