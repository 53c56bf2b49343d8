/*
 * Creates two schemas once at class load: a full one by reflection, which is null when that class
 * cannot be loaded or built, and a plain SchemaBase as the lite one.
 */
package unnamed;

public final class SchemaRegistry {
    public static final SchemaBase fullSchema;
    public static final SchemaBase liteSchema;

    static {
        SchemaBase schema = null;
        try {
            schema = (SchemaBase) Class.forName("com.google.protobuf.MapFieldSchemaFull").getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            // stays null when the full schema class cannot be loaded
        }
        fullSchema = schema;
        liteSchema = new SchemaBase();
    }

    public static SchemaBase getFullSchema() {
        return fullSchema;
    }

    public static SchemaBase getLiteSchema() {
        return liteSchema;
    }

}
