/*
 * Keeps a Context and two ValueStores fixed at construction and hands all three, plus the caller's
 * name, to Engine.create on each createEngine call.
 */
package unnamed;

import android.content.Context;

public class EngineFactory {

    public final Context context;
    public final ValueStore primaryStore;
    public final ValueStore secondaryStore;

    public EngineFactory(Context ctx, ValueStore primary, ValueStore secondary) {
        this.context = ctx;
        this.primaryStore = primary;
        this.secondaryStore = secondary;
    }

    public Engine createEngine(String name) {
        return Engine.create(context, primaryStore, secondaryStore, name);
    }
}
