package com.pririvia.sdk.model

/**
 * Data model.
 */
data class DrivingStatistics(
    val daysWithTrips: Int,
    val numberOfTrips: Int,
    val totalMileage: Double,
    val scores: List<AggregatedScoreComponent>?
)
