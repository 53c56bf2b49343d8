/*
 * Holds two extension schemas built once at class load: a lite one created directly and a full one
 * loaded by reflection, which stays null when that class is missing or cannot be constructed.
 */
package unnamed;

import com.google.crypto.tink.shaded.protobuf.n;
import com.google.crypto.tink.shaded.protobuf.o;

/**
 * Provides access to a static schema of extensions in the right runtime.
 */
public final class ExtensionSchemas {
  public static final n<?> LITE_SCHEMA = new o();
  public static final n<?> FULL_SCHEMA = loadFullSchema();

  public static n<?> getFullSchema() {
    n<?> fullSchema = FULL_SCHEMA;
    // A null here means reflective loading failed, so callers get an IllegalStateException instead
    // of a null schema.
    if (fullSchema == null) {
      throw new IllegalStateException("Protobuf runtime is not correctly loaded.");
    }
    return fullSchema;
  }

  public static n<?> loadFullSchema() {
    try {
      Class<?> clazz = Class.forName("com.google.crypto.tink.shaded.protobuf.ExtensionSchemaFull");
      return (n<?>) clazz.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      return null;
    }
  }

  public static n<?> getLiteSchema() {
    return LITE_SCHEMA;
  }
}
