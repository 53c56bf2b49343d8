/*
 * Writes a trip's events as a JSON array named "events", sorted by timestamp. A null or empty
 * event list still produces an empty array.
 */
package unnamed

import com.google.gson.stream.JsonWriter

internal class EventsWriter {

  companion object

  /**
   * Emits a name before the array, so the writer must already be inside an open JSON object.
   */
  fun writeEvents(jsonWriter: JsonWriter, dataSource: TripDataSource, config: ConfigSettings) {
    with(jsonWriter) {
      name("events")
      beginArray()
      if (dataSource.events != null && dataSource.events!!.isNotEmpty()) {
        val sortedEvents = dataSource.events!!.sortedWith(EventTimeComparator<TripEvent3>())
        for (event: TripEvent3 in sortedEvents) {
          event.write(this)
        }
      }
      endArray()
    }

  }

  /**
   * Compares by timestamp alone. sortedWith is stable, so events with equal timestamps keep their
   * original order.
   */
  class EventTimeComparator<T> : Comparator<TripEvent3> {

    override fun compare(event1: TripEvent3, event2: TripEvent3): Int {
      return compareValues(event1.timestamp, event2.timestamp)
    }
  }
}
