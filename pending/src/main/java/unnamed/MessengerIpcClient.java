/*
 * Process-wide client that hands numbered requests to a RequestQueue, which reads the application
 * context and the single-thread scheduler through the static getters. Callers get back the Task2
 * from the request's task source, which completes when the queue finishes the request.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class MessengerIpcClient {
  public final Context appContext;
  public final ScheduledExecutorService scheduler;
  public int requestCounter = 1;
  public RequestQueue requestQueue = new RequestQueue(this, null);
  public static MessengerIpcClient instance;

  public MessengerIpcClient(Context context, ScheduledExecutorService scheduler) {
    this.scheduler = scheduler;
    this.appContext = context.getApplicationContext();
  }

  /**
   * Builds the single instance lazily on the first call, running Bootstrap.init first; contexts
   * passed on later calls are ignored.
   */
  public static synchronized MessengerIpcClient getInstance(Context context) {
    if (instance == null) {
      Bootstrap.init();
      instance = new MessengerIpcClient(context, Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, new NamedThreadFactory("MessengerIpcClient"))));
    }

    return instance;
  }

  /**
   * If the current queue refuses the request, it is replaced by a fresh queue, which takes this
   * request and all later ones.
   */
  public final synchronized <T> Task2<T> enqueue(Request2<T> request) {
    if (Log.isLoggable("MessengerIpcClient", 3)) {
      String description = String.valueOf(request);
      // The extra capacity of 9 fits the "Queueing " prefix.
      String message = (new StringBuilder(description.length() + 9)).append("Queueing ").append(description).toString();
      Log.d("MessengerIpcClient", message);
    }

    if (!this.requestQueue.offer(request)) {
      this.requestQueue = new RequestQueue(this, null);
      this.requestQueue.offer(request);
    }

    return request.taskSource.getTask();
  }

  public static Context getContext(MessengerIpcClient client) {
    return client.appContext;
  }

  public static ScheduledExecutorService getScheduler(MessengerIpcClient client) {
    return client.scheduler;
  }

  /**
   * Wraps data in a OneWayRequest with request kind 2 and a fresh id; sendRequest uses kind 1 and
   * yields a Bundle.
   */
  public final Task2<Void> sendOneWay(int what, Bundle data) {
    return enqueue(new OneWayRequest(nextRequestId(), 2, data));
  }

  public final Task2<Bundle> sendRequest(int what, Bundle data) {
    return enqueue(new TwoWayRequest(nextRequestId(), 1, data));
  }

  /**
   * Ids start at 1 and rise by one per request under the instance lock.
   */
  public final synchronized int nextRequestId() {
    return requestCounter++;
  }

}
