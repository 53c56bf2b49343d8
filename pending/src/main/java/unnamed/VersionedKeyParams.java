/*
 * Defines a protobuf-lite message with an int version (field 1) and a KeyParams params (field 2)
 * on the shaded GeneratedMessageLite runtime. The static block registers the default instance with
 * that runtime. The runtime then calls dynamicMethod to create instances and builders, to read the
 * field layout and to obtain a single lazily created parser. Builder setters call v() and then
 * write through the static setters into the builder's message n. getParams never returns null and
 * reads an unset params as KeyParams' default.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;
import com.google.crypto.tink.shaded.protobuf.g;
import com.google.crypto.tink.shaded.protobuf.m;

public final class VersionedKeyParams extends GeneratedMessageLite<VersionedKeyParams, VersionedKeyParams.Builder>
        implements MessageOrBuilder {
    /**
     * Wire field numbers: version is field 1 and params is field 2.
     */
    public static final int PARAMS_FIELD_NUMBER = 2;
    private static final VersionedKeyParams DEFAULT_INSTANCE;
    public static final int VERSION_FIELD_NUMBER = 1;
    /**
     * Volatile so that the double-checked creation in GET_PARSER publishes the parser to other
     * threads.
     */
    private static volatile MessageParser<VersionedKeyParams> PARSER;
    private KeyParams params_;
    private int version_;

    public static final class Builder extends GeneratedMessageLite.Builder<VersionedKeyParams, Builder>
            implements MessageOrBuilder {

        public Builder setParams(KeyParams param) {
            v();
            VersionedKeyParams.setParams(n, param);
            return this;
        }

        public Builder setVersion(int version) {
            v();
            VersionedKeyParams.setVersion(n, version);
            return this;
        }

        /**
         * Each builder starts from the shared default instance.
         */
        public Builder() {
            super(defaultInstance());
        }
    }

    static {
        DEFAULT_INSTANCE = new VersionedKeyParams();
        GeneratedMessageLite.registerDefaultInstance(VersionedKeyParams.class, DEFAULT_INSTANCE);
    }

    public final void setParams(KeyParams params) {
        // getClass() throws NullPointerException on null, so a null params is rejected before it
        // is stored.
        params.getClass();
        params_ = params;
    }

    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new VersionedKeyParams();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO:
                // The runtime builds the field layout from these field names.
                Object[] objects = {"version_", "params_"};
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, "", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                // The volatile field is read once and then checked again under the class lock, so
                // concurrent first calls share a single parser.
                MessageParser<VersionedKeyParams> parser = PARSER;
                if (parser == null) {
                    synchronized (VersionedKeyParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Returns 1 to report the message as initialized without checking its fields; the
                // SET case records nothing.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public static VersionedKeyParams defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public int getVersion() {
        return version_;
    }

    public static void setVersion(VersionedKeyParams versionedKeyParams, int version) {
        versionedKeyParams.setVersionValue(version);
    }

    public final void setVersionValue(int version) {
        version_ = version;
    }

    public static void setParams(VersionedKeyParams versionedKeyParams, KeyParams params) {
        versionedKeyParams.setParams(params);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.t();
    }

    /**
     * Parses through the runtime with the default instance as template; malformed input raises
     * InvalidProtocolBufferException.
     */
    public static VersionedKeyParams parseFrom(g input, m extensionRegistry) throws InvalidProtocolBufferException {
        return (VersionedKeyParams) GeneratedMessageLite.G(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public KeyParams getParams() {
        KeyParams params = params_;
        // An unset params reads as KeyParams' default instance.
        return params == null ? KeyParams.defaultInstance() : params;
    }
}
