package unnamed;

import android.content.Context;
import android.location.LocationManager;

/** Builds the debug mock location provider; it replaces the GPS provider. */
public final class MockLocationFactory {

    private MockLocationFactory() {
    }

    public static MockLocationProvider create(Context context) {
        return new MockLocationProvider(context, LocationManager.GPS_PROVIDER);
    }
}
