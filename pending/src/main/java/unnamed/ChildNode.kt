/*
 * Sets its parent on construction and caches, once, whether some ancestor is enabled; isEnabled
 * returns that snapshot and isRoot is always true.
 */
package unnamed

open class ChildNode(
    parent: ContextKey?
) : NodeBase(true), ConfigurableComponent {

    private val isEnabledAncestor: Boolean

    init {
        setParent(parent)
        // Must run after setParent so parentEntry is set; later parent changes never refresh this
        // val.
        isEnabledAncestor = hasEnabledAncestor()
    }

    override val isEnabled: Boolean
        get() = isEnabledAncestor

    override val isRoot: Boolean
        get() = true

    private fun hasEnabledAncestor(): Boolean {
        // The walk stops at the first entry that is not a ParentHandleNode.
        var ancestor = (parentEntry as? ParentHandleNode)?.parent
        while (ancestor != null) {
            if (ancestor.isEnabled) {
                return true
            }
            ancestor = (ancestor.parentEntry as? ParentHandleNode)?.parent
        }
        return false
    }
}
