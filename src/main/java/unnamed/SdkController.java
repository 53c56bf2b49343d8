/*
 * Contract for the SDK's central object. It covers lifecycle control, readiness, app identity and
 * token, the listener, and the shared managers, storage and clients.
 */
package unnamed;

import com.pririvia.intsdk.utils.BackgroundStateObserver;

public interface SdkController {

    BackgroundStateObserver getBackgroundObserver();

    String getAppId();

    ConfigManager getConfigManager();

    KeyValueStorage getStorage();

    boolean isReady();

    LocationProvider3 getLocationProvider();

    void release();

    void setState(int status);

    void start();

    void stop();

    PingManager getEventLogger();

    NetworkClient getNetworkClient();

    void setToken(String token);

    void setListener(SdkListener listener);
}
