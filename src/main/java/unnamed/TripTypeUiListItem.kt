/*
 * One list item's icon, caption, trip type and item type; only selected can change.
 */
package unnamed

import com.pririvia.sdk.model.TripType

data class TripTypeUiListItem(
    val iconRes: Int?,
    val caption: String,
    val tripType: TripType?,
    val itemType: ItemType,
    var selected: Boolean = false,
)
