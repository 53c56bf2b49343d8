/*
 * Exposes an enabled flag, protocol settings and a protobuf message to callers.
 */
package unnamed;

public interface ProtoSource {

    boolean isEnabled();

    ProtocolVersion getSettings();

    com.google.protobuf.e0 getProto();
}
