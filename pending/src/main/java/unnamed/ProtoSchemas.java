/*
 * Holds two shared InstanceSchema singletons created at class load. The full schema is loaded
 * reflectively by class name, and the lite schema is constructed directly.
 */
package unnamed;

/** A collection of reusable schemas. */
public final class ProtoSchemas {

    public static final InstanceSchema FULL_SCHEMA = loadFullSchema();

    public static final InstanceSchema LITE_SCHEMA = new com.google.crypto.tink.shaded.protobuf.j0();

    /**
     * Any reflective failure, such as the class not being present, yields null. Callers of
     * getFullSchema must therefore handle a null schema.
     */
    public static InstanceSchema loadFullSchema() {
        try {
            return (InstanceSchema)
                    Class.forName("com.google.crypto.tink.shaded.protobuf.NewInstanceSchemaFull")
                            .getDeclaredConstructor()
                            .newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static InstanceSchema getFullSchema() {
        return FULL_SCHEMA;
    }

    public static InstanceSchema getLiteSchema() {
        return LITE_SCHEMA;
    }
}
