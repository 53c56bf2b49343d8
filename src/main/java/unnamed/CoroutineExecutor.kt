package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CoroutineExecutor : RequestExecutor {
    override fun executeWork(runnable: AsyncTask) {
        // onComplete runs only after doWork returns, in a new scope on the main dispatcher.
        CoroutineScope(Dispatchers.IO).launch {
            runnable.doWork()
            // The follow-up step runs in a scope on the second dispatcher
            CoroutineScope(Dispatchers.Main).launch {
                runnable.onComplete()
            }
        }
    }
}
