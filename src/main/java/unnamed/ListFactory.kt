package unnamed

/**
 * Mutable-list builders for the Java-style callers.
 */
object ListFactory {

    @JvmStatic
    fun <T> fromArray(items: Array<T>): ArrayList<T> = arrayListOf(*items)

    @JvmStatic
    fun <T> arrayListOf(vararg items: T): ArrayList<T> = ArrayList(items.asList())

    @JvmStatic
    fun <T> listOfArray(vararg items: T): MutableList<T> = items.toMutableList()
}
