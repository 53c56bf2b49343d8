/*
 * Plain mutable trip record with public fields only: start and end addresses, time, distance,
 * average speed, score, trip type, vehicle and driver ids, side, status flags and notes.
 */
package unnamed;

import com.pririvia.sdk.model.TripType;

public class TripRecord3 {
    public String startAddress;

    public String endAddress;

    public long timestamp;

    public int distance;

    public double averageSpeed;

    public int score;

    public TripType tripType;

    public String vehicleId;
    public String driverId;
    public TripSide location;
    public boolean isSynced;
    public boolean isDeleted;
    public boolean isCompleted;
    public boolean isManual;
    public boolean isValid;

    public String notes;
}
