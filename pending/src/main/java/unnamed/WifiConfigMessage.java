/*
 * Protobuf-style message holding an optional config message and a repeated list of item messages.
 * The shared default instance is created and registered with GeneratedMessage once, when the class
 * loads. The framework calls dynamicMethod with an integer selector to get a new instance, a
 * builder, the default instance or layout info.
 */
package unnamed;

import java.util.List;

public final class WifiConfigMessage extends GeneratedMessage implements WifiConfigMessageOrBuilder {

    private int bitField0_;
    private ConfigMessage config_;
    private ProtobufList items_ = emptyProtobufList();

    private static final WifiConfigMessage DEFAULT_INSTANCE;

    @Override
    public final Object dynamicMethod(int method, Object object2, Object object3) {
        switch (method) {
            case 1:
                return (byte) 1;
            case 3:
                Object[] array = new Object[]{"", "", ItemMessage.class, ""};
                // The layout info is built against DEFAULT_INSTANCE and names ItemMessage as a
                // message class it refers to.
                return newMessageInfo(DEFAULT_INSTANCE, "", array);
            case 4:
                return new WifiConfigMessage();
            case 5:
                return new WifiConfigMessageBuilder(null);
            case 6:
                return DEFAULT_INSTANCE;
            default:
                return null;
        }
    }

    public static WifiConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    static {
        // Registration uses the instance built here, so the same object is returned by selector 6
        // and getDefaultInstance.
        DEFAULT_INSTANCE = new WifiConfigMessage();
        GeneratedMessage.registerDefaultInstance(WifiConfigMessage.class, DEFAULT_INSTANCE);
    }

    public final ConfigMessage getConfig() {
        // An unset config_ is replaced by ConfigMessage's shared default instance rather than
        // returned as null.
        ConfigMessage configMessage = this.config_;
        if (configMessage == null) {
            return ConfigMessage.getDefaultInstance();
        }
        return configMessage;
    }

    public final List getItemsList() {
        return items_;
    }
}
