/*
 * Open subclass of ParentBase that adds no members.
 */
package unnamed

open class PlainBase : ParentBase()
