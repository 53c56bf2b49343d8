package com.pririvia.sdk.model.events;

/** The kinds of events recorded during a trip. */
public enum TripEventType {
    EVENT_TYPE_ACCELERATION,
    EVENT_TYPE_BRAKING,
    EVENT_TYPE_CORNERING,
    EVENT_TYPE_HIGH_SPEED,
    EVENT_TYPE_PHONE_CALL,
    EVENT_TYPE_PHONE_USE
}
