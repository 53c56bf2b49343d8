/*
 * Maps each trip type to the drawable shown for it, filled once at construction; a type not put
 * here reads back as null.
 */
package unnamed

import com.pririvia.sdk.model.TripType
import com.earnix.android.drive_it.R

class TripTypeIconMap : HashMap<TripType, Int>() {
    init {
        this[TripType.NONE] = R.drawable.ic_trip_captured_icon
        // updateTripType falls back to this DRIVER entry for unlisted types, so its lookup depends
        // on this entry being present.
        this[TripType.DRIVER] = R.drawable.ic_driver_icon
        this[TripType.PASSENGER] = R.drawable.ic_passenger_icon
        this[TripType.TAXI] = R.drawable.ic_taxi_icon
        this[TripType.BUS] = R.drawable.ic_bus_icon
        this[TripType.TRAIN] = R.drawable.ic_train_icon
        this[TripType.AIRPLANE] = R.drawable.ic_airplane_icon
        this[TripType.MOTOR_BIKE] = R.drawable.ic_motorbike
        this[TripType.BICYCLE] = R.drawable.ic_bicycle_icon
        this[TripType.KICK_SCOOTER] = R.drawable.ic_scooter_icon
        this[TripType.OTHER_VEHICLE] = R.drawable.ic_other_icon
    }
}
