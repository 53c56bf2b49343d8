/*
 * Maps each ConfigValues property to a string resource ID for the auto-reset permission texts in
 * the home screen alert or popup.
 */
package unnamed

import com.earnix.android.drive_it.R

class AutoResetPermissionStrings : ConfigValues {
    /**
     * Each getter is recomputed on read and holds no state; the Int it returns is an R.string ID.
     */
    override val radius: Int
        get() = R.string.main_screen_home_alert_auto_reset_permission_description_text

    override val speedThreshold: Int
        get() = R.string.main_screen_home_popup_auto_reset_permission_description_text

    override val timeThreshold: Int
        get() = R.string.main_screen_home_popup_auto_reset_permission_title

    override val countThreshold: Int
        get() = R.string.main_screen_home_popup_auto_reset_permission_preview_text

    override val distanceThreshold: Int
        get() = R.string.main_screen_home_alert_auto_reset_permission_title

}
