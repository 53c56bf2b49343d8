package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Base of the app's screens. A subclass that supplies [layoutId] gets it inflated; the host
 * activity forwards results, back presses and visibility through the handle* calls.
 */
abstract class BaseFragment : Fragment() {

    /**
     * Layout inflated by [onCreateView]; 0 leaves the view to the subclass.
     */
    open val layoutId: Int
        get() = 0

    /**
     * Whether the user sees this screen; the host turns it off while another screen covers it.
     */
    var isVisibleToUser: Boolean = true
        private set

    /**
     * True once the fragment is added and its view exists.
     */
    val isAttachedAndReady: Boolean
        get() = isAdded && view != null && !isDetached

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val id = layoutId
        return if (id != 0) inflater.inflate(id, container, false) else super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Sets the host's action bar for this screen; screens with their own bar override it.
     */
    open fun setupActionBar() {
    }

    fun setVisibleToUser(visible: Boolean) {
        if (isVisibleToUser == visible) return
        isVisibleToUser = visible
        onUserVisibleChanged(visible)
    }

    /**
     * Called when [setVisibleToUser] changes the visibility.
     */
    open fun onUserVisibleChanged(isVisibleToUser: Boolean) {
    }

    /**
     * Returns false when the screen consumed the back press, true to let the host pop it.
     */
    open fun onBackPressed(): Boolean = true

    open fun handlePermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        @Suppress("DEPRECATION")
        onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    open fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        @Suppress("DEPRECATION")
        onActivityResult(requestCode, resultCode, data)
    }

    /** Lifecycle hooks for screens that follow start/stop/pause without overriding the Fragment calls. */
    open fun onStartView() {}

    open fun onStopView() {}

    open fun onPauseView() {}

    override fun onStart() {
        super.onStart()
        onStartView()
    }

    override fun onStop() {
        super.onStop()
        onStopView()
    }

    override fun onPause() {
        super.onPause()
        onPauseView()
    }

    /**
     * Logs a screen view for this screen.
     */
    fun trackScreen(name: String, category: String) {
        ServiceRegistry.analyticsService.logEvent(AnalyticsEvent.Type.screen_view, name, category, "view", null)
    }
}
