/*
 * Acts as a provider that assembles a new CompositeService from eight injected providers each time
 * get is called. Six dependencies are fetched directly. The deferred service and the executor are
 * handed over wrapped by LazyProviders.lazy instead of being fetched here.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class DependencyFactory implements ValueProvider {
    public final ValueProvider<ServiceCore> serviceCoreProvider;
    public final ValueProvider<DeferredService> deferredServiceProvider;
    public final ValueProvider<ServiceRegistry> serviceRegistryProvider;
    public final ValueProvider<ServiceState> serviceStateProvider;
    public final ValueProvider<ServiceListener> serviceListenerProvider;
    public final ValueProvider<ServiceMonitor> serviceMonitorProvider;
    public final ValueProvider<ServiceTracker> serviceTrackerProvider;
    public final ValueProvider<Executor> executorProvider;

    /**
     * Only stores the providers; none of them is queried until get runs.
     */
    public DependencyFactory(ValueProvider<ServiceCore> serviceCoreProvider, ValueProvider<DeferredService> deferredServiceProvider, ValueProvider<ServiceRegistry> serviceRegistryProvider, ValueProvider<ServiceState> serviceStateProvider, ValueProvider<ServiceListener> serviceListenerProvider, ValueProvider<ServiceMonitor> serviceMonitorProvider, ValueProvider<ServiceTracker> serviceTrackerProvider, ValueProvider<Executor> executorProvider) {
        this.serviceCoreProvider = serviceCoreProvider;
        this.deferredServiceProvider = deferredServiceProvider;
        this.serviceRegistryProvider = serviceRegistryProvider;
        this.serviceStateProvider = serviceStateProvider;
        this.serviceListenerProvider = serviceListenerProvider;
        this.serviceMonitorProvider = serviceMonitorProvider;
        this.serviceTrackerProvider = serviceTrackerProvider;
        this.executorProvider = executorProvider;
    }

    @Override
    public final Object get() {
        // Arguments follow the parameter order CompositeService declares. The six plain get calls
        // run left to right at this point. Nothing is cached, so every call yields a separate
        // CompositeService.
        return new CompositeService(this.serviceCoreProvider.get(), LazyProviders.lazy(this.deferredServiceProvider), this.serviceRegistryProvider.get(), this.serviceStateProvider.get(), this.serviceListenerProvider.get(), this.serviceMonitorProvider.get(), this.serviceTrackerProvider.get(), LazyProviders.lazy(this.executorProvider));
    }
}
