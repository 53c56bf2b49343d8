package unnamed

/**
 * EmptyItemState and SettingsProvider2 name the SettingsProvider content Settings; it is Settings2.
 */
typealias Settings = Settings2
