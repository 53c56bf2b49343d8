package unnamed

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Base of the app's activities: screen-view analytics and a custom action bar layout.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** False makes back finish the screen instead of going through its own handling. */
    val backEnabled = AtomicBoolean(true)

    /**
     * Logs a screen view for this activity.
     */
    fun trackScreen(name: String, category: String) {
        ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.screen_view, name, category, "view", null)
    }

    /**
     * Shows [layoutId] as the action bar's custom view in place of the title.
     */
    open fun setActionBarLayout(layoutId: Int) {
        val bar: ActionBar = supportActionBar ?: return
        bar.setDisplayShowTitleEnabled(false)
        bar.setDisplayShowCustomEnabled(true)
        bar.setCustomView(layoutId)
    }
}
