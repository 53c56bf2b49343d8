/*
 * Tracks the highest frequency seen, starting at 0; updateMax replaces it only when strictly
 * larger and returns whether it changed.
 */
package unnamed

class MaxFrequencyTracker {
    var maxFrequency: Int = 0
        private set

    fun updateMax(frq: Int): Boolean {
        if (isHigher(maxFrequency, frq)) {
            maxFrequency = frq
            return true
        } else {
            return false
        }
    }

    fun isHigher(sourceFrq: Int, targetFrg: Int): Boolean {
        return targetFrg > sourceFrq
    }

    fun reset() {
        maxFrequency = 0
    }
}
