package unnamed

abstract class MainCoroutineDispatcher : CoroutineDispatcher() {
    
    // Immediate variant of this dispatcher; may throw UnsupportedOperationException
    abstract val immediate: MainCoroutineDispatcher

    // Returns "Dispatchers.Main" or "Dispatchers.Main.immediate" when this is one of them, else null
    fun describe(): String? {
        val dispatcher = Defaults.defaultResolver
        // Compares by identity, so equal but different dispatchers are not named.
        if (this === dispatcher) {
            return "Dispatchers.Main"
        }
        // A dispatcher without an immediate variant gives null here, so describe and toString
        // never throw.
        val immediateDispatcher = try {
            dispatcher.immediate
        } catch (e: UnsupportedOperationException) {
            null
        }
        return if (this === immediateDispatcher) {
            "Dispatchers.Main.immediate"
        } else {
            null
        }
    }

    override fun toString(): String {
        // Unnamed dispatchers show their class name and identity hash.
        return describe() ?: "${simpleClassName(this)}@${hexIdentityHash(this)}"
    }
}
