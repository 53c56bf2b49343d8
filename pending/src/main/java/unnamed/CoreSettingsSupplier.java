/*
 * Singleton supplier whose get() reads the registry's config holder and returns the current core
 * settings.
 */
package unnamed;

public final class   CoreSettingsSupplier  implements Supplier {
public static final CoreSettingsSupplier INSTANCE = new CoreSettingsSupplier();
@Override
public final Object get() {
    ConfigHolder holder = ConfigRegistry.configHolder;
    return CoreSettings.current();
}
}
