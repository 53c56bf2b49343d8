/*
 * Holds raw sensor values, with the sample type chosen by the caller.
 */
package com.pririvia.simulation.data

class SensorSample(sType: SimSample.Type) : SimSample() {
    var values: FloatArray? = null

    init {
        type = sType
    }
}
