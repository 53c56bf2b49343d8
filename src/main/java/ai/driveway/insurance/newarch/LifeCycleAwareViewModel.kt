package ai.driveway.insurance.newarch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import unnamed.ProgressViewModel

abstract class LifeCycleAwareViewModel() : ProgressViewModel() {
    /**
     * One instance per view model, so calling observeLifecycle again with the same lifecycle does
     * not add a second observer.
     */
    val resumeObserver = ResumeLifecycleObserver()

    fun observeLifecycle(lifecycle: Lifecycle) {
        // If the lifecycle is already resumed when this is added, the observer is brought up to
        // that state and onLifecycleResume runs at once.
        lifecycle.addObserver(resumeObserver)
    }

    inner class ResumeLifecycleObserver : LifecycleEventObserver {
        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            when(event) {
                Lifecycle.Event.ON_RESUME -> this@LifeCycleAwareViewModel.onLifecycleResume()
                Lifecycle.Event.ON_PAUSE -> this@LifeCycleAwareViewModel.onLifecyclePause()
                else -> { /* no-op */ }
            }
        }
    }

    /**
     * Called when said lifecycle is resumed
     *
     * This is only called after [observeLifecycle] was called with a lifecycle object
     */
    open fun onLifecycleResume() {}

    /**
     * Called when said lifecycle is paused
     *
     * This is only called after [observeLifecycle] was called with a lifecycle object
     */
    open fun onLifecyclePause() {}
}
