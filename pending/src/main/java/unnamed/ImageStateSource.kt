package unnamed

/**
 * Exposes image states as a cs1 of alert lists, plus reset().
 */
interface ImageStateSource {
    fun getImageStates(): cs1<List<Alert>>
    fun reset()
}
