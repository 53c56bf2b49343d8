/*
 * Logging contract with three string entry points, one of which also takes a flag.
 */
package unnamed

interface Logger3 {

    fun logEvent(str: String)
    fun logFlag(str: String, flag: Boolean)
    fun logScreen(str: String)
}
