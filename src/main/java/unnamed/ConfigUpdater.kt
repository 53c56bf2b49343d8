package unnamed

/**
 * Applies what a new core config changes in running parts before it replaces the old one: a new
 * read timeout rebuilds the request clients.
 */
object ConfigUpdater {
    @JvmStatic
    fun onConfigChanged(oldSettings: ConfigSettings?, newSettings: ConfigSettings?) {
        if (oldSettings == null || newSettings == null) return
        val newTimeout = newSettings.dataTransfer.timeouts.readTimeout
        if (newTimeout > 0L && newTimeout != oldSettings.dataTransfer.timeouts.readTimeout) {
            ServiceLocator3.networkManager = ApiClientFactory(
                ServiceLocator3.domainUrl, newTimeout, CoroutineExecutor(), PingManager.getInstance(), false
            )
        }
    }
}
