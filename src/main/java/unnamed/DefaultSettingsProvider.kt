/*
 * Supplies a fixed default VersionInfo.
 */
package unnamed

object DefaultSettingsProvider {

    @JvmStatic
    fun getDefaultVersion(): VersionInfo = VersionInfo(1, 7, 10)
}
