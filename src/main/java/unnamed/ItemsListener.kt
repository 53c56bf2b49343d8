/*
 * Callback invoked with a list of BaseReport items when items change.
 */
package unnamed

interface ItemsListener {
    fun onItemsChanged(list: List<BaseReport>)
}
