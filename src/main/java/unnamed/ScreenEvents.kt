package unnamed

import android.app.Activity
import androidx.fragment.app.Fragment

/**
 * Screen changes of the main hub: the page the user now sees and a closed activity.
 */
object ScreenEvents {

    /**
     * Marks [page] as seen by the user; a page not instantiated yet is skipped.
     */
    @JvmStatic
    fun onPageShown(page: Fragment?) {
        (page as? BaseFragment)?.setVisibleToUser(true)
    }

    @JvmStatic
    fun onActivityClosed(activity: Activity) {
        ActivityRegistry.unregister(activity)
    }
}
