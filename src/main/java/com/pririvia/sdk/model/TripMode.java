package com.pririvia.sdk.model;

/**
 * Enum representing the mode of a trip.
 * </p>
 * This enum defines the different modes in which a trip can be recorded.
 */
public enum TripMode {
    /**
     * Exactly two modes; a switch handling both covers every TripMode value.
     */
    AUTOMATIC,
    MANUAL;
}
