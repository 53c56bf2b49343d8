/*
 * Turns one trip's record and a DetectionConfig into a CountersState of scores. buildScoreData
 * creates a fresh PercentileScorer, resets it, and then feeds it the trip totals, the highway,
 * city and gas weights, and every score table entry by entry. Only after all inputs are set does
 * it read the results back. Seven category scores pass through clampScore into an IntArray indexed
 * by ScoreIndices ordinals, and the final score and the two spread percentiles fill the remaining
 * counters.
 */
package unnamed

import com.pririvia.core.driving.helpers.BaseTripData

/**
 * Builds the trip scores from the trip data and the scoring configuration
 */
class TripScoreMapper
{
    companion object
    {
        fun buildScoreData(dataSource: EventSink2, algoConfig: DetectionConfig): CountersState
        {
            // The trip record supplies every total except duration, which comes from dataSource
            // itself.
            val tripRecord = dataSource.tripRecord

            // Each call gets its own scorer instance, so calls share no scorer state.
            val scorerAlgo = PercentileScorer()

            scorerAlgo.reset()

            // Stat
            scorerAlgo.setTotalDistanceKm(tripRecord.heading)
            scorerAlgo.setTripCount(tripRecord.routeId)
            scorerAlgo.setTotalFuelL(tripRecord.pitch)
            scorerAlgo.setTotalSpeedSamples(tripRecord.retryCount)
            scorerAlgo.setTotalCornerSamples(tripRecord.stopCount)
            scorerAlgo.setTotalAccelerationSamples(tripRecord.routeCount)
            scorerAlgo.setTotalBrakeSamples(tripRecord.delay)
            scorerAlgo.setTotalLlcSamples(tripRecord.waitTime)
            // Total duration is the only input taken from dataSource rather than from tripRecord.
            scorerAlgo.setTotalDurationH(dataSource.duration)
            scorerAlgo.setTotalHwyDurationH(tripRecord.startTimestamp)
            scorerAlgo.setTotalCityDurationH(tripRecord.endTimestamp)
            scorerAlgo.setDrivingLevelDecay(algoConfig.relativeRiskFactorForCall)
            scorerAlgo.setDistractedDrivingCoefficient(algoConfig.phoneCallScoreWeight)
            scorerAlgo.setDrowsyDrivingCoefficient(algoConfig.distractedDrivingScoreWeight)
            // roll and rating are divided by 100 as floats; for example, a roll of 85 becomes 0.85
            // and a rating of 40 becomes 0.4.
            scorerAlgo.setDrivingLevelGain(tripRecord.roll / 100f)
            scorerAlgo.setDrivingLevelPenalty(tripRecord.rating / 100f)

            // Weights
            scorerAlgo.setAccelerationHwyWeight(algoConfig.accScoreSafetyWeightHighway)
            scorerAlgo.setBrakeHwyWeight(algoConfig.brkScoreSafetyWeightHighway)
            scorerAlgo.setCornerHwyWeight(algoConfig.crnScoreSafetyWeightHighway)
            scorerAlgo.setSpeedHwyWeight(algoConfig.exSpeedScoreSafetyWeightHighway)
            scorerAlgo.setLlcHwyWeight(algoConfig.lowSpeedScoreSafetyWeightHighway)

            // City weights mirror the highway block above, covering the same five categories in
            // the same order.
            scorerAlgo.setAccelerationCityWeight(algoConfig.accScoreSafetyWeightCity)
            scorerAlgo.setBrakeCityWeight(algoConfig.brkScoreSafetyWeightCity)
            scorerAlgo.setCornerCityWeight(algoConfig.crnScoreSafetyWeightCity)
            scorerAlgo.setSpeedCityWeight(algoConfig.exSpeedScoreSafetyWeightCity)
            scorerAlgo.setLlcCityWeight(algoConfig.lowSpeedScoreSafetyWeightCity)

            scorerAlgo.setAccelerationGasWeight(algoConfig.accScoreGasWeight)
            scorerAlgo.setBrakeGasWeight(algoConfig.brkScoreGasWeight)
            scorerAlgo.setCornerGasWeight(algoConfig.crnScoreGasWeight)
            scorerAlgo.setSpeedGasWeight(algoConfig.exSpeedScoreGasWeight)
            scorerAlgo.setLlcGasWeight(algoConfig.lowSpeedScoreGasWeight)

            // Score tables
            for ((i, value) in algoConfig.accScoreCityTable.withIndex())
            {
                // City tables go to the ...1 setters and highway tables to the ...0 setters for
                // categories A to E. Each value keeps its list index, so a table of n values fills
                // entries 0 to n-1.
                scorerAlgo.setTableA1Entry(i, value)
            }

            for ((i, value) in algoConfig.accScoreHiwayTable.withIndex())
            {
                scorerAlgo.setTableA0Entry(i, value)
            }

            for ((i, value) in algoConfig.brkScoreCityTable.withIndex())
            {
                scorerAlgo.setTableB1Entry(i, value)
            }

            for ((i, value) in algoConfig.brkScoreHiwayTable.withIndex())
            {
                scorerAlgo.setTableB0Entry(i, value)
            }

            for ((i, value) in algoConfig.crnScoreCityTable.withIndex())
            {
                scorerAlgo.setTableC1Entry(i, value)
            }

            for ((i, value) in algoConfig.crnScoreHiwayTable.withIndex())
            {
                scorerAlgo.setTableC0Entry(i, value)
            }

            for ((i, value) in algoConfig.exSpeedScoreCityTable.withIndex())
            {
                scorerAlgo.setTableD1Entry(i, value)
            }

            for ((i, value) in algoConfig.exSpeedScoreHiwayTable.withIndex())
            {
                scorerAlgo.setTableD0Entry(i, value)
            }

            for ((i, value) in algoConfig.lowSpeedScoreCityTable.withIndex())
            {
                scorerAlgo.setTableE1Entry(i, value)
            }

            for ((i, value) in algoConfig.lowSpeedScoreHiwayTable.withIndex())
            {
                scorerAlgo.setTableE0Entry(i, value)
            }

            for ((i, value) in algoConfig.phoneCallTable.withIndex())
            {
                // The phone call and phone use tables feed spread tables X and Y, which are read
                // back below through spreadPercentileX and spreadPercentileY.
                scorerAlgo.setSpreadTableXEntry(i, value)
            }

            for ((i, value) in algoConfig.phoneUseTable.withIndex())
            {
                scorerAlgo.setSpreadTableYEntry(i, value)
            }

            // One slot per category written below. Each position is the enum constant's ordinal,
            // so reordering ScoreIndices changes where each score lands.
            val scoreArray = IntArray(7)

            scoreArray[BaseTripData.ScoreIndices.speeding.ordinal] =
                clampScore(scorerAlgo.blendedPercentileD(), BaseTripData.ScoreIndices.speeding.ordinal)

            scoreArray[BaseTripData.ScoreIndices.cornering.ordinal] =
                clampScore(scorerAlgo.blendedPercentileC(), BaseTripData.ScoreIndices.cornering.ordinal)

            scoreArray[BaseTripData.ScoreIndices.braking.ordinal] =
                clampScore(scorerAlgo.blendedPercentileB(), BaseTripData.ScoreIndices.braking.ordinal)

            scoreArray[BaseTripData.ScoreIndices.acceleration.ordinal] =
                clampScore(scorerAlgo.blendedPercentileA(), BaseTripData.ScoreIndices.acceleration.ordinal)

            // The gas slot is filled from computeWeightedScore, while every other category uses a
            // percentile.
            scoreArray[BaseTripData.ScoreIndices.gas.ordinal] =
                clampScore(scorerAlgo.computeWeightedScore(), BaseTripData.ScoreIndices.gas.ordinal)

            scoreArray[BaseTripData.ScoreIndices.lowspeed.ordinal] =
                clampScore(scorerAlgo.blendedPercentileE(), BaseTripData.ScoreIndices.lowspeed.ordinal)

            // Distraction data
            scoreArray[BaseTripData.ScoreIndices.distracted.ordinal] =
                clampScore(scorerAlgo.combinedPercentile(), BaseTripData.ScoreIndices.distracted.ordinal)

            // Only the seven array scores are clamped; the final score and both spread percentiles
            // are stored as returned.
            val cs2 = CountersState()
            cs2.buckets = scoreArray
            cs2.countLow = scorerAlgo.computeFinalScore()
            cs2.countMid = scorerAlgo.spreadPercentileX()
            cs2.countHigh = scorerAlgo.spreadPercentileY()
            return cs2
        }

        /**
         * Clamp score if out of rational range [0-100]
         */
        fun clampScore(score: Int, type: Int): Int
        {
            var rc = score

            // Any score below 0 or above 100 is replaced by 100, not by the nearest bound; for
            // example, both -5 and 130 return 100.
            if ((score < 0) || (score > 100))
            {
                rc = 100

                // Logs the raw score and the category ordinal as invalid_score, and only on the
                // out-of-range path.
                PingManager.getInstance().also {
                    it.logMessage(
                        PingManager.EventType.invalid_score,
                        "score = $score type = $type"
                    )
                }
            }

            // In-range scores, including 0 and 100, are returned unchanged and are not logged.
            return rc
        }
    }
}
