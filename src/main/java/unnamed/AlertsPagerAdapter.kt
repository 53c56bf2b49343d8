/*
 * Pager adapter for the home alerts card that builds one page per alert from item_home_alert, with
 * the message chosen by issue type. Pages are the views themselves, added in instantiateItem and
 * removed in destroyItem. A tap reports the page's issue type to whichever listener is set at tap
 * time; with none set, taps do nothing.
 */
package unnamed

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.earnix.android.drive_it.R

/**
 * One page per device-health alert; tapping a page reports its type to the listener.
 */
class AlertsPagerAdapter(private val activity: Activity?, private val alerts: List<Alert>) : PagerAdapter() {

    /**
     * Read when a page is tapped, not when it is built, so a listener set later still receives
     * taps on existing pages.
     */
    private var listener: AlertListAdapter.OnAlertClickListener? = null

    fun setListener(listener: AlertListAdapter.OnAlertClickListener) {
        this.listener = listener
    }

    override fun getCount(): Int = alerts.size

    /**
     * instantiateItem returns the page view as its key, so a view matches only its own key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val alert = alerts[position]
        // Inflates with the activity when one is given, otherwise with the container's context.
        // attachToRoot is false because the page is added to the container by hand below.
        val page = LayoutInflater.from(activity ?: container.context).inflate(R.layout.item_home_alert, container, false)
        page.findViewById<TextView>(R.id.home_alert_text)?.text = alertText(container, alert.type)
        page.setOnClickListener { listener?.onAlertClick(alert.type) }
        container.addView(page)
        return page
    }

    /**
     * obj is the page view that instantiateItem returned for this position.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * The when covers every IssueType with no else branch, so a new enum value does not compile
     * until it gets a string here. Strings come from the container's resources.
     */
    private fun alertText(container: ViewGroup, type: Alert.IssueType): String =
        container.resources.getString(
            when (type) {
                Alert.IssueType.LOCATION_DISABLED -> R.string.uia_alert_location
                Alert.IssueType.MANDATORY_PERMISSION -> R.string.uia_alert_permission
                Alert.IssueType.OS_VERSION_NOT_SUPPORTED -> R.string.uia_alert_os
                Alert.IssueType.AIRPLANE_MODE -> R.string.uia_alert_airplane
                Alert.IssueType.AUTO_RESET_PERMISSION -> R.string.uia_alert_auto_reset
                Alert.IssueType.BATTERY_OPTIMIZATION_MODE -> R.string.uia_alert_battery
                Alert.IssueType.POWER_SAVE_MODE -> R.string.uia_alert_power_save
                Alert.IssueType.BACK_GROUND_DATA_RESTRICTION -> R.string.uia_alert_background_data
                Alert.IssueType.MOBILE_DATA_DISABLED -> R.string.uia_alert_mobile_data
                Alert.IssueType.BT_DISABLED -> R.string.uia_alert_bluetooth
                Alert.IssueType.WIFI_DISABLED -> R.string.uia_alert_wifi
                Alert.IssueType.WIFI_SCAN_DISABLED -> R.string.uia_alert_wifi_scan
                Alert.IssueType.NOTIFICATIONS_DISABLED -> R.string.uia_alert_notifications
                Alert.IssueType.APP_LOCK_DISABLED -> R.string.uia_alert_app_lock
                Alert.IssueType.AUTOSTART_DISABLED -> R.string.uia_alert_autostart
                Alert.IssueType.NEW_APP_VERSION -> R.string.uia_alert_new_version
                Alert.IssueType.ALL_IS_OK -> R.string.uia_alert_all_ok
            }
        )
}
