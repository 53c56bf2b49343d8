/*
 * Classifies an entry as a Category, an Item or Other.
 */
package unnamed

enum class ItemCategory {
    Category, Item, Other
}
