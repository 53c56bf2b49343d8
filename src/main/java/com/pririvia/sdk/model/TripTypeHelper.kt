/*
 * Maps TripType to numeric ids, to role text and from server UserRole values, and logs
 * transportation mode changes as JSON pings. getId and getTransportationModeById hold the same id
 * table in opposite directions, so both must change together. The ids do not follow enum order:
 * PASSENGER is 7, and OTHER_VEHICLE is 15. Both ping methods build their mode field with
 * getRoleText, so the mode sent is exactly that method's text.
 */
package com.pririvia.sdk.model

import com.pririvia.v3.model.UserRole
import org.json.JSONException
import org.json.JSONObject
import unnamed.PingManager

class TripTypeHelper {
    companion object {
        const val SET_BY_APP = "app"
        const val SET_BY_BACKEND = "backend"
        const val SET_BY_USER = "usr"

        /**
         * Ids 10 to 14 are unused, and NONE maps to -1.
         */
        fun getId(type: TripType): Int {
            return when (type) {
                TripType.DRIVER -> 0
                TripType.PASSENGER -> 7
                TripType.BUS -> 1
                TripType.TRAIN -> 2
                TripType.TAXI -> 3
                TripType.AIRPLANE -> 4
                TripType.BOAT -> 5
                TripType.BICYCLE -> 6
                TripType.MOTOR_BIKE -> 8
                TripType.KICK_SCOOTER -> 9
                TripType.OTHER_VEHICLE -> 15
                TripType.NONE -> -1
            }
        }


        fun getRoleText(type: TripType): String {
            return when (type) {
                // Lower-case text; MOTOR_BIKE, KICK_SCOOTER and OTHER_VEHICLE get short forms
                // instead of their enum names.
                TripType.DRIVER -> "driver"
                TripType.PASSENGER -> "passenger"
                TripType.BUS -> "bus"
                TripType.TRAIN -> "train"
                TripType.TAXI -> "taxi"
                TripType.AIRPLANE -> "airplane"
                TripType.BOAT -> "boat"
                TripType.BICYCLE -> "bicycle"
                TripType.MOTOR_BIKE -> "motorbike"
                TripType.KICK_SCOOTER -> "scooter"
                TripType.OTHER_VEHICLE -> "other"
                TripType.NONE -> "none"
            }
        }

        /**
         * A null role and any role not listed fall to OTHER_VEHICLE, while trip_captured maps to
         * NONE.
         */
        fun convertRoleToTripType(role: UserRole?): TripType {
            return when (role) {
                UserRole.driver -> TripType.DRIVER
                UserRole.passenger -> TripType.PASSENGER
                UserRole.bus -> TripType.BUS
                UserRole.train -> TripType.TRAIN
                UserRole.taxi -> TripType.TAXI
                UserRole.airplane -> TripType.AIRPLANE
                UserRole.boat -> TripType.BOAT
                UserRole.bicycle -> TripType.BICYCLE
                UserRole.motorbike -> TripType.MOTOR_BIKE
                UserRole.scooter -> TripType.KICK_SCOOTER
                UserRole.trip_captured -> TripType.NONE
                else -> TripType.OTHER_VEHICLE
            }
        }

        /**
         * Reverses getId for known ids. An unknown id such as 12 gives OTHER_VEHICLE, so
         * getId(getTransportationModeById(12)) returns 15, not 12.
         */
        fun getTransportationModeById(id: Int): TripType {
            return when (id) {
                0 -> TripType.DRIVER
                7 -> TripType.PASSENGER
                1 -> TripType.BUS
                2 -> TripType.TRAIN
                3 -> TripType.TAXI
                4 -> TripType.AIRPLANE
                5 -> TripType.BOAT
                6 -> TripType.BICYCLE
                8 -> TripType.MOTOR_BIKE
                9 -> TripType.KICK_SCOOTER
                15 -> TripType.OTHER_VEHICLE
                -1 -> TripType.NONE
                else -> TripType.OTHER_VEHICLE
            }
        }

        //    transportation_mode_change
        fun pingTransportationModeChange(
            tripId: String?,
            setBy: String?,
            type: TripType,
            status: String?,
        ) {
            val infoParams = JSONObject()
            try {
                // With org.json, putting a null value removes the key instead of storing JSON
                // null, so a null tripId, setBy or status is simply absent from the payload.
                infoParams.put("trip_id", tripId)
                infoParams.put("set_by", setBy)
                infoParams.put("mode", getRoleText(type))
                infoParams.put("status", status)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // Logged even if a put threw, with whatever keys were stored before it.
            PingManager.getInstance().logMessage(
                PingManager.EventType.transportation_mode_change,
                infoParams.toString(),
            )
        }

        //    transportation_mode_change_intrip
        fun pingTransportationModeChangeInTrip(
            tripId: String?,
            setBy: String?,
            type: TripType,
        ) {
            // Same payload as the method above without status, logged under the in-trip event
            // type.
            val infoParams = JSONObject()
            try {
                infoParams.put("trip_id", tripId)
                infoParams.put("set_by", setBy)
                infoParams.put("mode", getRoleText(type))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            PingManager.getInstance().logMessage(
                PingManager.EventType.transportation_mode_change_intrip,
                infoParams.toString(),
            )
        }
    }
}
