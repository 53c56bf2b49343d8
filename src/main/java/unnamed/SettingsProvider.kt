/*
 * Exposes an enabled flag together with an optional Settings2 value.
 */
package unnamed

interface SettingsProvider {
    val isEnabled: Boolean
    val settings: Settings2?
}
