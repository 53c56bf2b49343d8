/*
 * A session event carrying a trip's Bluetooth devices, serialized under "devices". The constructor
 * copies the session and reason values and the timestamp into the base fields, and stores a null
 * trip id as "".
 */
package unnamed

import com.google.gson.annotations.SerializedName

class TripDevicesEvent(
    session: SessionEvent.EventType,
    reason: SessionEvent.SessionType,
    timestamp: Long,
    devices: List<BluetoothDevice3>,
    tripId: String?,
) : SessionEvent() {
    @SerializedName("devices")
    private var btDevices: List<BluetoothDevice3> = devices

    init {
        this.timestamp = timestamp
        this.sessionType = session.value
        this.reason = reason.value
        this.tripId = tripId ?: ""
    }
}
