/*
 * Fetches a route between a fixed origin and destination in the background, trims it near the
 * destination and logs failures as JSON ping events. requestCompensation hands off to doRequest.
 * doRequest checks network, the enabled flag and both points, in that order, reporting the first
 * failed check and completing with null. Otherwise it calls DirectionsApi, cuts the returned route
 * with cutRouteAtDestination and yields the result. Status reports go through the companion, which
 * keys each event by the ts value passed in as trip_id.
 */
package unnamed

import java.lang.ref.SoftReference
import kotlin.math.min

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * minDistanceForCutting is compared against SdkUtils.distanceMeters results. The callback is held
 * only through a SoftReference, so the garbage collector may clear it.
 */
class CompensationRequester(type: DirectionsApi.Type ,origin: GeoPoint?,destination: GeoPoint?,private val minDistanceForCutting:Int,callback: CompensationCallback? = null) {

    fun requestCompensation(ts:Long): Deferred<CompensationResult?> {
        return doRequest(ts)
    }


    enum class CompensationStatus(val s:String) {
        OK("ok"),
        DISABLED("dis"),
        NO_INTERNET("no_net"),
        EXISTS("exists"),
        LONG_COMPENSATION("long_comp"),
        MISSING_POINT("missing_point"),
        LONG_DISTANCE("long_dist"),
        SHORT_DISTANCE("short_dist"),
        TIME_OVERLAP("time_overlap"),
        EMPTY("empty")
    }


    /**
     * Example with 5 points where point 2 is the first within range: the result is subList(0, 3),
     * then the destination is appended, giving 4 points. If no point matches, or only the last
     * point does, the route is returned unchanged. An empty list is also returned unchanged,
     * because 0 >= -1.
     */
    private fun cutRouteAtDestination(originalRoute: ArrayList<GeoPoint>?):  ArrayList<GeoPoint>? {
        if (originalRoute == null) {
            return null
        }
        // locate the first route point within cutting distance of the destination
        var index = 0
        if (this.destination != null) {
            while (index < originalRoute.size) {
                val routePoint = GeoPoint(originalRoute[index].latitude, originalRoute[index].longitude
                )
                val destinationAsPoint =
                    GeoPoint(destination.latitude, destination.longitude)
                val distance = SdkUtils.distanceMeters(routePoint, destinationAsPoint)
                if (distance <= minDistanceForCutting) {
                    break
                }
                ++index
            }
        }
        // if no point before the last one is close enough - no need to cut, all route matters
        if (index >= originalRoute.size -1 || index < 0) {
            return originalRoute
        }
        val cutRouteSmall = ArrayList(
            originalRoute.subList(0, min(index + 1, originalRoute.size - 1))
        )
        if (destination != null) {
            cutRouteSmall.add(destination)
        }
        return cutRouteSmall

    }


    /**
     * The Deferred is returned at once, and the work runs on GlobalScope, so it is not cancelled
     * along with any caller scope. The success path reports no status.
     */
    fun doRequest(ts:Long): Deferred<CompensationResult?>{
        return GlobalScope.async {

            // check network connection first
            if (!NetworkUtil.isNetworkConnectingOrConnected(ServiceLocator3.appContext)) {
                reportStatus(CompensationStatus.NO_INTERNET,ts)
                return@async null
            }
            // check app is enabled
            if (!DeviceInfo2.getInstance().isEnabled) {
                reportStatus(CompensationStatus.DISABLED,ts)
                return@async null
            }
            // check points exist
            if (origin == null || destination == null) {
                reportStatus(CompensationStatus.MISSING_POINT,ts)
                return@async null
            }
            // request route
            val result = DirectionsApi(
                ServiceLocator3.networkManager.createRequest(
                    CompressionType.JSON
                )).requestRoute(tripType, origin,
                                           destination)
            if (result == null || result.route == null) {
                reportStatus(CompensationStatus.EMPTY,ts)
                return@async null
            } else {
                // cut the route
                result.route = cutRouteAtDestination(result.route)
                // An empty cut route is reported as EMPTY, but unlike a null route, the result is
                // still returned.
                if (result.route.isNullOrEmpty()) {
                    reportStatus(CompensationStatus.EMPTY,ts)
                }
                result
            }


        }
    }

    public interface CompensationCallback{

    }
    companion object{
        val TAG = CompensationRequester::class.java.simpleName

        fun reportStatus(status:CompensationStatus,ts:Long){
            reportWithTripDetails(status,null,ts)
        }


        /**
         * Without details, only trip_id and status are sent. With details, lin_dist is the
         * straight-line distance from the first route point to the last one. It is 0 when the
         * route has fewer than two points and omitted when the route is null.
         */
        fun reportWithTripDetails(status:CompensationStatus , details:CompensationResult?, ts:Long) {
            val data = JSONObject()
            data.put("trip_id",ts)
            data.put("status",status.s)
            if (details != null) {
                data.put("dur",details.duration)
                data.put("est_dist",details.estimatedDistance)
                val route = details.route
                if(route != null) {
                    val size = route.size
                    if (size > 1) {
                        val first = route[0]
                        val last = route[size - 1]
                        val straightDistance = SdkUtils.distanceMeters(first, last)
                        data.put("lin_dist",straightDistance)
                    } else {
                        data.put("lin_dist",0)
                    }
                }

            }

            PingManager.getInstance()
                .logMessage(PingManager.EventType.app_compensation_request, data.toString())
        }
    }
    private val tripType: DirectionsApi.Type
    private val origin:GeoPoint?
    private val destination:GeoPoint?

    private val callbackRef = SoftReference(callback)
    init{
        this.tripType = type
        this.origin = origin
        this.destination = destination
    }

    class CompensationResult {

        var route: ArrayList<GeoPoint>?=null
        var duration: Long=0
        var estimatedDistance = 0
    }


}
