package com.pririvia.sdk.model;

/** Why a recorded trip ended: it completed normally or was cut short (for example on low battery). */
public enum TripEndReason {
    TRIP_END_REASON_COMPLETED,
    TRIP_END_REASON_TERMINATED
}
