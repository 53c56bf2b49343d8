package unnamed

/** Another name callers use for the SDK's services holder, ServiceLocator3. */
typealias AppContext = ServiceLocator3
