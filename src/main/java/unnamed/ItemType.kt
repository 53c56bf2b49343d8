package unnamed

/**
 * The kind of row a TripTypeUiListItem stands for; nothing in the tree reads it yet, so it
 * declares no members.
 */
interface ItemType
