package unnamed

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * The Rx schedulers the screens observe on: the main thread for UI updates, io for blocking work.
 */
object SchedulerProvider2 {

    @JvmStatic
    fun mainThread(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun ui(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun mainScheduler(): Scheduler = AndroidSchedulers.mainThread()

    @JvmStatic
    fun io(): Scheduler = Schedulers.io()
}
