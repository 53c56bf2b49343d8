/*
 * Message class with four optional fields whose presence is tracked as bits in bitField0: appInfo
 * 1, networkInfo 2, enabled 4, requestId 8. Getters for nested messages return a default instance
 * instead of null. dynamicMethod answers the framework's numbered requests, and the static block
 * registers the shared default instance.
 */
package unnamed;

public final class ClientSettingsProto extends GeneratedMessage implements BuilderOwner {
    private String requestId = "";
    private int bitField0;
    private AppInfo appInfo;
    private AttributeCondition networkInfo;
    private boolean enabled;

    @Override
    public final Object dynamicMethod(
            int method, Object arg0, Object arg1)
    {
        // Codes are shifted down by one: method 1 returns the byte 1, 3 builds message info from
        // DEFAULT_INSTANCE, 4 returns a new instance, 5 a new builder, 6 the default instance, and
        // any other code, 2 included, returns null.
        switch (method - 1) {
            case 0:
                return (byte) 1;
            case 2: {
                Object[] objects=new Object[]{
                        "",
                        "",
                        "",
                        "",
                        "",
                };
                String info="";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case 3:
                return new ClientSettingsProto();
            case 4:
                return new ProtoBuilder(null);
            case 5:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static void setRequestId(ClientSettingsProto instance, String requestId) {
        // Setting bit 8 marks the field present, so hasRequestIdFlag is true even when the value
        // set is the empty default.
        instance.bitField0 |= 8;
        instance.requestId = requestId;
    }

    public static ClientSettingsProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Static initializers run in source order, so this field is assigned before the static block
     * below registers it.
     */
    private static final ClientSettingsProto DEFAULT_INSTANCE=new ClientSettingsProto();
    static {
        GeneratedMessage.registerDefaultInstance(ClientSettingsProto.class, DEFAULT_INSTANCE);
    }

    public static ClientSettingsProto getDefault() {
        return DEFAULT_INSTANCE;
    }

    /**
     * An unset appInfo reads as AppInfo.getDefaultInstance() rather than null; use hasAppInfoFlag
     * to tell unset from set.
     */
    public final AppInfo getAppInfo() {
        return this.appInfo == null ? AppInfo.getDefaultInstance() : this.appInfo;
    }

    public final String getRequestId() {
        return this.requestId;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean hasEnabledFlag() {
        return (this.bitField0 & 4) != 0;
    }

    public final boolean hasNetworkInfoFlag() {
        return (this.bitField0 & 2) != 0;
    }

    public final boolean hasRequestIdFlag() {
        return (this.bitField0 & 8) != 0;
    }

    public final boolean hasAppInfoFlag() {
        return (this.bitField0 & 1) != 0;
    }

    public final AttributeCondition getNetworkInfo() {
        return this.networkInfo == null ? AttributeCondition.getDefaultInstance() : this.networkInfo;
    }
}
