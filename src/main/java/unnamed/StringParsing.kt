package unnamed

/** The string as an Int, or the default when it is not a number. */
fun String.parseOrDefault(default: Int): Int = trim().toIntOrNull() ?: default
