/*
 * Builds TaskScheduler instances from four injected providers. get pulls a value from each
 * provider on every call and passes them to newInstance, so each call yields a new scheduler.
 * create wraps the providers in a factory, and newInstance builds a scheduler directly from values
 * already at hand.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class TaskSchedulerFactory implements Factory<TaskScheduler> {
  public final Provider<Executor> executorProvider;

  public final Provider<ConfigProvider> configProvider;

  public final Provider<StoreProvider> storeProvider;

  public final Provider<ClockSource> clockProvider;

  public TaskSchedulerFactory(
      Provider<Executor> executorProvider,
      Provider<ConfigProvider> configProvider,
      Provider<StoreProvider> storeProvider,
      Provider<ClockSource> clockProvider) {
    this.executorProvider = executorProvider;
    this.configProvider = configProvider;
    this.storeProvider = storeProvider;
    this.clockProvider = clockProvider;
  }

  @Override
  public TaskScheduler get() {
    // Provider values are fetched in constructor order (executor, config, store, clock); whether
    // they are shared between schedulers depends on the providers, not on this factory.
    return newInstance(
        executorProvider.get(), configProvider.get(), storeProvider.get(), clockProvider.get());
  }

  public static TaskSchedulerFactory create(
      Provider<Executor> executorProvider,
      Provider<ConfigProvider> configProvider,
      Provider<StoreProvider> storeProvider,
      Provider<ClockSource> clockProvider) {
    return new TaskSchedulerFactory(executorProvider, configProvider, storeProvider, clockProvider);
  }

  public static TaskScheduler newInstance(
      Executor executor,
      ConfigProvider config,
      StoreProvider store,
      ClockSource clock) {
    return new TaskScheduler(executor, config, store, clock);
  }
}
