/*
 * Generic contract for objects exposing an identifier of type T.
 */
package unnamed

interface Identifiable<T> {
    val id: T
}
