/*
 * Publishes activity events through a LiveValue that observers see as read-only LiveData. Each
 * event pairs an OBActivity.Step with arbitrary data.
 */
package unnamed

import androidx.lifecycle.LiveData
import com.pririvia.bestdriver.ui.screen.activities.OBActivity

class ActivityEventViewModel : DisposableController() {
    private val events = LiveValue<ActivityEvent>()
    val eventData: LiveData<ActivityEvent>
        get() = events

    fun postEvent(type: OBActivity.Step, data: Any?) {
        events.post(ActivityEvent(type, data))
    }

    class ActivityEvent(
        val type: OBActivity.Step,
        val data: Any?
    )
}
