/*
 * Wraps a BaseReport as a simulated sample typed EVENT_SAMPLE.
 */
package com.pririvia.simulation.data

import unnamed.BaseReport

class DeviceEventSample(val state: BaseReport) : SimSample() {
    init {
        type = SimSample.Type.EVENT_SAMPLE
    }
}
