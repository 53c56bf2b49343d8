/*
 * Writes trip events for each stored Bluetooth device entry into an event sink, reading the JSON
 * list from storage at each step. startTracking logs before_trip and start_trip entries, then
 * registers a receiver that logs device_change entries; stopTracking unregisters it and logs
 * end_trip entries. Pushes and snapshot reads share one lock.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.text.TextUtils

class BtTripTracker(val dataSource: EventSink2) {

  private val lock: Any = Any()
  private var receiver: BroadcastReceiver? = null
  /**
   * Any failure from unregistering is swallowed and the field is still cleared, so a repeat call
   * does nothing.
   */
  fun unregisterReceiver(context: Context?) {
    receiver?.let { broadcastReceiver ->
      try {
        context?.let { it -> BroadcastSender.from(it).unregister(broadcastReceiver) }
      } catch (ignored: Exception) {
      }
      receiver = null
    }
  }

  enum class TripEvent2 {
    before_trip, start_trip, end_trip, device_change
  }

  fun registerReceiver(context: Context?) {
    receiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
          "com.pririvia.core.b_t_s_c_n" -> {
            val btEvents = loadBtDevices()
            if (btEvents.isNotEmpty()) {
              for (btEvent in btEvents) {
                recordEvent(
                    TripEvent2.device_change,
                    btEvent,
                    btEvent.getTimestamp()
                )
              }
            } else {
              // With no stored devices, one entry with a null device and zero time still records
              // that a change happened.
              recordEvent(TripEvent2.device_change, BluetoothDevice3(null, 0L), 0L)
            }
          }
        }
      }
    }
    val newFilter = IntentFilter("com.pririvia.core.b_t_s_c_n")
    // With a null context the receiver is built but not registered.
    if (context != null) {
      BroadcastSender.from(context).register(receiver as BroadcastReceiver, newFilter)
    }
  }

  fun loadBtDevices(): ArrayList<BluetoothDevice3> {
    val instance = ServiceLocator3.instance
    val json = instance.getStorageManager().getString("bt_d_c_n_lst", null)
    // Null and empty stored strings both give an empty list without reaching Gson.
    return if (json == null) {
      ArrayList()
    } else if (TextUtils.isEmpty(json)) {
      ArrayList()
    } else {
      instance.getGson().fromJson(json, BtEventListToken().type)
    }
  }

  //region Events sink
  companion object

  private fun recordEvent(event: TripEvent2, btDevice: BluetoothDevice3, timeStamp: Long) {
    synchronized(lock) { dataSource.pushEvent(BtEventItem(event, btDevice, timeStamp)) }
  }

  fun getEvents(): ArrayList<BtEventItem> {
    // A copy is taken under the lock so callers can iterate while new events keep arriving.
    synchronized(lock) { return dataSource.getEventList().clone() as ArrayList<BtEventItem> }
  }

  fun startTracking(context: Context?) {
    val btEvents = loadBtDevices()
    if (btEvents.isNotEmpty()) {
      for (btEvent in btEvents) {
        // before_trip keeps each device's stored timestamp, and start_trip then stamps all of them
        // with the current time, so every before_trip precedes every start_trip.
        recordEvent(TripEvent2.before_trip, btEvent, btEvent.getTimestamp())
      }
      for (btEvent in btEvents) {
        recordEvent(TripEvent2.start_trip, btEvent, System.currentTimeMillis())
      }
    } else {
      recordEvent(TripEvent2.start_trip, BluetoothDevice3(null, 0L), 0L)
    }
    registerReceiver(context)
  }

  fun stopTracking(context: Context?) {
    // Unregistering first stops new device_change events before the end_trip entries are written.
    unregisterReceiver(context)
    val btEvents = loadBtDevices()
    if (btEvents.isNotEmpty()) {
      for (btEvent in btEvents) {
        recordEvent(TripEvent2.end_trip, btEvent, System.currentTimeMillis())
      }
    } else {
      recordEvent(TripEvent2.end_trip, BluetoothDevice3(null, 0L), System.currentTimeMillis())
    }
  }
  //endregion
}
