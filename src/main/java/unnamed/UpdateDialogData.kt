package unnamed

/**
 * A server prompt to show (title, text and buttons from [config]) with what to do on each answer.
 */
class UpdateDialogData(val config: AlertConfig, val listener: DialogListener)
