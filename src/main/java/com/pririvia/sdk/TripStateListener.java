package com.pririvia.sdk;

import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.model.TripEndReason;

/**
 * Notified by the SDK when a trip starts, ends (with the trip and why it ended) or is dropped.
 */
public interface TripStateListener {
    void onTripStarted();

    void onTripStopped(TripData tripData, TripEndReason endReason);

    void onTripInvalidated();
}
