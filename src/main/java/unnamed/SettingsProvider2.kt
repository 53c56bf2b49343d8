/*
 * A component contract that exposes a Settings instance through one read-only property.
 */
package unnamed

interface SettingsProvider2 : ComponentBase {

    val settings: Settings
}
