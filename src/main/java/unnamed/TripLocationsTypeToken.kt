/*
 * Captures SensorData as a Gson type so stored trip locations can be parsed.
 */
package unnamed

import com.google.gson.reflect.TypeToken

internal class TripLocationsTypeToken : TypeToken<SensorData>() {
}
