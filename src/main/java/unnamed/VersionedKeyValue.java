/*
 * Protobuf-lite message with an int version and a byte-string key value. The Builder copies the
 * message before it writes to it and sets fields through the static setVersionOf and setKeyValueOf
 * helpers. dynamicMethod answers the runtime's requests for new instances, builders, message info,
 * the default instance and a parser that is made on first request. The static block registers the
 * default instance when the class loads, and both parseFrom and newBuilder start from that
 * instance.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.ByteString;
import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;
import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public final class VersionedKeyValue extends GeneratedMessageLite<VersionedKeyValue, VersionedKeyValue.Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
    /**
     * On the wire, version is field 1 and the key value is field 3.
     */
    public static final int KEY_VALUE_FIELD_NUMBER = 3;
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;
    /**
     * The field starts as the empty ByteString, so an unset key value is not null.
     */
    private ByteString keyValue_ = ByteString.EMPTY;

    /**
     * A builder for {@link VersionedKeyValue} messages.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<VersionedKeyValue, Builder> implements com.google.crypto.tink.shaded.protobuf.MessageLiteOrBuilder {
        /**
         * The builder starts from the shared default instance. copyOnWrite in each setter makes a
         * private copy before the first change, so that default is left unchanged.
         */
        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setVersion(int value) {
            copyOnWrite();
            VersionedKeyValue.setVersionOf(instance, value);
            return this;
        }

        public Builder setKeyValue(ByteString value) {
            copyOnWrite();
            VersionedKeyValue.setKeyValueOf(instance, value);
            return this;
        }
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method,
                                      Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VersionedKeyValue();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO: {
                // Names the two backing fields for newMessageInfo, version first and then the key
                // value.
                Object[] objects = new Object[]{
                        "version_",
                        "keyValue_",
                };
                String info =
                        "";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.crypto.tink.shaded.protobuf.Parser<VersionedKeyValue> parser = PARSER;
                // Because PARSER is volatile, the first read can be done without the lock. The
                // second read under the class lock stops two threads from each creating a parser.
                if (parser == null) {
                    synchronized (VersionedKeyValue.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER = parser =
                                    new GeneratedMessageLite.DefaultInstanceBasedParser<VersionedKeyValue>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Returns 1 for every instance, so the runtime treats the message as initialized,
                // and the matching SET request is ignored.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        // Any other MethodToInvoke value ends up here.
        throw new UnsupportedOperationException();
    }


    private static final VersionedKeyValue DEFAULT_INSTANCE;

    static {
        // Runs once when the class loads and registers the default instance with
        // GeneratedMessageLite under this class.
        VersionedKeyValue defaultInstance = new VersionedKeyValue();
        registerDefaultInstance(VersionedKeyValue.class, defaultInstance);
        DEFAULT_INSTANCE = defaultInstance;
    }

    public static VersionedKeyValue getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.crypto.tink.shaded.protobuf.Parser<VersionedKeyValue> PARSER;


    public int getVersion() {
        return version_;
    }

    public final void setVersion(int value) {
        version_ = value;
    }

    public static void setVersionOf(VersionedKeyValue instance, int value) {
        instance.setVersion(value);
    }

    public ByteString getKeyValue() {
        return keyValue_;
    }

    public final void setKeyValue(ByteString value) {
        // A null value is refused, so keyValue_ is never null.
        if (value == null) {
            throw new NullPointerException();
        }
        keyValue_ = value;
    }

    public static void setKeyValueOf(VersionedKeyValue instance, ByteString value) {
        instance.setKeyValue(value);
    }

    public static VersionedKeyValue parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        // Parses with the default instance as the prototype, so fields missing from the data keep
        // their defaults: version 0 and empty bytes.
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Builder newBuilder() {
        // Each call returns a new builder that starts from the default instance.
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
}
