package unnamed

import kotlinx.coroutines.launch

class CoroutineExecutor : RequestExecutor {
    override fun executeWork(runnable: AsyncTask) {
        // onComplete runs only after doWork returns, in a new scope on defaultResolver.
        CoroutineUtilsKt3.createScope(Defaults.tertiaryDefault).launch {
            runnable.doWork()
            // The follow-up step runs in a scope on the second dispatcher
            CoroutineUtilsKt3.createScope(Defaults.defaultResolver).launch {
                runnable.onComplete()
            }
        }
    }
}
