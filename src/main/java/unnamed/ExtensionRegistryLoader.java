/*
 * Looks up the full protobuf ExtensionRegistry class by reflection once, when this class is
 * initialized. It calls that class's static no-argument methods by name, and falls back to the
 * lite empty registry when the class or the call is unavailable.
 */
package unnamed;

import com.google.protobuf.ExtensionRegistryLite;

public final class ExtensionRegistryLoader {
    public static final Class<?> REGISTRY_CLASS = loadRegistryClass();

    public static final ExtensionRegistryLite invokeRegistryMethod(String methodName) {
        if (REGISTRY_CLASS == null) {
            return null;
        }
        try {
            return (ExtensionRegistryLite) REGISTRY_CLASS.getDeclaredMethod(methodName, new Class[0]).invoke(null, new Object[0]);
        } catch (Exception e) {
            return null;
        }
    }

    // Null when the full registry class is not on the classpath.
    public static Class<?> loadRegistryClass() {
        try {
            return Class.forName("com.google.protobuf.ExtensionRegistry");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static ExtensionRegistryLite loadEmptyRegistry() {
        ExtensionRegistryLite registry = invokeRegistryMethod("getEmptyRegistry");
        return registry == null ? ExtensionRegistryLite.getEmptyRegistry() : registry;
    }
}
