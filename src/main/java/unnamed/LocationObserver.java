package unnamed;

import androidx.lifecycle.Observer;

/** Observer of a location stream (MockLocationProvider.getLocationData()). */
public interface LocationObserver<T> extends Observer<T> {
}
