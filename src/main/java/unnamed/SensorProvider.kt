/*
 * Lets callers subscribe and unsubscribe a listener per sensor type at a requested period, and
 * attach an optional test-data collector.
 */
package unnamed

@Suppress("MemberVisibilityCanBePrivate")
interface SensorProvider : SessionController {

  fun register(
      sensorType: Int, requestedFreqMsec: Int, source: Resampler?,
      sensorListener: SensorSampler.Listener
  )

  @Suppress("MemberVisibilityCanBePrivate")
  fun setTestDataCollector(testDataCollector: SampleBuffer2?)
  fun unregister(sensorType: Int, sensorListener: SensorSampler.Listener)
}
