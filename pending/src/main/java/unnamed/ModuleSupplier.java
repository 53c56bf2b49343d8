/*
 * Hands out one shared logger through a memoized supplier, and offers static shortcuts that send
 * enabled checks and initialization to that logger.
 */
package unnamed;

public final class ModuleSupplier implements Supplier2 {

    public static final ModuleSupplier INSTANCE = new ModuleSupplier();
    public final Supplier2 supplier;

    public ModuleSupplier() {
        super();
        // The logger is created once, when the singleton is built, and every get() returns that
        // same instance.
        supplier = Suppliers.memoize(Suppliers.ofInstance(new ClearcutLoggerImpl()));
    }

    public static boolean isEnabled() {
        return ModuleSupplier.INSTANCE.get().isEnabled();
    }

    public static boolean initialize() {
        ModuleSupplier.INSTANCE.get().initialize();
        return true;
    }

    @Override
    public final ClearcutLogger get() {
        return (ClearcutLogger) supplier.get();
    }
}
