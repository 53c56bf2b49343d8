/*
 * Holds one scored entry; tag, subtitle and rank stay outside equals and hashCode.
 */
package unnamed

data class ScorePagerDataItem(
    var iconResId: Int,
    var title: String,
    var percent: Int,
    var percentAvg: Int,
    val scoreColor: Int
) {
    var tag: String? = null
    var subtitle = ""
    var rank = 1
}
