/*
 * Extension functions that give Java-style get and set methods over the Kotlin properties of the
 * simulation sample and trip classes. The file-level JvmName means Java callers reach them as
 * static methods such as SimDataAccessors.getTimeTSC(sample), with the receiver passed as the
 * first argument. Each accessor reads or writes exactly one property, so every conversion or check
 * lives in the data classes themselves.
 */
@file:JvmName("SimDataAccessors")

package unnamed

import com.pririvia.simulation.data.DrvEventSample
import com.pririvia.simulation.data.LocationSample
import com.pririvia.simulation.data.SensorSample
import com.pririvia.simulation.data.SimData
import com.pririvia.simulation.data.SimSample
import java.util.ArrayList
import java.util.HashMap

/*
 * The simulation parsers read and fill the sim data classes in getter/setter form; these
 * accessors give that form over the classes' Kotlin properties.
 */

fun SimSample.getTimeTSC(): Long = timeTSC
/**
 * Each time field has a matching delta field with its own getter and setter below; the accessors
 * set no relation between them.
 */
fun SimSample.setTimeTSC(value: Long) { timeTSC = value }
fun SimSample.getTimeTSD(): Long = timeTSD
fun SimSample.setTimeTSD(value: Long) { timeTSD = value }
fun SimSample.getDeltaTimeTSC(): Long = deltaTimeTSC
fun SimSample.setDeltaTimeTSC(value: Long) { deltaTimeTSC = value }
fun SimSample.getDeltaTimeTSD(): Long = deltaTimeTSD
fun SimSample.setDeltaTimeTSD(value: Long) { deltaTimeTSD = value }
/**
 * The type has a setter only, so parsers can tag a sample but Java readers go through the
 * property.
 */
fun SimSample.setType(value: SimSample.Type) { type = value }

fun SensorSample.setValues(value: FloatArray?) { values = value }

fun LocationSample.setLatLon(value: DoubleArray?) { latLon = value }
fun LocationSample.setAlt(value: Double) { alt = value }
fun LocationSample.setSpeed(value: Float) { speed = value }
/**
 * The accessor takes a whole number and stores it as a float, so 5 becomes 5.0f and fractional
 * accuracies cannot come in through here.
 */
fun LocationSample.setAccuracy(value: Int) { accuracy = value.toFloat() }

fun SimData.getTripStartTime(): Long = tripStartTime
fun SimData.setTripStartTime(value: Long) { tripStartTime = value }
fun SimData.setUid(value: String?) { uid = value }
fun SimData.setStartLocation(value: GeoPoint?) { startLocation = value }
fun SimData.setDetectLocation(value: GeoPoint?) { detectLocation = value }
/**
 * These map getters hand back the property's own map, so parsers fill the sample lists in place
 * under their Long keys.
 */
fun SimData.getAccelMap(): HashMap<Long, ArrayList<SimSample>> = accelMap
fun SimData.getGyrosMap(): HashMap<Long, ArrayList<SimSample>> = gyrosMap
fun SimData.getMagnetMap(): HashMap<Long, ArrayList<SimSample>> = magnetMap
fun SimData.getBaroMap(): HashMap<Long, ArrayList<SimSample>> = baroMap
fun SimData.getLocationsMap(): HashMap<Long, ArrayList<SimSample>> = locationsMap
fun SimData.getDeviceEventsMap(): HashMap<Long, ArrayList<SimSample>> = deviceEventsMap
fun SimData.getDriveEvents(): ArrayList<DrvEventSample> = driveEvents
