/*
 * Work started by execute whose end a caller can suspend on.
 */
package unnamed

interface DeferredTask {
  fun execute()

  suspend fun awaitCompletion()
}
