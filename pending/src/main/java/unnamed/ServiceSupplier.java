/*
 * Supplies a value newly built by ValueFactory.createValue through the ValueSupplier interface,
 * via one shared instance.
 */
package unnamed;

public final class ServiceSupplier implements ValueSupplier {
    public static final ServiceSupplier INSTANCE = new ServiceSupplier();

    @Override
    public final Object getValue() {
        ConfigHolder holder = ConfigRegistry.holder;
        return ValueFactory.createValue();
    }
}
