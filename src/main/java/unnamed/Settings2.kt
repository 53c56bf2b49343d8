package unnamed

/**
 * The content a SettingsProvider exposes next to its enabled flag (ListUiState wraps its list in
 * it; EmptyItemState has none).
 */
interface Settings2
