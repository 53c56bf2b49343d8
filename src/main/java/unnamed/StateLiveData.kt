package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * Screen state holder: a MutableLiveData that keeps its last value for new observers (unlike
 * SingleLiveEvent, which delivers once). postValue may be called from any thread.
 */
open class StateLiveData<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(initial: T) : super(initial)

    /** The current value, or [fallback] while none has been set. */
    fun valueOr(fallback: T): T = value ?: fallback
}
