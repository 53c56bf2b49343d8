/*
 * Returns the first feature flag's value through the ValueSupplier interface, using one shared
 * instance.
 */
package unnamed;

public final class FeatureSupplier implements ValueSupplier {
    public static final FeatureSupplier INSTANCE = new FeatureSupplier();

    @Override
    public final Object getValue() {
        ConfigHolder holder = ConfigRegistry.holder;
        return FeatureFlags.getFeature();
    }
}
