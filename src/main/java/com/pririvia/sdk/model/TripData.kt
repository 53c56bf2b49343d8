package com.pririvia.sdk.model

import com.pririvia.sdk.model.events.TripEvent
import java.util.ArrayList

/**
 * Driving data model.
 * Represents the driving data collected during a trip.
 */
interface TripData {

    /**
     * Driving tip for this trip.
     */
    val tip: TripTip?

    /**
     * Start time of the trip.
     */
    val startTime: Long

    /**
     * End time of the trip.
     */
    val endTime: Long

    /**
     * Driving type of this trip.
     */
    val tripType: TripType

    /**
     * Start Address (nullable)
     */
    val startAddress: Address?

    /**
     * End Address (nullable).
     */
    val endAddress: Address?

    /**
     * Distance driven during this trip.
     */
    val distance: Double

    /**
     * GPS locations sampled during the trip.
     */
    val locations: ArrayList<Location>

    /**
     * Scores.
     */
    val scores: ArrayList<ScoreComponent>

    /**
     * ID of the trip.
     */
    val tripId: String?

    /**
     * Unique trip sub-events detected.
     */
    val events: ArrayList<TripEvent>

    /**
     * GPS start location.
     */
    val startLocation: Location?

    /**
     * GPS end location.
     */
    val endLocation: Location?

    /**
     * Update the trip type.
     */
    fun setTripType(type: TripType): Boolean
}
