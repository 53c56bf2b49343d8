package unnamed

/** The recorder's recent-sensor history (120 s) is the per-channel sample buffer. */
typealias SensorHistory2 = SampleBuffer2
