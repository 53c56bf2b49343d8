/*
 * Binder-style callback interface whose implementers receive each FlightEvent message.
 */
package unnamed;

import android.os.IInterface;

public interface FlightListener extends IInterface {

    void onMessage(FlightEvent event);
}
