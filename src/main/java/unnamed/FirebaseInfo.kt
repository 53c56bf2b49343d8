/*
 * Carries a GUID and three numeric identifiers, all nullable with defaults.
 */
package unnamed

data class FirebaseInfo(
    val guid: String? = null,
    val iid: Int? = 0,
    val configId: Int? = 0,
    val configVer: Int? = 0
)
