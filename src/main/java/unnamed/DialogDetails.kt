package unnamed

/** A request to show the fix-it dialog for [type]; [listener] hears its action and dismissal. */
data class DialogDetails(val type: CriticalPropertyType, val listener: DialogListener?)
