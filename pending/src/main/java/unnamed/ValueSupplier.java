package unnamed;

public final class ValueSupplier implements Supplier{

	public static final ValueSupplier INSTANCE = new ValueSupplier();

	@Override
	public final Object get() {
		// The value is not used; the read only touches ConfigRegistry.
		ConfigHolder holder = ConfigRegistry.holder;
		return ConfigReader.create();
	}

}
