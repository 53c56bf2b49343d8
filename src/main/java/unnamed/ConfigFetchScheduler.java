package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Schedules the config fetch requests to the connect server.
 *
 * Sequence of API calls {@code A_TYPE} --> {@code B_TYPE}
 */
public class ConfigFetchScheduler {

    public interface Callback {
        /**
         * @param cleanupResult value that indicates fetch operation status
         */
        void onResult(int cleanupResult);
    }

    /**
     * Guards against overlapping fetches. It is set while a fetch is running; fetch requests made
     * in the meantime are discarded.
     */
    public final AtomicBoolean inProgress = new AtomicBoolean(false);

    /**
     * Callback notified with the result of the fetch.
     */
    public Callback listener;

    /**
     * Handler used to notify the callback on the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Called when the {@code B_TYPE} request is complete.
     *
     * @param requestType value reported by the {@code A_TYPE} request
     * @param result1     first value reported by the {@code B_TYPE} request
     * @param result2     second value reported by the {@code B_TYPE} request
     */
    private void onResultReceived(final int requestType, final int result1, final int result2) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "" + result2);
        scheduleNext(requestType, result2);
        inProgress.set(false);
    }

    /**
     * Called when the {@code A_TYPE} request is complete; sends the {@code B_TYPE} request.
     *
     * @param context  Context object
     * @param requestType first value reported by the {@code A_TYPE} request
     * @param result   second value reported by the {@code A_TYPE} request
     **/
    private void onFallbackResult(final Context context, final int requestType, final int result) {
        PingManager.getInstance().logMessage(PingManager.EventType.debug, "" + result);
        // Send the B_TYPE request
        new SdkConnectApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON_NO_AUTH))
                .sendRequest(
                        SdkConnectApi.ConnectRequestType.B_TYPE,
                        AppSettings.getInstance().getDeviceId(context),
                        context.getPackageName(),
                        (result1, result2) -> onResultReceived(result, result1, result2));
    }

    private void notifyListener(int result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    /**
     * Begin the connect data fetch. This is non blocking and will trigger the apis in order.
     *
     * @param context Context object
     * @param listener Callback notified with the result
     */
    public final void start(final Context context, final Callback listener) {
        if (!inProgress.get()) {
            inProgress.set(true);
            this.listener = listener;
            if (SdkUtils.isSdkReady()) {

                // We send type {@code A_TYPE} to the connect server.
                new SdkConnectApi(ServiceLocator3.networkManager.createRequest(CompressionType.JSON_NO_AUTH))
                        .sendRequest(
                                SdkConnectApi.ConnectRequestType.A_TYPE,
                                AppSettings.getInstance().getInstanceId(),
                                context.getPackageName(),
                                (result1, result2) -> onFallbackResult(context, result1, result2));

            } else { // Bail if SDK is not ready yet
                inProgress.set(false);
            }
        }
    }

    /**
     * Update time of next connect data fetch and notify the callback on the main thread.
     *
     * @param requestType1, requestType2 Values reported by the two requests
     */
    public final synchronized void scheduleNext(int requestType1, int requestType2)
    {
        int nextFetch=0;
        int fetchType=1;
        if (requestType1 == 3 || requestType2 == 3) {
            nextFetch = 86400_000;
            fetchType=3;
        } else if (requestType1 == 2 || requestType2 == 2) {
            nextFetch = 86400_000;
            fetchType=2;
        }
        else if (requestType1==0 || requestType2==0){
            nextFetch = 3600_000;
        }
        else {
            nextFetch = 86400_000;
        }

        AppSettings.getInstance().setLastFetchTime(System.currentTimeMillis() + nextFetch);
        int fetchTypeFinal = fetchType;
        mainHandler.post(()-> notifyListener(fetchTypeFinal));
    }

    /**
     * Starts a fetch if forced or if the scheduled fetch time has passed.
     *
     * @param localeForAppChanged whether to fetch regardless of the scheduled time
     * @param listener Callback notified with the result
     */
    public synchronized void refresh(final boolean localeForAppChanged, final Callback listener) {
        final long lastFetchTime = AppSettings.getInstance().getLastFetchTime();
        if (localeForAppChanged ||  System.currentTimeMillis() > lastFetchTime) {
            start(ServiceLocator3.appContext, listener);
        }
    }
}
