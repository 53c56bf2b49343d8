package unnamed

@Suppress("MemberVisibilityCanBePrivate")
interface SensorProvider : Lifecycle {

  /**
   * TripRecorder2 passes a period in milliseconds as requestedFreqMsec, not a frequency.
   */
  fun register(
      sensorType: Int, requestedFreqMsec: Int, source: SensorSource?,
      sensorListener: SensorListener
  )

  @Suppress("MemberVisibilityCanBePrivate")
  fun setTestDataCollector(testDataCollector: SampleBuffer2?)
  fun unregister(sensorType: Int, sensorListener: SensorListener)
}
