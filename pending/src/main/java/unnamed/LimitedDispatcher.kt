/*
 * Limits how many blocks run at once on an underlying dispatcher. Blocks go into a local queue,
 * and a worker starts only while fewer than parallelism are running. Each worker is this object
 * itself, dispatched to the underlying dispatcher, and it drains the queue in run. The lock guards
 * the running count on acquire and release. Delays go to the underlying dispatcher when it
 * implements Delay, else to m60.a().
 */
package unnamed

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Delay
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

internal class LimitedDispatcher(
        private val dispatcher: CoroutineDispatcher,
        private val parallelism: Int
) : CoroutineDispatcher(), Runnable, Delay by (dispatcher as? Delay ?: m60.a()) {

    @Volatile
    private var runningWorkers: Int
    private val queue : bg1<Runnable>
    private val lock : Any

    init {
        runningWorkers = 0
        queue = bg1(false)
        lock = Any()
    }

    /**
     * Adds [block] to the local queue and returns whether all workers are already busy.
     */
    fun enqueue(block : Runnable) : Boolean {
        queue.a(block)
        return runningWorkers >= parallelism
    }

    fun tryAcquireWorker() : Boolean {
        synchronized(lock) {
            if (runningWorkers >= parallelism) return false
            runningWorkers++
            return true
        }
    }

    public override fun dispatch(context: CoroutineContext, block: Runnable) {
        // The count read in enqueue takes no lock, so tryAcquireWorker checks again under the
        // lock, and only a successful acquire starts a new worker.
        if (!enqueue(block) && tryAcquireWorker()) {
            dispatcher.dispatch(this, this)
        }
    }

    override fun run() {
        while (true) {
            var i = 0
            while (true) {
                val task = queue.d() // try to dequeue the next task
                        ?: break // no more work
                try {
                    task.run()
                } catch (t: Throwable) {
                    // A failing task is passed to hz.a, and the loop goes on to the next task.
                    hz.a(EmptyCoroutineContext, t)
                }
                i++
                if (i >= 16 && dispatcher.isDispatchNeeded(this)) {
                    // After 16 tasks, if the dispatcher wants a dispatch, this worker queues
                    // itself again and returns while still holding its slot.
                    dispatcher.dispatch(this, this)
                    return
                }
            }
            synchronized(lock) {
                --runningWorkers
                // A block enqueued after the queue emptied saw every slot taken and started no
                // worker, so this worker takes its slot back and loops.
                if (queue.c() == 0) return
                ++runningWorkers
            }
        }
    }
}
