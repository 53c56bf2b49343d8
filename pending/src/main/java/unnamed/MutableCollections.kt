package unnamed

public open class MutableCollections : CollectionsSorter() {

    public companion object {
        /**
         * Adds all elements of the given [elements] collection to this collection.
         *
         * @return `true` if the collection has changed.
         */
        @JvmStatic
        public fun <T> MutableCollection<in T>.addAllIterable(elements: Iterable<T>): Boolean {
            // A Collection goes through a single addAll call. Other iterables are added one by
            // one, and the result is true if any add changed the target.
            if (elements is Collection) return this.addAll(elements)
            var result = false
            for (item in elements) if (this.add(item)) result = true
            return result
        }

    /**
     * Adds all elements of the given [elements] array to this collection.
     *
     * @return `true` if the collection has changed.
     */
    @JvmStatic
    public fun <T> MutableCollection<in T>.addAllArray(elements: Array<out T>): Boolean = this.addAll(elements.asList())

}
}
