package unnamed

/** Pressure (hPa) stream: one value, averaged down to the requested rate. */
class BarometerSensor : ScalarSensorSource()
