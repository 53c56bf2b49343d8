/*
 * Receives the outcome of an image load, either success or failure.
 */
package unnamed

interface ImageLoadListener {
    fun onFailure()

    fun onSuccess()
}
