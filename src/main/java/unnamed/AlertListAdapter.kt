package unnamed

/**
 * Taps on the alerts of the home alerts card.
 */
object AlertListAdapter {

    /**
     * Receives the type of the tapped alert.
     */
    fun interface OnAlertClickListener {
        fun onAlertClick(type: Alert.IssueType?)
    }
}
