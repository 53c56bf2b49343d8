/*
 * Runs a three-string database query when called, first making sure the connection is up through
 * the service locator.
 */
package unnamed;

import java.util.concurrent.Callable;

/**
 * {@link java.util.concurrent.Callable} that runs a query with three string arguments.
 */
public final class RemoteQueryCallable implements Callable {

    public final ServiceLocator serviceLocator;
    public final String first;
    public final String second;
    public final String third;

    @Override
    public final Object call() {
        // The locator is resolved separately for the connection check and for the query, the
        // strings are passed in constructor order, and the query result is returned untyped.
        ServiceLocator.resolve(serviceLocator).ensureConnected();
        return ServiceLocator.resolve(serviceLocator).getDatabase().query(this.first, this.second, this.third);
    }

    public RemoteQueryCallable(ServiceLocator serviceLocator, String first, String second, String third) {
        this.serviceLocator = serviceLocator;
        this.first = first;
        this.second = second;
        this.third = third;
    }

}
