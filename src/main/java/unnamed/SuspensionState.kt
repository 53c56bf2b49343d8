/*
 * Enumerates three states: coroutine suspended, undecided and resumed.
 */
package unnamed

enum class SuspensionState { COROUTINE_SUSPENDED, UNDECIDED, RESUMED }
