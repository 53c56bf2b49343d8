package unnamed

/**
 * Allows dynamic type checking for data types
 */
interface DataTypeChecker {

    /**
     * Returns whether the data type is supported.
     */
    fun <T : Any?> supports(dataType: Class<T>): Boolean

}
