package unnamed

/** Told when a one-shot job (e.g. the end-of-trip Bluetooth scan) has finished. */
interface DoneListener {
    fun onDone()
}
