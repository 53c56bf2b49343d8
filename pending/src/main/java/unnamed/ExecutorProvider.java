/*
 * Supplies an Executor through the Factory interface. get delegates to provideExecutor, which
 * takes one from ExecutorSource.create and rejects a null result through NullChecks. One shared
 * provider instance lives in SingletonHolder.
 */
package unnamed;

import java.util.concurrent.Executor;

public final class ExecutorProvider implements Factory<Executor> {
    @Override
    public Executor get() {
        return provideExecutor();
    }

    public static ExecutorProvider getInstance() {
        return SingletonHolder.getInstance();
    }

    public static Executor provideExecutor() {
        return NullChecks.checkNotNull(ExecutorSource.create(), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static final class SingletonHolder {
        public static final ExecutorProvider INSTANCE = new ExecutorProvider();

        public static ExecutorProvider getInstance() {
            return INSTANCE;
        }
    }
}
