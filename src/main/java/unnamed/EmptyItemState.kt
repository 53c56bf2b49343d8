/*
 * A settings provider with no settings, where only the enabled flag comes from the constructor and
 * toString reports it as Active or New.
 */
package unnamed

class EmptyItemState(private val active: Boolean) :
    SettingsProvider {
    override val settings: Settings?
        get() = null
    override val isEnabled: Boolean
        get() = active

    override fun toString(): String {
        return "Empty{" + (if (isEnabled) "Active" else "New") + '}'
    }
}
