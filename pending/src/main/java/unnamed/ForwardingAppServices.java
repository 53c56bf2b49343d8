/*
 * Wraps a required delegate; its own component accessors throw, while start and stop are forwarded
 * to the delegate's state holder.
 */
package unnamed;

import android.content.Context;

import org.checkerframework.dataflow.qual.Pure;

public class ForwardingAppServices implements AppComponent {
    public final AppComponentDelegate delegate;

    public ForwardingAppServices(AppComponentDelegate delegate) {
        Preconditions2.checkNotNull(delegate);
        this.delegate = delegate;
    }

    // The accessors below are not supported here and always throw.
    @Override
    @Pure
    public final StateHolder getStateHolder() {
        // A throw of null raises a NullPointerException.
        throw null;
    }

    @Override
    @Pure
    public final Context getContext() {
        throw null;
    }

    @Override
    @Pure
    public final DataProvider getDataProvider() {
        throw null;
    }

    @Override
    @Pure
    public final EventBus3 getEventBus() {
        throw null;
    }

    @Override
    @Pure
    public final ClockProvider getClockProvider() {
        throw null;
    }

    /**
     * This goes through the delegate's state holder because getStateHolder on this class cannot be
     * used; onStop below does the same.
     */
    public void onStart() {
        delegate.getStateHolder().onStart();
    }

    public void onStop() {
        delegate.getStateHolder().onStop();
    }
}
