package unnamed;

public final class DefaultFlagsSupplier implements ValueSupplier {
    public static final DefaultFlagsSupplier INSTANCE = new DefaultFlagsSupplier();

    @Override
    public final Object get() {
        // reading the field makes sure its class is initialized
        FlagConfig config = FlagConfigs.defaultConfig;
        return FlagStore.getDefaults();
    }
}
