/*
 * Type-keyed subscriptions: a handler subscribes for a class with an executor to run on, and
 * unsubscribes with the same class and handler.
 */
package unnamed;

import java.util.concurrent.Executor;

public interface EventBus2 {
  <T> void unsubscribe(final Class<T> type, final Consumer2<? super T> handler);

  <T> void subscribe(final Class<T> type, final Executor executor, final Consumer2<? super T> handler);
}
