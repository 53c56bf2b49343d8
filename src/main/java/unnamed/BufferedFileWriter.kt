package unnamed

/** The trip recorder's CPU frequency file writer is the trip sampler. */
typealias BufferedFileWriter = TripSampler
