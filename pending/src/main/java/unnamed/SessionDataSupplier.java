/*
 * Singleton supplier whose get() reads the registry's config holder and returns the current
 * session data.
 */
package unnamed;

public final class   SessionDataSupplier  implements Supplier {
public static final SessionDataSupplier INSTANCE = new SessionDataSupplier();
@Override
public final Object get() {
    ConfigHolder holder = ConfigRegistry.configHolder;
    return SessionData.current();
}
}
