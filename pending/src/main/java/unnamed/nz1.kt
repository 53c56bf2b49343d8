/*
 * Finds Throwable's addSuppressed and getSuppressed by reflection once, when object a is first
 * used; the open a(cause, exception) adds exception as suppressed on cause, doing nothing if the
 * lookup failed.
 */
package unnamed

import java.lang.reflect.Method

internal open class nz1 {
    open fun a(cause: Throwable, exception: Throwable) {
        a.b?.invoke(cause, exception)
    }

    open fun b(): ca2 = th0()

    object a {
        /** Throwable.addSuppressed, or null when the runtime does not have it. */
        val b: Method?
        val c: Method?

        init {
            val throwableMethods = Throwable::class.java.methods
            b = throwableMethods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java
            }
            c = throwableMethods.firstOrNull {
                it.name == "getSuppressed"
            }
        }
    }
}
