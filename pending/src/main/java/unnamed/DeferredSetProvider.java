/*
 * Collects value providers and resolves them lazily into one set the first time get runs, after
 * which newly added providers are evaluated at once. Until then pending holds the providers;
 * resolveAll swaps in the resolved set and drops pending, and get guards that switch with
 * double-checked locking on the volatile resolved field.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class DeferredSetProvider<T> implements ValueProvider<Set<T>> {
    public volatile Set<T> resolved = null;
    public volatile Set<ValueProvider<T>> pending;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static DeferredSetProvider<?> of(Collection<ValueProvider<?>> pending) {
        return new DeferredSetProvider((Collection) pending);
    }

    public DeferredSetProvider(Collection<ValueProvider<T>> pending) {
        this.pending = Collections.newSetFromMap(new ConcurrentHashMap<>());
        this.pending.addAll(pending);
    }

    public synchronized void add(ValueProvider<T> provider) {
        if (resolved == null) {
            pending.add(provider);
        } else {
            // Once resolved, a new provider is evaluated immediately and its value joins the same
            // set that earlier get results wrap.
            resolved.add(provider.get());
        }
    }

    @Override
    public Set<T> get() {
        if (null == resolved) {
            synchronized (this) {
                if (null == resolved) {
                    resolveAll();
                }
            }
        }

        return Collections.unmodifiableSet(resolved);
    }

    public final synchronized void resolveAll() {
        Set<T> values = Collections.newSetFromMap(new ConcurrentHashMap<>());
        for (ValueProvider<T> provider : pending) {
            values.add(provider.get());
        }
        resolved = values;
        pending = null;
    }

}
