package com.pririvia.sdk.model.events;

/** The side a direction-change event turned to. */
public enum TripEventDirection {
    TRIP_EVENT_DIRECTION_UNKNOWN,
    TRIP_EVENT_DIRECTION_LEFT,
    TRIP_EVENT_DIRECTION_RIGHT
}
