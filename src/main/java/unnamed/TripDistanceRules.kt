package unnamed

class TripDistanceRules
{
    companion object
    {
        /**
         * Computed the linear distance weight
         */
        fun computeDistanceWeight(calculatedLinearDist: Int): Int
        {
            // Piecewise weight by distance range, tapering linearly within each range

            if (calculatedLinearDist <= 100)
            {
                // Covers every value up to 100, negatives included, at ten times the distance.
                return calculatedLinearDist * 10
            } else if (101 <= calculatedLinearDist && calculatedLinearDist < 1001)
            {
                // The factor tapers linearly from 10 at 100 down to 3 at 1000, giving 3 × 1000 = 3000
                // at 1000.
                return MathUtil.roundFloat(
                    (10 - (calculatedLinearDist - 100) / 900f * 7) * calculatedLinearDist
                )
            } else if (1001 <= calculatedLinearDist && calculatedLinearDist < 4001)
            {
                // The factor tapers linearly from 3 at 1000 down to 1.5 at 4000, giving 6000 at
                // 4000.
                return MathUtil.roundFloat(
                    (3 - (calculatedLinearDist - 1000) / 3000f * 1.5f) * calculatedLinearDist
                )
            }

            return MathUtil.roundDouble(1.5 * calculatedLinearDist)
        }

        /**
         * Return true if compensation gap is exceeded
         */
        fun isCompensationGapExceeded(
            prevTripEndtime: Long,
            curTripStartTime: Long,
            calcCompensationDur: Long
        ): Boolean
        {
            var rc = false

            // A start at or before the previous end is never a gap. Otherwise the gap must
            // strictly exceed the duration: end 1000, start 1500, duration 400 gives true.
            if ((curTripStartTime > prevTripEndtime) && ((curTripStartTime - prevTripEndtime) > calcCompensationDur))
            {
                rc = true
            }


            return rc
        }

        /**
         * Returns true if the fetched compensation is below the computed distance weight
         */
        fun isFetchedCompensationLow(
            apiFetchedCompensation: Int,
            linearDistance: Double
        ): Boolean
        {
            var rc = false

            // The distance is rounded before weighing, so 100.4 becomes 100 and yields 1000.
            val computedDistanceWeight = computeDistanceWeight(MathUtil.roundDouble(linearDistance))

            if (apiFetchedCompensation < computedDistanceWeight)
            {
                rc = true
            }

            return rc
        }

        /**
         * Return true if trip is within max threshold
         */
        fun isWithinMaxThreshold(linearDistance: Double, maxThreshold: Long): Boolean
        {
            // Both threshold checks include the bound itself.
            return linearDistance <= maxThreshold
        }

        /**
         * Returns true if trip is above min threshold
         */
        fun isAboveMinThreshold(linearDistance: Double, minThreshold: Long): Boolean
        {
            return linearDistance >= minThreshold
        }

    }
}
