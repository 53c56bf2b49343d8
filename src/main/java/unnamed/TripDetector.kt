/*
 * Watches a running trip and decides when it ends. startTripDetection registers broadcast
 * receivers, creates the step and speed detectors, attaches the location provider and starts a
 * check that runs once per second on a handler thread. Each check records the last location at
 * most every two minutes, asks TripStopDetector whether to stop, and either finishes the trip or
 * reposts itself. Location updates feed distance, timestamps and speed to both detectors.
 * Broadcasts and manual stops only call requestStop. finishTrip tears everything down and notifies
 * the TripEndListener. startTripDetection must run before stopTripDetection, because the lateinit
 * fields are set only there.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.gson.reflect.TypeToken
import unnamed.StopState.SaveMode
import unnamed.StopState.StopReason

class TripDetector(
	private val startState: TripContext,
	private val dataCollector: TripRecorder,
	private val locationProvider: LocationProvider2?,
	private val internalDataProvider: TripDependencies
) : ResultCallback2 {

	companion object {
		/**
		 * Used as the handler thread's name and passed with every post of the trip-end check.
		 */
		private const val TAG = "end"
		private const val DELAY_TRIP_END = 1000L

		/**
		 * Two minutes in milliseconds (120000); checkLocationTimeout records the last location at
		 * most this often.
		 */
		private const val LOC_LOST_TIME_WINDOW = 1000 * 60 * 2

		/**
		 * Subclasses give Gson the full type when it serializes the start and finish states.
		 */
		private class StartStateTypeToken : TypeToken<TripStartState>()
		private class FinishStateTypeToken : TypeToken<TripFinishState>()
	}

	private val tripCalculator: ConfigSettings = internalDataProvider.config()
	private val clock: Clock = internalDataProvider.clock()
	private val storage: KeyValueStorage = internalDataProvider.storage()
	private val dzLogger = PingManager.getInstance()
	/**
	 * Shared state for receivers, location updates and the periodic check: trip distance, location
	 * times and stop requests.
	 */
	private val stopDetector: TripStopDetector = TripStopDetector(internalDataProvider.context(), startState, clock, tripCalculator, dataCollector, dzLogger)
	private val geoTracker = GeoTracker()

	/**
	 * Set only in startTripDetection; if stopTripDetection runs first, walkingDetector.dispose
	 * throws UninitializedPropertyAccessException.
	 */
	private lateinit var walkingDetector: StepCounter
	private lateinit var walkingDetectExecutor: SpeedDrivingDetector
	private lateinit var localEventReceiver: BroadcastReceiver
	private lateinit var globalEventReceiver: BroadcastReceiver

	private lateinit var tripEndRunnable: Runnable
	private lateinit var tripEndHandler: Handler

	var lastLocation: LocationEvent? = null
		private set
	/**
	 * Starts at 0, so the first check that has a location records it.
	 */
	private var lastSaveTime: Long = 0L
	private var lastLocationTime: Long = 0L
	/**
	 * Seeded with the trip timestamp; checkTripEnd refreshes it and persists it at most every 10
	 * seconds.
	 */
	private var tripStartState: TripStartState = TripStartState(startState.tripTimeStamp)

	/**
	 * finishTrip also calls this, so after a finished trip a new start builds a fresh handler
	 * thread.
	 */
	fun stopTripDetection() {
		unregisterReceivers()
		walkingDetector.dispose()
		removeHandlerCallbacks(tripEndHandler)
		clearStartState()
	}

	private fun registerReceivers() {
		// local broadcasts
		localEventReceiver = object : BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				when (intent.action) {
					"ACTIVITY_TRANSITION_EXIT" -> {
						dzLogger.logMessage(PingManager.EventType.develop, "driving - act trns evnt exit")
						// An activity transition exit only stops the stop detector's watchdog, and
						// the trip continues.
						stopDetector.stopWatchdog()
					}
					"sdk_bg_exec_dis" -> {
						dzLogger.logMessage(PingManager.EventType.develop, "driving - act sdk bg dis")
						stopDriving(SaveMode.APP_DECIDE, StopReason.BG_DISABLED)
					}
				}
			}
		}
		val filter = IntentFilter().apply {
			addAction("stop_driving_manual")
			addAction("ACTIVITY_TRANSITION_EXIT")
			addAction("sdk_bg_exec_dis")
		}
		LocalBroadcastManager.getInstance(internalDataProvider.context()).registerReceiver(localEventReceiver, filter)

		// AirplaneModeReceiver
		globalEventReceiver = object : BroadcastReceiver() {
			override fun onReceive(context: Context, intent: Intent) {
				when (intent.action) {
					Intent.ACTION_AIRPLANE_MODE_CHANGED -> {
						// Only switching airplane mode on stops the trip; switching it off is
						// ignored.
						val state = intent.getBooleanExtra("state", false)
						if (state) {
							dzLogger.logMessage(PingManager.EventType.develop, "driving - airpln mod on")
							stopDriving(SaveMode.APP_DECIDE, StopReason.AIRPLANE)
						}
					}
				}
			}
		}
		val filter2 = IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED)
		internalDataProvider.context().registerReceiver(globalEventReceiver, filter2)
	}

	private fun unregisterReceivers() {
		// Exceptions are swallowed, so a receiver that was never registered does not abort the
		// rest of the teardown.
		try { LocalBroadcastManager.getInstance(internalDataProvider.context()).unregisterReceiver(localEventReceiver) } catch (ison: Exception) {}
		try { internalDataProvider.context().unregisterReceiver(globalEventReceiver) } catch (ison: Exception) {}
		if (locationProvider != null)
			locationProvider.removeListener(this)
	}

	private fun removeHandlerCallbacks(handler: Handler?) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null)
			// Quitting the looper ends the handler thread, so later posts to tripEndHandler are
			// not delivered.
			handler.looper?.quit()
		}
	}

	fun stopDrivingManually(dataMode: SaveMode) {
		stopDriving(dataMode, StopReason.MANUAL)
	}

	private fun checkTripEnd() {

		// refresh and persist the start state once more than 10 seconds have passed
		if (clock.now() - tripStartState.updatedAt() > 10 * 1000) {
			tripStartState.refresh()
			saveStartState(tripStartState)
		}

		// Geo tracking runs unless the device skips it, and always runs for simulated trips.
		if (!DeviceInfo2.getInstance().isGeoTrackingSkipped() || startState.isSimulation()) {
			val loc = lastLocation
			if (loc != null) {
				geoTracker.update(this.internalDataProvider.context(), stopDetector.tripDistanceMiles, GeoPoint(loc.location), lastLocationTime)
			}
		}

		// Speed-based checks run only when auto stop is on, the stop detector is not yet ready and
		// speed detection is enabled.
		if (startState.autoStopEnabled && !stopDetector.readyFlag.get() && DeviceInfo2.getInstance().isSpeedDetectionEnabled()) {
			walkingDetectExecutor.updateDrivingState(startState.reason)
		}
		// Reposting here makes the check repeat every DELAY_TRIP_END until finishTrip runs
		// instead.
		HandlerUtils.postDelayed(tripEndHandler, tripEndRunnable, TAG, DELAY_TRIP_END)
	}

	private fun finishTrip(ku: StopState) {
		dzLogger.logMessage(PingManager.EventType.develop, "driving - finishing")

		// This runs inside the trip-end runnable; quitting its looper still lets the current
		// callback finish.
		stopTripDetection()

		if (ku.reason == StopReason.LOW_BATTERY) {
			// A low-battery stop persists an empty finish state under trp_fnsh_st_obj.
			saveFinishState(TripFinishState())
		}

		if (startState.isSimulation() && !startState.autoStopEnabled) {
			// A simulated trip without auto stop always reports SIMULATION, overriding the
			// evaluated reason.
			ku.reason = StopReason.SIMULATION
		}
		// Runs on the trip-end handler thread; with no listener set, the stop state is dropped.
		listener?.onTripEnded(ku)
	}

	private var listener: TripEndListener? = null
	interface TripEndListener {
		fun onTripEnded(stopState: StopState)
	}

	fun setTripEndListener(listener: TripEndListener) {
		this.listener = listener
	}

	private fun createTripEndRunnable() {
		tripEndRunnable = object : Runnable {
			override fun run() {
				// Runs before evaluation, so the last location is still recorded on the final
				// tick.
				checkLocationTimeout()
				val evaluationResult = stopDetector.evaluateStopState()
				if (evaluationResult.stopRequested)
					finishTrip(evaluationResult)
				else
					checkTripEnd()
			}
		}
	}

	private fun createWalkingDetectors() {
		walkingDetector = StepCounter(tripCalculator)
		walkingDetector.subscribe(internalDataProvider.locationService())
		walkingDetector.setListener(object : StepCounter.StepListener {
			override fun onStepThreshold(startTime: Long) {
				stopDetector.setStartTime(startTime)
				internalDataProvider.locationService().stop()
				dzLogger.logMessage(PingManager.EventType.develop, "driving - in trip wlk dtc")
			}
		})

		walkingDetectExecutor = SpeedDrivingDetector(object : SpeedDrivingDetector.Settings2 {
			override fun getSettings(): ConfigSettings {
				return tripCalculator
			}

			override fun getClock(): Clock {
				return clock
			}
		})
		walkingDetectExecutor.setListener(object : SpeedDrivingDetector.Listener {
			override fun onStopSuspected() {
				internalDataProvider.locationService().start()
			}
			override fun onDrivingResumed() {
				internalDataProvider.locationService().stop()
			}
		})
	}

	private fun checkLocationTimeout() {
		val loS = lastLocation?:return
		if (clock.now() - lastSaveTime >= LOC_LOST_TIME_WINDOW) {
			dzLogger.recordLocation(internalDataProvider.context(), loS.location)
			lastSaveTime = clock.now()
		}
	}

	fun onLocationUpdate(locationSrc: LocationEvent) {
		if (lastLocation != null) {
			val locationDest = GeoPoint(locationSrc.location)
			val currentLocation = GeoPoint(lastLocation!!.location)
			val distance = SdkUtils.distanceMeters(locationDest, currentLocation)

			// meters to miles
			stopDetector.tripDistanceMiles += (distance * 0.0006213712f).toFloat()
		} else {
			// Only the first fix is checked; a fix at 5000 against a trip start of 8000 logs
			// "-3000".
			if (locationSrc.timestamp - startState.tripTimeStamp < 0) {
				dzLogger.logMessage(PingManager.EventType.negative_time_offset,
						(locationSrc.timestamp - startState.tripTimeStamp).toString())
			}
		}

		// Taken from the elapsed-time clock, unlike locationSrc.timestamp.
		lastLocationTime = clock.elapsedRealtime()

		// Only fixes faster than the configured minimum speed update the movement times;
		// lastValidLocTsc below changes on every fix.
		if (locationSrc.speed > tripCalculator.general.minSpeed) {
			stopDetector.updateLocTimes(lastLocationTime, locationSrc.timestamp)
		}

		stopDetector.lastValidLocTsc = locationSrc.timestamp
		// Stored after the distance step, so each distance is measured from the previous fix.
		lastLocation = locationSrc

		walkingDetectExecutor.onLocationUpdate(locationSrc)
	}

	private fun attachLocationProvider() {
		if (locationProvider != null) {
			// onResult from this registration forwards every fix to onLocationUpdate.
			locationProvider.addListener(this@TripDetector)
		}
	}

	private fun stopDriving(mode: SaveMode, reason: StopReason) {
		dzLogger.logMessage(PingManager.EventType.develop, "driving - stop drv, save dat mode = " + mode.name + ", reason " + reason)
		// This only records the request; the trip ends when a later check's evaluateStopState
		// reports stopRequested.
		stopDetector.requestStop(mode, reason)
	}

	private fun saveFinishState(state: TripFinishState?) {
		if (state == null) {
			storage.remove("trp_fnsh_st_obj")
		} else {
			val value = ServiceLocator3.getGson().toJson(state, FinishStateTypeToken().getType())
			storage.put("trp_fnsh_st_obj", value, false)
		}
	}

	internal fun saveStartState(state: TripStartState?) {
		// A null state deletes the saved start state instead of writing it.
		if (state == null) {
			clearStartState()
		} else {
			val value = ServiceLocator3.getGson().toJson(state, StartStateTypeToken().getType())
			storage.put("trp_in_st_obj", value, false)
		}
	}

	private fun clearStartState() {
		storage.remove("trp_in_st_obj")
	}

	interface TripDependencies {
		fun context(): Context
		fun config(): ConfigSettings
		fun storage(): KeyValueStorage
		fun clock(): Clock
		fun locationService(): LocationServiceControl
	}

	private fun createTripEndHandler() {
		tripEndHandler = DeviceUtils.createHandlerThread(TAG)
	}

	private fun scheduleTripEnd() {
		createTripEndRunnable()
		createTripEndHandler()
		// The first check runs one second after start.
		HandlerUtils.postDelayed(tripEndHandler, tripEndRunnable, TAG, DELAY_TRIP_END)
	}

	/**
	 * Receivers, detectors, the location listener, then the first check; walkingDetectExecutor
	 * must exist before any fix reaches onLocationUpdate.
	 */
	fun startTripDetection() {
		registerReceivers()
		createWalkingDetectors()
		attachLocationProvider()
		scheduleTripEnd()
	}

	override fun onResult(locSrc: LocationEvent) {
		onLocationUpdate(locSrc)
	}

}
