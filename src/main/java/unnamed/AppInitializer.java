/*
 * Starts the app's libraries and reports the current user to crash reporting and analytics.
 * initializeApp turns on crash collection, sets up events, the driving SDK, the dependency
 * container and the image pipeline, then reports the session and schedules the token upload. Only
 * for a logged-in user does it also register rating, survey, discount and trip or compliance
 * hooks, before it starts the map renderer. Each static session helper builds a fresh request from
 * SessionInfoProvider; initSession sends one request to both crash reporting and analytics, while
 * reportCurrentUser and refreshSession each send to only one of them.
 */
package unnamed;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import com.pririvia.sdk.ValraZoSDK;
import com.pririvia.sdk.TripStateListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.gms.maps.MapsInitializer;

import com.pririvia.frms.datasource.wrk.FrmsWorkScheduler;

public class AppInitializer {

    public static void initSession(Context context) {
        FirebaseInfo request = SessionInfoProvider.INSTANCE.createRequest(context);
        reportUserInfo(request);
        ServiceRegistry.INSTANCE.getAnalyticsService().setUserInfo(request);
    }

    public static void reportUserInfo(FirebaseInfo info) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // TextUtils.isEmpty treats null as empty, so a missing guid is reported as "none" and the
        // user id and custom key are never blank.
        String guid = TextUtils.isEmpty(info.getGuid()) ? "none" : info.getGuid();
        crashlytics.setUserId(guid);

        crashlytics.setCustomKey("drw_guid", guid);

        int iid = info.getIid();
        // A zero iid is replaced by the marker -99999: iid 0 gives drw_iid -99999, while iid 42
        // stays 42.
        crashlytics.setCustomKey("drw_iid", iid == 0 ? -99999 : iid);

        // A zero config id or version is reported as -1 instead of 0.
        crashlytics.setCustomKey("drw_conf_id",
                info.getConfigId() == 0 ? -1 : info.getConfigId());

        crashlytics.setCustomKey("drw_conf_ver",
                info.getConfigVer() == 0 ? -1 : info.getConfigVer());
    }

    public static void refreshSession(Context context) {
        FirebaseInfo request = SessionInfoProvider.INSTANCE.createRequest(context);
        ServiceRegistry.INSTANCE.getAnalyticsService().setUserInfo(request);
    }

    public static void reportCurrentUser(Context context) {
        FirebaseInfo request = SessionInfoProvider.INSTANCE.createRequest(context);
        reportUserInfo(request);
    }

    /**
     * Renderer values other than LATEST and LEGACY log nothing.
     */
    public static void logMapRenderer(MapsInitializer.Renderer type) {
        switch (type) {
            case LATEST:
                PingManager.getInstance().logMessage(PingManager.EventType.debug, "map render init, latest");
                break;
            case LEGACY:
                PingManager.getInstance().logMessage(PingManager.EventType.debug, "map render init, legacy");
                break;
        }
    }

    public void initializeApp(Application application) {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        AppEvents.init(application);

        // Ends the process at once when the device brand or model equals "generic" in any case, so
        // nothing below runs on such a device.
        if (Build.BRAND.equalsIgnoreCase("generic") || Build.MODEL.equalsIgnoreCase("generic")) {
            System.exit(0);
        }

        ValraZoSDK.initialize(application);

        AppContainer.init(application);
        // Images are held in Java memory (memory-type-java); the native pools are not shipped.
        Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY).build(), null, false);

        // Together these two calls match initSession, but each one builds its own request.
        reportCurrentUser(application);
        refreshSession(application);

        FrmsWorkScheduler.scheduleFcmTokenUpload();

        // These schedulers, the settings store and the SDK listeners are set up only when a user
        // is already logged in at startup.
        if (DeviceInfo3.isUserLoggedIn()) {
            RateAppManager.getInstance().checkAndSchedule();
            SurveyManager.setLoggingEnabled();
            CachedSettingsStore.INSTANCE.markReady();

            FrmsWorkScheduler.scheduleDiscountNotif();

            ValraZoSDK.registerTripStateListener((TripStateListener) AppContainer.getInstance().getTripStateListener());
            ValraZoSDK.getComplianceMonitor().addListener(new ComplianceNotifier());
            ValraZoSDK.getComplianceMonitor().requestUnitsUpdate();
        }

        initMapRenderer(application);
    }

    public void initProvider(Context context) {
        ContextLocalizer.init(context);
    }

    public final void initMapRenderer(Context context) {
        // Asks for the latest renderer; the callback then logs which renderer was actually chosen.
        MapsInitializer.initialize(context, MapsInitializer.Renderer.LATEST, type -> logMapRenderer(type));
    }

    public void initDependencies(Application context) {
        ContextWrapperProvider.getInstance().wrap(context);
    }

    public Context wrapContext(Context baseContext) {
        return ContextWrapperProvider.getInstance().wrap(baseContext);
    }
}
