/*
 * Data class with value equality over a schema, a package name, an installed flag and two URLs.
 */
package unnamed

data class PresentPolicyData(
    val schema: String,
    val packageName: String,
    val hasAppInstalled: Boolean,
    val marketUrl: String,
    val webMarketUrl: String
)
