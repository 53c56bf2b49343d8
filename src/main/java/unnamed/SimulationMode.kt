package unnamed

/** The playback mode of a simulated trip is the simulation type the trip was started with. */
typealias SimulationMode = TripStartArgs.SimulationType
