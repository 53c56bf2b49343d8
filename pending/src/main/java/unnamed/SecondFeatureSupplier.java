/*
 * Returns the second feature flag's value through the ValueSupplier interface, using one shared
 * instance.
 */
package unnamed;

public final class SecondFeatureSupplier implements ValueSupplier {
    public static final SecondFeatureSupplier INSTANCE = new SecondFeatureSupplier();

    @Override
    public final Object getValue() {
        ConfigHolder holder = ConfigRegistry.holder;
        return FeatureFlags.getSecondFeature();
    }
}
