/*
 * Exposes one boolean configuration flag, defined under the measurement package's configuration,
 * as the answer to the FlagProvider check isFixEnabled.
 */
package unnamed;

public final class CollectionFlags implements FlagProvider {

    public static final BooleanFlag updateWithAnalyticsFixFlag;

    static {
        FlagBuilder builder = new FlagBuilder(ConfigurationProvider.forPackage("com.google.android.gms.measurement"));
        BooleanFlag flag = builder.build().defineBoolean("measurement.collection.service.update_with_analytics_fix", false);
        updateWithAnalyticsFixFlag = flag;
    }

    @Override
    public final boolean isFixEnabled() {
        return (Boolean) updateWithAnalyticsFixFlag.get();
    }
}
