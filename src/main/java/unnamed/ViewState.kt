package unnamed

/**
 * Wraps a single SettingsProvider state (ListUiState, EmptyItemState); equality follows that state.
 */
data class ViewState(val state: SettingsProvider)
