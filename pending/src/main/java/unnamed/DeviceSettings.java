/*
 * A message with four optional fields (an enabled flag, a level and two ConfigMessage
 * sub-messages) whose presence is kept as bits in bitField0_. The static setters write a field and
 * set its bit, and the has methods test that bit. The config getters return the ConfigMessage
 * default instance while unset. The static initializer registers the shared default instance with
 * GeneratedMessage.
 */
package unnamed;

public final class DeviceSettings extends GeneratedMessage implements BuilderOwner {
    private static final DeviceSettings DEFAULT_INSTANCE = new DeviceSettings();
    /**
     * Presence bits: 1 level, 2 primary config, 4 secondary config, 8 enabled. For example,
     * setLevel followed by setEnabled leaves 9, so hasSecondaryConfig sees 9 & 4 == 0 and returns
     * false.
     */
    private int bitField0_;
    private boolean enabled_;
    private int level_;
    private ConfigMessage primaryConfig_;
    private ConfigMessage secondaryConfig_;

    @Override
    public final Object dynamicMethod(int methodToInvoke, Object arg1, Object arg2) {
        // The switch is on methodToInvoke minus one. Request 1 returns byte 1, 3 builds the
        // message info, 4 gives a new empty instance, 5 a new builder and 6 the default instance;
        // 2 and any other number return null.
        switch (methodToInvoke - 1) {
            case 0:
                return (byte) 1;

            case 2:
                Object[] objArr = new Object[]{"", "", "", "", ""};
                return GeneratedMessage.newMessageInfo(DEFAULT_INSTANCE, "", objArr);

            case 3:
                return new DeviceSettings();

            case 4:
                return new DeviceSettingsBuilder(null);

            case 5:
                return DEFAULT_INSTANCE;

            default:
                return null;
        }
    }

    public final boolean hasLevel() {
        return (this.bitField0_ & 1) != 0;
    }

    public final int getLevel() {
        return this.level_;
    }

    public static void setLevel(DeviceSettings instance, int value) {
        instance.bitField0_ |= 1;
        instance.level_ = value;
    }

    public final boolean hasSecondaryConfig() {
        return (this.bitField0_ & 4) != 0;
    }

    public final ConfigMessage getPrimaryConfig() {
        return this.primaryConfig_ == null ? ConfigMessage.getDefaultInstance() : this.primaryConfig_;
    }

    public static void setPrimaryConfig(DeviceSettings instance, ConfigMessage value) {
        // Throws NullPointerException for a null value before the field or its presence bit
        // changes.
        value.getClass();
        instance.primaryConfig_ = value;
        instance.bitField0_ |= 2;
    }

    public final ConfigMessage getSecondaryConfig() {
        return this.secondaryConfig_ == null ? ConfigMessage.getDefaultInstance() : this.secondaryConfig_;
    }

    public static void setSecondaryConfig(DeviceSettings instance, ConfigMessage value) {
        instance.secondaryConfig_ = value;
        instance.bitField0_ |= 4;
    }

    public final boolean hasEnabled() {
        return (this.bitField0_ & 8) != 0;
    }

    public final boolean getEnabled() {
        return this.enabled_;
    }

    public static void setEnabled(DeviceSettings instance, boolean value) {
        instance.bitField0_ |= 8;
        instance.enabled_ = value;
    }

    public static DeviceSettingsBuilder newBuilder() {
        return (DeviceSettingsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static DeviceSettings getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        GeneratedMessage.registerDefaultInstance(DeviceSettings.class, DEFAULT_INSTANCE);
    }
}
