/*
 * Pairs a class object with a function that builds an instance of it from an h20 value.
 */
package unnamed

class ee3<T : de3>(
    clazz: Class<T>,
    initializer: (h20) -> T
) {
    val clazz: Class<T>
    val initializer: (h20) -> T

    init {
        this.clazz = clazz
        this.initializer = initializer
    }
}
