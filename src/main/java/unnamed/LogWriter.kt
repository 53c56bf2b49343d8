package unnamed

/**
 * Marks the writers of a trip's log files (the CPU frequency log and its buffer), as the trip
 * recorder holds them.
 */
interface LogWriter
