/*
 * Base for WorkManager workers that run a WorkTask supplied by a subclass and turn its reported
 * outcome into the worker's Result. startWork wraps runLocked in a CallbackToFutureAdapter future.
 * runLocked takes a per-name lock from the shared LOCKS map, creates the task, and runs it on
 * BackgroundExecutor or on the calling thread depending on getThreadMode. The task's
 * WorkerOutcomeListener callback completes the future through completer. Static helpers enqueue
 * one-time and periodic unique work under policy-driven rules and cancel work by base name.
 */
package com.valrazo.infrastructure.workers;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;

import com.google.common.util.concurrent.ListenableFuture;

import unnamed.BackgroundExecutor;
import unnamed.WorkManagerProvider;
import unnamed.WorkTask;

public abstract class BaseWorker extends ListenableWorker {
    /**
     * One lock per work name, shared by all workers in the process; entries are created on first
     * use and never removed.
     */
    public static final Map<String, Lock> LOCKS = Collections.synchronizedMap(new HashMap<>());
    public String workName;
    public WorkTask task;
    /**
     * Set at the start of every run; runTask's callback completes through it, so it must exist
     * before any task runs.
     */
    public Completer completer;

    public BaseWorker(Context context, String workName, WorkerParameters workerParams) {
        super(context, workerParams);
        this.workName = workName;
    }

    private Object runLocked(CallbackToFutureAdapter.Completer<Result> resolver) {
        this.completer = new CompleterAdapter(this, resolver);
        onBeforeStart();
        // tryLock does not wait. The lock is released in finally as soon as the task has been
        // started, so with BG_THREAD it covers only task creation and onPrepare, not the task's
        // own run.
        Lock lock = lockFor(workName);
        if (lock.tryLock()) {
            try {
                task = createTask();
                if (task != null) {
                    // Hooks receive a null listener here.
                    onPrepare(getApplicationContext(), getInputData(), null);
                    if (getThreadMode() == ThreadMode.BG_THREAD) {
                        BackgroundExecutor.getInstance().execute(() -> executeOnBackground());
                    } else {
                        runTask(getApplicationContext(), task, getInputData());
                    }
                } else {
                    // A subclass returning null from createTask fails the work.
                    completer.complete(Result.failure());
                }
            } finally {
                lock.unlock();
            }
        } else {
            // Another run of the same work holds the lock
            completer.complete(Result.success());
        }
        // The value returned here only labels the future; the result arrives later through
        // completer.
        return null;
    }

    /**
     * Skips a null spec or a spec with no request, then waits on the work-info future. With no
     * existing work it always uses REPLACE. HARD_REPLACE always replaces. SOFT_REPLACE replaces
     * unless the first info is RUNNING, in which case nothing is enqueued. KEEP replaces BLOCKED
     * or CANCELLED work, enqueues with KEEP for any other state that is not RUNNING, and does
     * nothing while RUNNING. Only the first WorkInfo is examined.
     */
    public static void enqueueUniqueWork(Context context, ReplacePolicy replacePolicy, TaskSpec spec) {
        if (spec == null || spec.getRequest() == null)
            return;
        try {
            final List<WorkInfo> workInfos = WorkManagerProvider.getInstance(context).getWorkInfosForUniqueWork(spec.getBaseName()).get();
            if (workInfos.isEmpty()) {
                WorkManagerProvider.getInstance(context).enqueueUniqueWork(spec.getBaseName(),
                        ExistingWorkPolicy.REPLACE, spec.getRequest());
            } else {
                if (replacePolicy == ReplacePolicy.HARD_REPLACE) {
                    WorkManagerProvider.getInstance(context).enqueueUniqueWork(spec.getBaseName(),
                            ExistingWorkPolicy.REPLACE, spec.getRequest());
                } else if (replacePolicy == ReplacePolicy.SOFT_REPLACE) {
                    if (workInfos.get(0).getState() != WorkInfo.State.RUNNING) {
                        WorkManagerProvider.getInstance(context).enqueueUniqueWork(spec.getBaseName(),
                                ExistingWorkPolicy.REPLACE, spec.getRequest());
                    }
                } else {
                    if (workInfos.get(0).getState() == WorkInfo.State.BLOCKED
                            || workInfos.get(0).getState() == WorkInfo.State.CANCELLED) {
                        WorkManagerProvider.getInstance(context).enqueueUniqueWork(spec.getBaseName(),
                                ExistingWorkPolicy.REPLACE, spec.getRequest());
                    } else if (workInfos.get(0).getState() != WorkInfo.State.RUNNING) {
                        WorkManagerProvider.getInstance(context).enqueueUniqueWork(spec.getBaseName(),
                                ExistingWorkPolicy.KEEP, spec.getRequest());
                    }
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            // A failed or interrupted lookup prints the trace, and nothing is enqueued.
            e.printStackTrace();
        }
    }

    /**
     * Named by getUniqueName and built from getConstraints. Only KEEP keeps existing periodic
     * work; both other policies replace it.
     */
    public static void enqueuePeriodicWork(Context context, ReplacePolicy replacePolicy, TaskSpec spec) {
        if (spec != null && spec.getConstraints() != null) {
            WorkManagerProvider.getInstance(context).enqueueUniquePeriodicWork(spec.getUniqueName(),
                    replacePolicy == ReplacePolicy.KEEP ? ExistingPeriodicWorkPolicy.KEEP : ExistingPeriodicWorkPolicy.REPLACE, spec.getConstraints());
        }
    }

    /**
     * Cancels only the names formed by appending _one_time and _periodic to baseName.
     */
    public static void cancelWork(Context context, String baseName) {
        WorkManagerProvider.getInstance(context).cancelUniqueWork(baseName + "_one_time");
        WorkManagerProvider.getInstance(context).cancelUniqueWork(baseName + "_periodic");
    }

    /**
     * No-op hook, called under the lock after the task is created and before it runs.
     */
    public void onPrepare(Context context, Data inputData, WorkerOutcomeListener listener) {
    }

    /**
     * No-op hook, called on every run before the lock is tried.
     */
    public void onBeforeStart() {
    }

    @Override
    public final ListenableFuture<Result> startWork() {
        // getFuture runs the lambda at once, so runLocked runs on the thread that calls startWork,
        // which for a ListenableWorker is the main thread.
        return CallbackToFutureAdapter.getFuture((CallbackToFutureAdapter.Completer<Result> resolver) -> BaseWorker.this.runLocked(resolver));
    }

    public abstract WorkTask createTask();

    private void executeOnBackground() {
        runTask(getApplicationContext(), task, getInputData());
    }

    /**
     * Each outcome maps to the matching Result, and any other value falls back to failure; the
     * first completion decides the future.
     */
    public final void runTask(Context context, WorkTask task, Data inputData) {
        task.run(context, inputData, new WorkerOutcomeListener() {
            @Override
            public void onOutcome(WorkerOutcomeListener.Outcome outcome) {
                switch (outcome) {
                    case RETRY:
                        completer.complete(Result.retry());
                        break;
                    case FAILED:
                        completer.complete(Result.failure());
                        break;
                    case SUCCESS:
                        completer.complete(Result.success());
                        break;
                    default:
                        completer.complete(Result.failure());
                }
            }
        });
    }

    /**
     * A subclass returning MAIN_THREAD runs the task directly inside startWork.
     */
    public ThreadMode getThreadMode() {
        return ThreadMode.BG_THREAD;
    }

    @Override
    public void onStopped() {
        super.onStopped();
        if (task != null) {
            task.stop();
        }
    }

    /**
     * The block synchronized on LOCKS is what makes the check-then-put atomic across all workers;
     * the method's own lock guards only this instance. The map never holds null, so an existing
     * entry is always returned.
     */
    public final synchronized Lock lockFor(String baseName) {
        synchronized (LOCKS) {
            if (LOCKS.containsKey(baseName)) {
                final Lock l = LOCKS.get(baseName);
                if (l != null) {
                    return l;
                }
            }
            Lock lock = new ReentrantLock();
            LOCKS.put(baseName, lock);
            return lock;
        }
    }

    public enum ThreadMode {
        MAIN_THREAD,
        BG_THREAD
    }

    public enum ReplacePolicy {
        SOFT_REPLACE, HARD_REPLACE, KEEP
    }

    /**
     * getBaseName and getRequest feed enqueueUniqueWork; getUniqueName and getConstraints feed
     * enqueuePeriodicWork.
     */
    public interface TaskSpec {

        String getUniqueName();

        PeriodicWorkRequest getConstraints();

        String getBaseName();

        OneTimeWorkRequest getRequest();
    }

    /**
     * Layer over the future's completer, so that runTask and the task callbacks do not use
     * CallbackToFutureAdapter directly.
     */
    public interface Completer {

        void complete(ListenableWorker.Result result);
    }

}
