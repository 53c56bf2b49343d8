package unnamed

import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData with the short names the view models use.
 */
open class LiveValue<T> : MutableLiveData<T>() {

    /** Sets the value on the main thread. */
    fun update(value: T) {
        setValue(value)
    }

    /** Posts the value from any thread. */
    fun post(value: T) {
        postValue(value)
    }

    fun current(): T? = value
}
