/*
 * Callback interface that receives a single LocationEvent result.
 */
package unnamed

interface ResultCallback2 {
    fun onResult(result: LocationEvent)
}
