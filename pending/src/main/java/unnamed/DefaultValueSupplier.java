/*
 * Returns the default feature flag values, after first reading the default flag source.
 */
package unnamed;

public final class DefaultValueSupplier implements Supplier {
    
    public static final DefaultValueSupplier INSTANCE = new DefaultValueSupplier();
    
    @Override
    public final Object getValue() {
        // Read for its class-initialization side effect
        FlagSource source = FlagSources.DEFAULT;
        return FeatureFlags.getDefaults();
    }
}
