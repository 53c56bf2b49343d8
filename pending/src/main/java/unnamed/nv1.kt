/*
 * Wraps a Java class and module name; equality and hashing use only the class, and toString
 * reports reflection unavailable.
 */
package unnamed

class nv1(private val jClass: Class<*>, private val moduleName: String) : fp {

    override fun a() = jClass

    override fun equals(other: Any?): Boolean {
        return other is nv1 && jClass == other.a()
    }

    override fun hashCode(): Int {
        return jClass.hashCode()
    }

    override fun toString(): String {
        return "$jClass (Kotlin reflection is not available)"
    }
}
