package unnamed

interface ScreenProvider : BaseMarker {
    /**
     * Class of the screen this provider stands for.
     */
    val screenClass: Class<*>
}
