/*
 * Exposes two boolean flags through the session stitching config interface and reports the feature
 * as supported. Both flags are read from a package-scoped configuration provider and default to
 * false.
 */
package unnamed;

public final class SessionStitchingFlags implements SessionStitchingConfig {
    public static final BooleanFlag clientDevFlag;
    public static final BooleanFlag serviceFlag;

    static {
        FlagBuilder builder = new FlagBuilder(ConfigurationProvider.forPackage("com.google.android.gms.measurement")).withOptions().withDefaults();
        clientDevFlag = builder.createFlag("measurement.collection.enable_session_stitching_token.client.dev", false);
        serviceFlag = builder.createFlag("measurement.collection.enable_session_stitching_token.service", false);
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final boolean isClientDevEnabled() {
        // The flag value comes back boxed, so the cast unboxes it to a primitive.
        return (Boolean) clientDevFlag.getValue();
    }

    @Override
    public final boolean isServiceEnabled() {
        return (Boolean) serviceFlag.getValue();
    }
}
