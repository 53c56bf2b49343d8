package com.pririvia.v3.model;

/**
 * The role the user had in a trip; the constant names are the values stored and sent.
 */
public enum UserRole {
    trip_captured,
    driver,
    passenger,
    bus,
    train,
    taxi,
    airplane,
    boat,
    bicycle,
    motorbike,
    scooter
}
