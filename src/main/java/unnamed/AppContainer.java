package unnamed;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.pririvia.sdk.ValraZoSDK;

/**
 * The app's process-wide container: application context, app preferences, JSON parser, app
 * config and the SDK trip-state listener. init runs once from AppInitializer, after the SDK is
 * initialized.
 */
public class AppContainer {

    /** Set by init; Kotlin callers read it as AppContainer.instance. */
    public static volatile AppContainer instance;

    private final Context appContext;
    private final KeyValueStorage preferences;
    private final Storage storage;
    private final Gson gson = new Gson();
    private final AppConfigRepository configRepository;
    private final PushMessageHandler tripStateListener = new PushMessageHandler();
    private final OnboardingState onboardingState = new OnboardingState();
    private FnolManager fnolManager;
    private CarConnectionManager carConnectionManager;
    private final AppBuildInfo buildInfo;
    private final ResourceProvider resourceManager = new ResourceProvider();

    private AppContainer(Context context) {
        appContext = context;
        preferences = new SmoothPrefsStorage(context, "app_prefs");
        storage = new Storage(preferences);
        configRepository = new AppConfigRepository(preferences);
        buildInfo = new AppBuildInfo(context);
    }

    public static synchronized void init(Application application) {
        if (instance == null) {
            instance = new AppContainer(application.getApplicationContext());
            // The SDK reports sign-out, expired login, trip uploads and its notifications to the app
            // through this listener.
            ServiceLocator3.INSTANCE.setApplicationApiIfPresent(instance.tripStateListener);
        }
    }

    public static AppContainer getInstance() {
        return instance;
    }

    public static AppContainer get() {
        return instance;
    }

    public static AppContainer getAppComponent() {
        return instance;
    }

    public Context getContext() {
        return appContext;
    }

    public Context getAppContext() {
        return appContext;
    }

    public KeyValueStorage getPreferences() {
        return preferences;
    }

    public Storage getStorage() {
        return storage;
    }

    public Gson getJsonParser() {
        return gson;
    }

    public Gson getGson() {
        return gson;
    }

    public AppConfigRepository getConfigRepository() {
        return configRepository;
    }

    public AppConfigRepository getAppConfig() {
        return configRepository;
    }

    /** The device facts and system screens the fix-it dialogs use. */
    public AppBuildInfo getBuildInfo() {
        return buildInfo;
    }

    /** Texts that depend on the Android release (the fix-it dialogs). */
    public ResourceProvider getResourceManager() {
        return resourceManager;
    }

    /** Receives the SDK's trip start and end; registered for a logged-in user. */
    public PushMessageHandler getTripStateListener() {
        return tripStateListener;
    }

    /** Called when SDK setup has finished: trips are recorded and reported to the app from now on. */
    public void startCollection() {
        ValraZoSDK.getConfigurator().enableTripRecording();
        ValraZoSDK.registerTripStateListener(tripStateListener);
    }

    /** Crash confirmation (FNOL): created on first use, as it registers with the SDK's crash detector. */
    public synchronized FnolManager getFnolManager() {
        if (fnolManager == null) {
            fnolManager = new FnolManager(appContext);
        }
        return fnolManager;
    }

    /**
     * The car-connection flow for the signed-in driver's enrollment: created on first use, which
     * comes after sign-in (MainActivity).
     */
    public synchronized CarConnectionManager getCarConnectionManager() {
        if (carConnectionManager == null) {
            carConnectionManager = CarConnectionManager.create(appContext);
        }
        return carConnectionManager;
    }

    public OnboardingState onboardingState() {
        return onboardingState;
    }

    /** Settings and prefs are one store: "wiz_do" is written through one and read through the other. */
    public static final class Storage {
        private final KeyValueStorage prefs;

        Storage(KeyValueStorage prefs) {
            this.prefs = prefs;
        }

        public KeyValueStorage getPrefs() {
            return prefs;
        }

        public KeyValueStorage getSettings() {
            return prefs;
        }
    }

    public final class OnboardingState {
        /** Works out and saves the screen the user goes to after the current onboarding step. */
        public void advance() {
            ScreenRouter.routeToStartScreen(appContext);
        }
    }
}
