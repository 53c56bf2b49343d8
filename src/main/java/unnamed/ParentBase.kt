package unnamed

/**
 * Open base class with no members of its own; PlainBase extends it.
 */
open class ParentBase
