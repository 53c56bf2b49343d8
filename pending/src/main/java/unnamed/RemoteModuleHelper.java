/*
 * Static pass-throughs to the base loader for a remote module's context, resources and version;
 * each method only delegates and adds no behavior.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;

public final class RemoteModuleHelper extends ModuleLoaderBase {

    @Deprecated
    public static final int VERSION = ModuleLoaderBase.BASE_VERSION;

    public static Context getRemoteContext(Context context) {
        return ModuleLoaderBase.getRemoteContext(context);
    }

    public static Resources getRemoteResources(Context context) {
        return ModuleLoaderBase.getRemoteResources(context);
    }

    @Deprecated
    public static int getRemoteVersion(Context context, int i) {
        // The int argument is passed through unchanged.
        return ModuleLoaderBase.getRemoteVersion(context, i);
    }
}
