package unnamed

import com.pririvia.core.driving.helpers.BaseTripData

class CountersState
{
	var countLow: Int = 0
	var countMid: Int = 0
	var countHigh: Int = 0
	// Fixed at seven buckets, each starting at zero.
	var buckets: IntArray = IntArray(7) { 0 }

	// The trip's scores as TripScoreMapper stores them: countLow is the final score, buckets the
	// component scores by BaseTripData.ScoreIndices, countMid the phone call (spreadPercentileX)
	// and countHigh the phone use (spreadPercentileY) percentile.
	val speedingScore: Int
		get() = buckets[BaseTripData.ScoreIndices.speeding.ordinal]
	val brakingScore: Int
		get() = buckets[BaseTripData.ScoreIndices.braking.ordinal]
	val accelerationScore: Int
		get() = buckets[BaseTripData.ScoreIndices.acceleration.ordinal]
	val phoneCallScore: Int
		get() = countMid
}
