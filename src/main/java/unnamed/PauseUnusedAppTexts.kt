/*
 * Implements ConfigValues where every getter returns a fixed R.string resource id for a
 * pause-unused-app title, explanation or preview text. The class holds no state.
 */
package unnamed

import com.earnix.android.drive_it.R

class PauseUnusedAppTexts : ConfigValues {
    override val speedThreshold: Int
        get() = R.string.main_screen_home_popup_pause_unused_app_explanation

    override val distanceThreshold: Int
        get() = R.string.main_screen_home_alert_pause_unused_app_title

     override   val timeThreshold: Int
        get() = R.string.main_screen_home_popup_pause_unused_app_title

     override   val countThreshold: Int
        get() = R.string.main_screen_home_popup_pause_app_activity_preview_text

    override  val radius: Int
        get() =  R.string.main_screen_home_alert_pause_unused_app_explanation_text
}
