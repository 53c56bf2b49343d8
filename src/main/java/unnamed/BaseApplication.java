package unnamed;

import android.app.Application;

/**
 * Base of the app's Application class; the app's start-up lives in DriverApplication and
 * AppInitializer.
 */
public class BaseApplication extends Application {
}
