package unnamed

object Defaults {
    /**
     * These values are read once, when Defaults is first initialized.
     */
    @JvmStatic
    val primaryDefault: TaskDispatcher = PrimaryDispatcherHolder.instance
    private val secondaryDefault: TaskDispatcher = SecondaryDispatcherHolder.instance

    @JvmStatic
    val tertiaryDefault: TaskDispatcher = IoDispatcher

    @JvmStatic
    fun getDefaultResolver(): MainThreadDispatcher = MainDispatcherHolder.dispatcher
}
