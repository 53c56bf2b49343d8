/*
 * Reports whether the device is moving and charging, and a confidence value as an int.
 */
package unnamed;

public interface TripStatusSource {

    boolean isMoving();

    boolean isCharging();

    int getConfidence();
}
