/*
 * Supplies a new ContextBoundComponent on each get call. It is built from the Context returned by
 * the injected provider, which must be a ContextProvider at run time.
 */
package unnamed;

import android.content.Context;

public final class ContextBoundFactory implements ValueProvider {
    public final ValueProvider<Context> contextProvider;

    public ContextBoundFactory(ValueProvider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public final Object get() {
        Context context = ((ContextProvider) this.contextProvider).get();
        return new ContextBoundComponent(context);
    }
}
