/*
 * Turns Bluetooth ACL connect and disconnect intents into trip-detection actions and logs. Once
 * legacy location permission is granted, onReceive maps the action to a session type and collects
 * the device's class, name and address. It takes a snapshot of the recorder state and passes
 * everything to dispatchEvent. dispatchEvent updates the stored device list, may start trip
 * recording, and reports the event to the ping log, the upload queue and analytics. The companion
 * BluetoothDeviceStore keeps two persisted JSON lists under separate keys: the connected devices,
 * and the car and non-car lists that handleCarDevice reads.
 */
package unnamed

import android.annotation.SuppressLint
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import android.text.TextUtils
import com.pririvia.core.driving.TripRecorderService
import com.pririvia.core.driving.detection.BtStateReceiver
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("MissingPermission")
class BluetoothConnectionHandler
{
	// Without the permission nothing happens. With it, the local broadcast at the end is sent even
	// when the intent has no device or carries an action other than connect or disconnect.
	fun onReceive(context: Context, intent: Intent)
	{
		if (PermissionUtils.isLegacyLocationGranted(context))
		{
			val bluetoothDevice =
				intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
			val sessionType = mapEventType(intent.action)

			if (bluetoothDevice != null && sessionType != null)
			{
				// A device with no class falls back to 0, which isCarDeviceClass never counts as a
				// car.
				val deviceClass = bluetoothDevice.bluetoothClass?.deviceClass ?: 0
				val deviceName = bluetoothDevice.name ?: "Null"
				val stringFormattedAddress = formatAddress(bluetoothDevice.address)
				// The state is captured before dispatch, so every report carries the state from
				// before any recording that handleConnect may start.
				val currentState = detectionMode()

				dispatchEvent(sessionType, context, currentState, bluetoothDevice, deviceName, deviceClass, stringFormattedAddress)
			}

			val trigger = Intent("com.pririvia.core.b_t_s_c_n")
			LocalBroadcastManager.getInstance(context).sendBroadcast(trigger)
		}
	}

	// Only the two ACL actions map to a session type. Any other action, or a null one, gives null,
	// and onReceive then skips dispatch.
	fun mapEventType(action: String?): SessionEvent.SessionType?
	{
		return when (action)
		{
			BluetoothDevice.ACTION_ACL_DISCONNECTED ->
			{
				SessionEvent.SessionType.disconnect
			}
			BluetoothDevice.ACTION_ACL_CONNECTED ->
			{
				SessionEvent.SessionType.connect
			}
			else ->
			{
				null
			}
		}
	}

	// Recording is checked before detecting, so a manager that reports both yields trip.
	fun detectionMode() = when
	{
		TripRecordingManager.getInstance().isRecordingTrip -> SessionEvent.EventType.trip
		TripRecordingManager.getInstance().isDetectingTrip -> SessionEvent.EventType.speed_check
		else -> SessionEvent.EventType.idle
	}

	// The device-list update and any trip start happen first. The three reports after the when
	// block are sent for every session type, including any that has no branch here.
	fun dispatchEvent(
		sessionType: SessionEvent.SessionType,
		context: Context,
		currentState: SessionEvent.EventType,
		bluetoothDevice: BluetoothDevice,
		deviceName: String,
		deviceClass: Int,
		stringFormattedAddress: String
	)
	{
		when (sessionType)
		{
			SessionEvent.SessionType.connect ->
			{
				handleConnect(bluetoothDevice, context, deviceClass)
			}
			SessionEvent.SessionType.disconnect ->
			{
				removeDevice(bluetoothDevice)
			}
			else -> {}
		}
		BluetoothDeviceStore.sendBtEvent(sessionType, deviceName, deviceClass, stringFormattedAddress)
		BlueToothDataTask.queueEvent(TripDevicesEvent(currentState, sessionType, System.currentTimeMillis(), listOf(BluetoothDevice3(bluetoothDevice)), TripRecordingManager.getInstance().tripId))
		TripAnalytics.logBluetoothEvent(context, listOf(BluetoothDevice3(bluetoothDevice)), currentState, sessionType, TripRecordingManager.getInstance().tripId)
	}

	// The device is stored first. handleCarDevice then decides first, and the device class is used
	// as a fallback only when it did not match a listed car and no trip is being recorded.
	// Example: a hands-free unit that is not on the car list, with no recording running, starts
	// detection with reason BT.
	fun handleConnect(bluetoothDevice: BluetoothDevice, context: Context, deviceType: Int)
	{
		BluetoothDeviceStore.insertDevice(bluetoothDevice, System.currentTimeMillis())

		if (!handleCarDevice(context, bluetoothDevice))
		{
			if (!TripRecordingManager.getInstance().isRecordingTrip)
			{
				if (isCarDeviceClass(deviceType))
				{
					startDetection(TripContext.TripReason.BT, context)
				}
			}
		}
	}

	// This runs right after a start attempt. If the attempt left no active trip, the recorder
	// service's wake lock is released.
	fun checkAndStopService()
	{
		if (!TripRecordingManager.getInstance().isTripActive)
		{
			// Nothing was started: the wake lock taken for the recorder service is let go.
			ServiceHelper.getInstance().releaseWakeLock(TripRecorderService::class.java.canonicalName ?: "")
		}
	}

	fun startDetection(tripReason: TripContext.TripReason, context: Context)
	{
		val reasonBluetooth = tripReason
		TripRecordingManager.getInstance().tryStartRecording(reasonBluetooth, null, context)
		checkAndStopService()
	}

	// Returns true only when the trigger is enabled and the device is on the stored car list. A
	// non-car match or a disabled trigger returns false, so handleConnect can still start
	// detection through the class check.
	fun handleCarDevice(context: Context, bluetoothDevice: BluetoothDevice): Boolean
	{
		var bCarDeviceConnected = false
		val serviceLocator = ServiceLocator.instance
		if (serviceLocator.configController.config.tripDetection.connectivityTriggersConfig.btTriggerConfig.useEnabled)
		{
			val btList = BluetoothDeviceStore.loadBtEvents()
			val deviceInfo = BluetoothDeviceInfo.create(context, bluetoothDevice)
			// The non-car list is checked first, so a device on both lists counts as non-car. A
			// null list counts as no match.
			if (btList.getNonCarDevices()?.contains(deviceInfo) == true)
			{
				PingManager.getInstance().logMessage(PingManager.EventType.debug, "non car bt device")
			}
			else if (btList.getCarDevices()?.contains(deviceInfo) == true)
			{
				PingManager.getInstance().logMessage(PingManager.EventType.debug, "car bt device detected")
				bCarDeviceConnected = true
				// When a trip is already active, no new start is attempted. Listeners are told
				// through a local broadcast instead.
				if (!TripRecordingManager.getInstance().isTripActive)
				{
					startDetection(TripContext.TripReason.BT_CAR, context)
				}
				else
				{
					val carBtBroadcast = Intent()
					carBtBroadcast.action = "car_bt_connected"
					LocalBroadcastManager.getInstance(serviceLocator.appContext).sendBroadcast(carBtBroadcast)
				}
			}
		}

		return bCarDeviceConnected
	}

	// Only an empty address is replaced by the placeholder text. Any other address passes through
	// unchanged.
	fun formatAddress(stringFormattedAddress: String) = stringFormattedAddress.ifEmpty { "not avlbl" }

	fun removeDevice(bluetoothDevice: BluetoothDevice)
	{
		BluetoothDeviceStore.removeDevice(bluetoothDevice)
	}

	// @Synchronized members here lock the companion object, so the load-modify-save cycles of
	// insertDevice and removeDevice cannot interleave. loadDeviceList and saveDeviceList
	// themselves are not synchronized.
	companion object BluetoothDeviceStore
	{
		@JvmField
		val btReceiverClassName: String? = BtStateReceiver::class.java.canonicalName

		// Each TypeToken subclass captures its generic argument, which erasure would otherwise
		// drop, so Gson gets the full parameterized type.
		class BtEventsTypeToken : TypeToken<BluetoothDeviceList>()

		class DeviceListTypeToken : TypeToken<ArrayList<BluetoothDevice3>>()

		class DeviceListSerializeToken : TypeToken<ArrayList<BluetoothDevice3>>()

		// A missing or empty stored value gives a new empty list. Unlike loadBtEvents, malformed
		// JSON is not caught here.
		fun loadDeviceList(): ArrayList<BluetoothDevice3>
		{
			val serviceLocator = ServiceLocator.instance
			val deviceListString = serviceLocator.getStorageManager().getString(
				"bt_d_c_n_lst",
				null
			)
			return if (deviceListString.isNullOrEmpty())
			{
				ArrayList()
			}
			else
			{
				val typeToken = DeviceListTypeToken().type
				serviceLocator.getGson().fromJson(deviceListString, typeToken)
			}
		}

		fun saveDeviceList(deviceList: ArrayList<BluetoothDevice3>)
		{
			val serviceLocator = ServiceLocator.instance
			serviceLocator.getStorageManager().putString(
				"bt_d_c_n_lst",
				serviceLocator.getGson().toJson(deviceList, DeviceListSerializeToken().type),
				false
			)
		}

		// New entries go to index 0, so the list is newest first. An entry equal to one already
		// stored is not added again, but the list is saved in either case.
		@Synchronized
		private fun insertDevice(device: BluetoothDevice, connectionTime: Long)
		{
			val deviceList = loadDeviceList()
			val newDevice = BluetoothDevice3(device, connectionTime)
			if (!deviceList.contains(newDevice))
			{
				deviceList.add(0, newDevice)
			}
			saveDeviceList(deviceList)
		}

		// Removes the first entry equal to a wrapper built from the device. When nothing matches,
		// the list is still saved back unchanged.
		@Synchronized
		private fun removeDevice(device: BluetoothDevice?)
		{
			val deviceList = loadDeviceList()
			deviceList.remove(BluetoothDevice3(device))
			saveDeviceList(deviceList)
		}

		// Only the car-audio and hands-free device classes count as a car.
		@JvmStatic
		fun isCarDeviceClass(deviceClassType: Int): Boolean
		{
			return deviceClassType == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO || deviceClassType == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
		}

		// Any failure, in reading or in parsing, is printed and replaced by an empty list, so
		// callers never see an exception.
		fun loadBtEvents(): BluetoothDeviceList
		{
			val type: Type = BtEventsTypeToken().type
			return try
			{
				val serviceLocator = ServiceLocator.instance
				val storedResponse = serviceLocator.getStorageManager().getString(
					"pref_bt_dev_list"
				)
				if (TextUtils.isEmpty(storedResponse))
				{
					BluetoothDeviceList.createEmpty()
				}
				else
				{
					serviceLocator.getGson().fromJson(storedResponse, type)
				}
			}
			catch (e: Exception)
			{
				e.printStackTrace()
				BluetoothDeviceList.createEmpty()
			}
		}

		// If building the JSON fails, the failure is reported under the same event type along with
		// the exception message.
		fun sendBtEvent(eventType: SessionEvent.SessionType, deviceName: String, deviceClass: Int, address: String)
		{
			val json = JSONObject()
			try
			{
				json.put("state", eventType.value)
				json.put("name", deviceName)
				json.put("type", deviceClass)
				json.put("mac", address)
				PingManager.getInstance().logMessage(PingManager.EventType.bt_connected, json.toString())
			}
			catch (e: JSONException)
			{
				e.printStackTrace()
				PingManager.getInstance().logMessage(
					PingManager.EventType.bt_connected,
					"sendBlueToothPing function json error " + e.message
				)
			}
		}
	}
}
