/*
 * Holds one simulated driving event, such as braking or speeding, with its start and end
 * locations, speed and severity; the base type is always EVENT_SAMPLE and the constructor argument
 * sets eventType.
 */
package com.pririvia.simulation.data

import android.location.Location

class DrvEventSample(evType: Type) : SimSample() {
    var accessoryBitMask: Int = 0
    var alt: Double = 0.0
    /**
     * start location
     */
    var startLoc: Location? = null
    /**
     * end
     */
    var endLoc: Location? = null
    var speed: Float = 0f
    var magnitude: Double = 0.0
    var duration: Int = 0
    var severity: Int = 0
    var accuracy: Float = 0f
    var bearing: Float = 0f
    var callType: Int = 0
    var minSpeed: Int = 0
    var maxSpeed: Int = 0
    var eventType: Type = Type.NONE

    /**
     * Each kind carries an integer value, with NONE at -1.
     */
    enum class Type(val value: Int) {
        NONE(-1),
        CALL_EVENT_S(0),
        PHONE_USE_EVENT_S(1),
        BRAKING(2),
        TURN(3),
        SPEEDING(4),
        ACCELERATION(5),
        CORENRING(6)
    }

    init {
        type = SimSample.Type.EVENT_SAMPLE
        this.eventType = evType
    }
}
