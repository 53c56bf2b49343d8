package unnamed

/**
 * Runs an AsyncTask: doWork off the calling thread, then onComplete.
 */
interface RequestExecutor {
    fun executeWork(runnable: AsyncTask)
}

interface AsyncTask {
    fun doWork()
    fun onComplete()
}
