package unnamed;

import bolts.ExecutorException;
import bolts.UnobservedTaskException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Represents the result of an asynchronous operation.
 * <p/>
 * Often referred to as "promise" and "future" in other APIs.
 * <p/>
 * A Task is a promise to produce a result at some later time.  The result of the original task may
 * be chained to other continuation Tasks, which will run and propagate their results after the
 * original task has been completed.
 *
 * @param <TResult> Type of the result of this Task
 */
public class Task<TResult> {
  /**
   * Handler for task errors never read through getError. A task keeps a TaskFinalizer only while
   * such an error is unread.
   */
  public static interface UnobservedErrorHandler {
    void onUnobservedError(Task<?> task, UnobservedTaskException e);
  }

  /**
   * volatile, so a handler installed on one thread is seen by tasks completing on other threads.
   */
  public static volatile UnobservedErrorHandler unobservedErrorHandler;

  /**
   * Default executor used for background operations in Tasks.
   */
  public static final ExecutorService BACKGROUND_EXECUTOR = BoltsExecutors.background();

  /**
   * Default executor used for continuation operations in Tasks.
   */
  public static final Executor IMMEDIATE_EXECUTOR = BoltsExecutors.immediate();

  /**
   * An {@code Executor} that executes tasks on the UI thread.
   */
  public static final Executor UI_THREAD_EXECUTOR = AndroidExecutors.uiThread();

  /**
   * Shared, already completed tasks returned by forResult for null and Boolean values. Every later
   * trySet call on them returns false.
   */
  public static Task<?> nullTask = new Task<>(null);

  public static Task<Boolean> trueTask = new Task<>(Boolean.TRUE);
  public static Task<Boolean> falseTask = new Task<>(Boolean.FALSE);

  /**
   * new Task<>(true) picks the boolean constructor, which matches without boxing, so this task is
   * cancelled rather than holding TRUE. trueTask passes a Boolean object and so gets the value
   * constructor.
   */
  public static Task<?> cancelledTask = new Task<>(true);

  public boolean completed;
  public boolean cancelled;
  public TResult result;
  public Exception error;
  public boolean errorObserved;

  public TaskFinalizer unobservedTask;

  public final Object lock = new Object();
  /**
   * Only touched under lock. It is set to null once run, and by then completed is true, so nothing
   * is added afterwards.
   */
  public List<Continuation<TResult, Void>> continuations = new ArrayList<>();

  /**
   * Sole constructor.  (For invocation by subclass constructors, typically implicit.)
   */
  public Task() {
  }

  public Task(TResult value) {
    trySetResult(value);
  }

  public Task(boolean cancelled) {
    if (cancelled)
      trySetCancelled();
    else
      trySetResult(null);
  }

  /**
   * A CancellationException from the callable cancels the task and any other exception faults it.
   * An executor that refuses the work faults it with an ExecutorException.
   */
  public static <TContinuationResult> Task<TContinuationResult> callAsync(
          final Callable<TContinuationResult> callable, final Executor executor, final CancellationToken ct) {
    final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<>();
    try {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            TContinuationResult result = callable.call();
            tcs.setResult(result);
          } catch (CancellationException cancelException) {
            tcs.setCancelled();
          } catch (Exception e) {
            tcs.setException(e);
          }
        }
      });
    } catch (Exception e) {
      tcs.setException(new ExecutorException(e));
    }
    return tcs.getTask();
  }

  public static <TContinuationResult> Task<TContinuationResult> callAsyncDefault(
          final Callable<TContinuationResult> callable, final Executor executor) {
    return callAsync(callable, executor, null);
  }

  /**
   * Runs the continuation on the executor and completes tcs with the same outcome mapping as
   * callAsync.
   */
  public static <TContinuationResult, TResult> void completeImmediately(
          final TaskCompletionSource<TContinuationResult> tcs,
          final Continuation<TResult, TContinuationResult> continuation, final Task<TResult> task,
          Executor executor, CancellationToken ct) {
    try {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          try {
            TContinuationResult result = continuation.then(task);
            tcs.setResult(result);
          } catch (CancellationException e) {
            tcs.setCancelled();
          } catch (Exception e) {
            tcs.setException(e);
          }
        }
      });
    } catch (Exception e) {
      tcs.setException(new ExecutorException(e));
    }
  }

  /**
   * Creates a task that is faulted with the given error.
   */
  public static <TResult> Task<TResult> forError(Exception error) {
    TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
    tcs.setException(error);
    return tcs.getTask();
  }

  /**
   * Creates a completed task with the given value.
   *
   * @param value Value and resulting task.
   */
  public static <TResult> Task<TResult> forResult(TResult value) {
    // null and Boolean values reuse the shared tasks, so two calls with true return the same
    // object.
    if (value == null)
      return (Task<TResult>) nullTask;
    if (value instanceof Boolean)
      return (Task<TResult>)((Boolean)value? trueTask : falseTask);
    TaskCompletionSource<TResult> tcs = new TaskCompletionSource<>();
    tcs.setResult(value);
    return tcs.getTask();
  }

  /**
   * Calls a given {@code Continuation} with a Task's completion result on the given executor.
   *
   * @param continuation The continuation to be run after this Task completes.
   * @return A task that is completed after this Task completes. The return value from the
   *         continuation is used to set a result in the returned task.
   */
  public <TContinuationResult> Task<TContinuationResult> continueWithExecutor(
      final Continuation<TResult, TContinuationResult> continuation,
      final Executor executor, final CancellationToken ct) {

    // The completed check and the registration happen under one lock, so a completion in between
    // cannot leave the continuation unrun. An already completed task runs it at once, outside the
    // lock.
    boolean completed;
    final TaskCompletionSource<TContinuationResult> tcs = new TaskCompletionSource<>();
    synchronized (lock) {
      completed = this.isCompleted();
      if (!completed) {
        continuations.add(new Continuation<TResult, Void>() {
          @Override
          public Void then(Task<TResult> task) {
            // Queued continuations are passed no cancellation token.
            completeContinuationStatic(tcs, continuation, task, executor, null);
            return null;
          }
        });
      }
    }

    if (completed) {
      completeImmediately(tcs, continuation, this, executor, ct);
    }
    return tcs.getTask();
  }

  /**
   * Gets the error for this Task. If {@link #isFaulted()} returns false, then this will be
   * null. Accessing the error marks it as "observed.".
   */
  public Exception getError() {
    // Reading a set error counts as observing it and drops the finalizer.
    synchronized (lock) {
      if (error != null) {
        errorObserved = true;
        TaskFinalizer finalizer = this.unobservedTask;
        if (finalizer != null) {
          finalizer.clearTask();
          this.unobservedTask = null;
        }
      }
      return error;
    }
  }

  /**
   * Gets the result of a successful Task. If {@link #isCompleted()} returns false or
   * {@link #isFaulted()} returns true, then this will be null.
   */
  public TResult getResult() {
    synchronized (lock) {
      return result;
    }
  }

  /**
   * Whether this Task has been cancelled.
   */
  public boolean isCancelled() {
    synchronized (lock) {
      return cancelled;
    }
  }

  /**
   * Whether this Task has completed. Tasks are marked as completed upon completion, error,
   * or cancellation.
   */
  public boolean isCompleted() {
    synchronized (lock) {
      return completed;
    }
  }

  /**
   * Whether this Task has failed with an error.
   */
  public boolean isFaulted() {
    synchronized (lock) {
      // Goes through getError, so merely testing for a fault marks the error observed.
      return getError() != null;
    }
  }

  /**
   * Runs all continuations; checked exceptions are rethrown wrapped in a RuntimeException.
   */
  public final void runContinuations() {
    // Runs on the completing thread, under lock, in registration order. A throwing continuation
    // stops the rest; checked exceptions are wrapped so they can propagate.
    synchronized (lock) {
      for (Continuation<TResult, Void> continuation : continuations) {
        try {
          continuation.then(this);
        } catch (RuntimeException e) {
          throw e;
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
      continuations = null;
    }
  }

  /**
   * Marks this Task as cancelled.
   *
   * @return True if the task completed (as a result of this call).
   */
  public boolean trySetCancelled() {
    synchronized (lock) {
      // Only the first completion counts; later attempts of any kind return false.
      if (completed) {
        return false;
      }
      completed = true;
      cancelled = true;
      // Wakes any thread waiting on lock before the continuations run.
      lock.notifyAll();
      runContinuations();
      return true;
    }
  }

  /**
   * Sets the internal error and marks the Task as faulted. This will fail if the Task has already
   * been completed, faulted, or cancelled.
   *
   * @param error The desired error value to set.
   */
  public boolean trySetError(Exception error) {
    synchronized (lock) {
      if (completed) {
        return false;
      }
      completed = true;
      this.error = error;
      this.errorObserved = false;
      lock.notifyAll();
      runContinuations();
      // Continuations have just run, so one that called getError has already set errorObserved. A
      // finalizer is kept only if none did and a handler is installed.
      if (!errorObserved && getUnobservedErrorHandler() != null) {
        unobservedTask = new TaskFinalizer(this);
      }
      return true;
    }
  }

  /**
   * Sets the result of a successful Task. This will fail if the Task has already been completed,
   * faulted, or cancelled.
   *
   * @param result The desired result to set.
   */
  public boolean trySetResult(TResult result) {
    synchronized (lock) {
      if (completed) {
        return false;
      }
      completed = true;
      this.result = result;
      lock.notifyAll();
      runContinuations();
      return true;
    }
  }

  /**
   * Forwards to {@link #completeImmediately}; used by queued continuations.
   */
  public static void completeContinuationStatic(
          TaskCompletionSource tcs,
          Continuation continuation,
          Task task,
          Executor executor, CancellationToken ct) {

    completeImmediately(tcs, continuation, task, executor, ct);
  }

  public static UnobservedErrorHandler getUnobservedErrorHandler() {
    return unobservedErrorHandler;
  }

  public <TContinuationResult> Task<TContinuationResult> continueWith(
          final Continuation<TResult, TContinuationResult> continuation) {

    // The continuation runs on the immediate executor, with no cancellation token.
    return continueWithExecutor(continuation, IMMEDIATE_EXECUTOR, null);
  }
}
