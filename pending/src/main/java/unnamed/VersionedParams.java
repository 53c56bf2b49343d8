/*
 * Protocol Buffers lite message with two fields, an int version (field 1) and a KeyParams params
 * (field 2), built on Tink's shaded protobuf runtime. Everything starts from the registered
 * DEFAULT_INSTANCE: newBuilder and parseFrom use it, and the runtime calls dynamicMethod to get
 * new instances, builders, the message info and the shared parser. Builder setters call
 * copyOnWrite before the static setters, so a message already built from that builder is not
 * altered by later calls.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.GeneratedMessageLite;
import com.google.crypto.tink.shaded.protobuf.InvalidProtocolBufferException;

public final class VersionedParams extends GeneratedMessageLite<VersionedParams, VersionedParams.Builder> implements am1 {
    public static final int VERSION_FIELD_NUMBER = 1;
    private int version_;

    public int getVersion() {
        return version_;
    }

    public final void setVersion(int value) {
        
        version_ = value;
    }

    public static final int PARAMS_FIELD_NUMBER = 2;
    private KeyParams params_;

    public KeyParams getParams() {
        // An unset params_ reads as KeyParams' default instance, so this getter never returns
        // null.
        return params_ == null ? KeyParams.getDefaultInstance() : params_;
    }

    public final void setParams(KeyParams value) {
        // getClass() throws NullPointerException on a null value, so null is rejected before the
        // field is assigned.
        value.getClass();
        params_ = value;
        
    }

    public static VersionedParams getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static void setVersionOf(VersionedParams instance, int value) {
        instance.setVersion(value);
    }

    public static void setParamsOf(VersionedParams instance, KeyParams value) {
        instance.setParams(value);
    }


    /**
     * Parsing starts from DEFAULT_INSTANCE, and the data and extension registry are passed along
     * unchanged.
     */
    public static VersionedParams parseFrom(
            com.google.crypto.tink.shaded.protobuf.g data,
            com.google.crypto.tink.shaded.protobuf.m extensionRegistry) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.G(DEFAULT_INSTANCE, data, extensionRegistry);
    }


    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.t();
    }


    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    VersionedParams, VersionedParams.Builder> implements am1 {

        public Builder() {
            super(DEFAULT_INSTANCE);
        }

        public Builder setParams(KeyParams value) {
            copyOnWrite();
            VersionedParams.setParamsOf(instance, value);
            return this;
        }

        public Builder setVersion(int value) {
            copyOnWrite();
            VersionedParams.setVersionOf(instance, value);
            return this;
        }

    }

    @Override
    public final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg1, Object arg2) {
        // Each runtime request maps to one case; any MethodToInvoke value not listed falls through
        // to UnsupportedOperationException.
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new VersionedParams();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                // Names of the backing fields that the message info refers to.
                Object[] objects = new Object[] {
                        "version_",
                        "params_",
                };
                String info =
                        "";
                return GeneratedMessageLite.newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // The parser is made lazily and only once: the volatile read is the fast path, and
                // the check repeated under the class lock keeps racing threads from building two.
                ProtoParser<VersionedParams> parser = PARSER;
                if (parser == null) {
                    synchronized (VersionedParams.class) {
                        parser = PARSER;
                        if (parser == null) {
                            PARSER =
                                    parser = new GeneratedMessageLite.DefaultInstanceBasedParser<VersionedParams>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                // Always reports the message as initialized, and the matching set request below is
                // a no-op.
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }




    private static final VersionedParams DEFAULT_INSTANCE;
    private static volatile ProtoParser<VersionedParams> PARSER;


    static {
        // Runs at class load, so DEFAULT_INSTANCE exists and is registered with the runtime before
        // any builder, parser or getDefaultInstance call relies on it.
        VersionedParams defaultInstance = new VersionedParams();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(VersionedParams.class, defaultInstance);
    }
}
