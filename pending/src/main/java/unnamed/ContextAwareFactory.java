/*
 * Supplies EngineContext objects. Each get() pulls a fresh value from both providers and builds a
 * new EngineContext from them, with no caching; create() only wraps the two providers.
 */
package unnamed;

import android.content.Context;

public final class ContextAwareFactory implements oh0<EngineContext> {
    public final u52<Context> contextProvider;
    public final u52<EngineFactory> appProvider;

    public ContextAwareFactory(u52<Context> contextProvider, u52<EngineFactory> engineFactoryProvider) {
        this.contextProvider = contextProvider;
        this.appProvider = engineFactoryProvider;
    }

    @Override
    public EngineContext get() {
        return newInstance(this.contextProvider.get(), this.appProvider.get());
    }

    public static ContextAwareFactory create(u52<Context> contextProvider, u52<EngineFactory> engineFactoryProvider) {
        return new ContextAwareFactory(contextProvider, engineFactoryProvider);
    }

    /**
     * The engine factory arrives as Object and is cast, so passing anything other than an
     * EngineFactory fails with ClassCastException.
     */
    public static EngineContext newInstance(Context context, Object engineFactory) {
        return new EngineContext(context, (EngineFactory) engineFactory);
    }
}
