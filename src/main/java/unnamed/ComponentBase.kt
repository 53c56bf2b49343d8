package unnamed

import androidx.lifecycle.LifecycleOwner

/**
 * A component with a lifecycle: the LifecycleOwner that LifecycleListener's callbacks receive and
 * ServiceDelegate serves (SingleLiveEvent's observe owner is the same thing).
 */
interface ComponentBase : LifecycleOwner
