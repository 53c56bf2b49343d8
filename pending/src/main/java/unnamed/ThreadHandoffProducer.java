/*
 * Passes a produce request on to a wrapped input producer, either directly on the calling thread
 * or through a task queued on the executor. The direct path is used only when the pipeline config
 * allows inline runs off the main thread and the caller is not on the main looper's thread. Before
 * that direct call, analytics ends the session and logs an event. Otherwise a ProducerTask is
 * queued; its onSuccess logs the event and then calls the input producer with the same consumer
 * and context. A cancellation callback on the context cancels that task and asks the executor to
 * remove it, and a trace section brackets the whole method.
 */
package unnamed;

import android.os.Looper;

public class ThreadHandoffProducer<T> implements Producer<T> {
    public final Producer<T> inputProducer;
    public final Executor2 executor;

    public ThreadHandoffProducer(Producer<T> inputProducer, Executor2 executor) {
        this.inputProducer = Checks.checkNotNull(inputProducer);
        this.executor = executor;
    }

    @Override
    public void produceResults(Consumer<T> consumer, ProducerContext context) {
        // The finally block closes the trace section opened just below, even when a callback
        // throws.
        try {
            if (Trace.isTracing()) {
                Trace.beginSection("ThreadHandoffProducer#produceResults");
            }
            final AnalyticsTracker analyticsTracker = context.getAnalyticsTracker();
            // A true result here means run inline: the input producer is called on this thread and
            // no task is queued.
            if (shouldHandOff(context)) {
                analyticsTracker.endSession(context, "BackgroundThreadHandoffProducer");
                analyticsTracker.logEvent(context, "BackgroundThreadHandoffProducer", null);
                inputProducer.produceResults(consumer, context);
                return;
            }
            // The task is built with the caller's consumer, context and tracker, so the queued
            // path reports to the same consumer as the direct path.
            final ProducerTask statefulProducerRunnable =
                    new ProducerTask<T>(consumer, analyticsTracker, context, "BackgroundThreadHandoffProducer") {
                        @Override
                        public void disposeResult(T mappedResult) {
                        }

                        @Override
                        public void onSuccess(T result) {
                            analyticsTracker.logEvent(context, "BackgroundThreadHandoffProducer", null);
                            // Reads the wrapped producer through the static accessor, because this
                            // code runs inside the anonymous task.
                            getInputProducer(ThreadHandoffProducer.this).produceResults(consumer, context);
                        }

                        @Override
                        public T getResult() {
                            // Yields null, so the task carries no value of its own, and
                            // disposeResult has nothing to release.
                            return null;
                        }
                    };
            // Registered before the task is queued, so a cancellation after this point both
            // cancels the task and asks the executor to drop it.
            context.addCallbacks(new CancellationCallbacks() {
                @Override
                public void onCancellationRequested() {
                    statefulProducerRunnable.cancel();

                    getExecutor(ThreadHandoffProducer.this).remove(statefulProducerRunnable);
                }
            });
            // The runnable is wrapped with a trace id built from the context id, or with null when
            // TraceHolder is not tracing.
            executor.execute(
                    TraceHolder.wrapRunnable(
                            statefulProducerRunnable,
                            getTraceId(context)));
        } finally {
            if (Trace.isTracing()) {
                Trace.endSection();
            }
        }
    }

    public static String getTraceId(ProducerContext producerContext) {
        return TraceHolder.isTracing()
                ? "ThreadHandoffProducer_produceResults_" + producerContext.getId() : null;
    }

    /**
     * Returns true only when the config allows inline runs off the main thread and the current
     * thread is not the main looper's thread, so it is always false on the main thread.
     */
    public static boolean shouldHandOff(ProducerContext producerContext) {
        if (!producerContext.getPipeline().getConfig().runsInlineOffMainThread()) {
            return false;
        }
        return Looper.getMainLooper().getThread() != Thread.currentThread();
    }

    public static Producer getInputProducer(ThreadHandoffProducer y) {
        return y.inputProducer;
    }

    public static Executor2 getExecutor(ThreadHandoffProducer y) {
        return y.executor;
    }
}
