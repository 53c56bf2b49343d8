package com.pririvia.simulation.data

open class SimSample {

    var type: Type = Type.NONE

    /**
     * Interprets types of captured sensor data
     */
    enum class Type {
        NONE,
        ACCEL_SAMPLE,
        GYRO_SAMPLE,
        MAGNET_SAMPLE,
        BARO_SAMPLE,
        LOCATION_SAMPLE,
        EVENT_SAMPLE
    }

    /* Time related section */
    var timeTSC: Long = 0
    var timeTSD: Long = 0
    /**
     * The value is calculated by equation deltaTimeTSC = timeTSC - tripStartTimeTSC and tripStartTimeTSD like timeTSC
     */
    var deltaTimeTSC: Long = 0
    var deltaTimeTSD: Long = 0

    var recalculatedTSD: Long = 0
    var recalculatedTSC: Long = 0
}
