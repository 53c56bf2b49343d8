package unnamed;

public final class EmptyValueSupplier implements Supplier {
    public static final EmptyValueSupplier INSTANCE = new EmptyValueSupplier();

    @Override
    public final Object get() {
        // Touches the flag store before reading the value.
        FlagStore flags = FlagStores.DEFAULT;
        return FeatureFlags.getFlagValue();
    }
}
