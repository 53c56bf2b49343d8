/*
 * Lists trip kinds, each carrying a display label.
 */
package com.pririvia.sdk.model;

public enum TripType {
    NONE("None"),
    DRIVER("Driver"),
    BUS("Bus"),
    TRAIN("Train"),
    TAXI("Taxi"),
    AIRPLANE("Airplane"),
    BOAT("Boat"),
    BICYCLE("Bicycle / E-Bike"),
    PASSENGER("Passenger"),
    MOTOR_BIKE("Motorbike / Scooter"),
    KICK_SCOOTER("Kick Scooter / E-Scooter"),
    OTHER_VEHICLE("Other Vehicle");

    private final String text;

    TripType(String text) {
        this.text = text;
    }

    /**
     * Returns the label, e.g. "Bicycle / E-Bike" for BICYCLE, not the constant name, so valueOf
     * needs name() instead.
     */
    @Override
    public String toString() {
        return text;
    }
}
