/*
 * Runs activation as a chain of asynchronous requests: an optional test request, then activation,
 * then config. Each step starts the next from its success listener. A LOCK-guarded mActivating
 * flag turns away a start while one is in progress, reporting 201. Success reports 101 and starts
 * ServiceHelper. Failures log masked details, clear the flag and report 201 for activation, 202
 * for config or 203 for the test.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class ActivationManager {
    /**
     * Static, so every instance synchronizes on the same monitor, though each instance has its own
     * flag.
     */
    public static final Object LOCK = new Object();
    public final ServiceLocator3 mServices = ServiceLocator3.INSTANCE;
    public ActivationCallback mCallback;
    public Session mSession;
    public boolean mUseTest;
    public boolean mActivating;

    public final void clearActivating() {
        synchronized (LOCK) {
            mActivating = false;
        }
    }

    public void start(final String guid, boolean useTest, ActivationCallback callback, Context context) {
        // Checking and setting the flag under one lock keeps two concurrent starts from both
        // proceeding. The loser is answered with 201 at once.
        synchronized (LOCK) {
            if (mActivating) {
                callback.onResult(201);
                return;
            }
            mActivating = true;
        }
        // These fields are set after the flag is claimed, outside the lock. The request chain
        // reads them later.
        mCallback = callback;
        mUseTest = useTest;
        mSession = new Session(context);

        // The test path goes through requestTest, which continues to requestActivation with the
        // same guid on success.
        if (useTest) {
            requestTest(guid);
        } else {
            requestActivation(guid);
        }
    }

    public final void notifyResult(int resultCode) {
        ActivationCallback activationCallback = mCallback;
        // Without a callback, results are dropped.
        if (activationCallback != null) {
            activationCallback.onResult(resultCode);
        }
    }

    public final void requestActivation(final String guid) {
        // The activation time is recorded before the request is sent, whatever the outcome.
        mServices.getUserData().setActivationTime(System.currentTimeMillis());
        String licenseKey = DeviceInfo2.getInstance().getLicenseKey();
        String packageName = mServices.getAppContext().getPackageName();
        ActivationRequest request = new ActivationRequest(guid, licenseKey, packageName, mUseTest, mSession, new ApiCall.ResponseValidator() {
            @Override
            public boolean validate(Object response, int code) {
                AuthActivation.AuthDetails authDetails = (AuthActivation.AuthDetails) response;
                // Accepts only a response with a non-empty token. It then copies the auth details
                // into the session and clears Preferences before storing both tokens there.
                if (!TextUtils.isEmpty(authDetails.getToken())) {
                    mSession.setDriverGuid(authDetails.getDriverGuid());
                    mSession.setUserId(authDetails.getIid());
                    mSession.setEnrollmentId(authDetails.getEnrollmentId());
                    mSession.setAccessToken(authDetails.getToken());
                    mSession.setRefreshToken(authDetails.getRefreshToken());
                    mSession.setGuid(guid);
                    Preferences.getInstance().clear();
                    Preferences.getInstance().setAccessToken(mSession.getAccessToken());
                    Preferences.getInstance().setRefreshToken(mSession.getRefreshToken());
                    return true;
                }
                return false;
            }
        });

        request.send(new ApiCall.Listener() {
            @Override
            public void onFailure(ApiCall.Failure failure, int errorCode) {
                logError(errorCode, "activate", guid, mSession.getContext());
                clearActivating();
                notifyResult(201);
            }

            @Override
            public void onSuccess() {
                requestConfig();
            }
        });
    }

    public final void requestConfig() {
        // Any config response is accepted.
        ConfigRequest request = new ConfigRequest(mSession, new ApiCall.ResponseValidator() {
            @Override
            public boolean validate(Object response, int code) {
                return true;
            }
        });

        request.load(new ApiCall.Listener() {
            @Override
            public void onSuccess() {
                // Once config succeeds, the session's ids are copied into the storage manager,
                // user data and preferences before 101 is reported and ServiceHelper is started.
                SdkUtils.resetIdentifiers();
                mServices.getConfigController().loadCachedConfig();
                mServices.getStorageManager().put("user_id", mSession.getUserId(), false);
                mServices.getStorageManager().put("stack_storage", mServices.getStoredDomain(), false);
                mServices.getUserData().setEnrollmentId(mSession.getEnrollmentId());
                mServices.getUserData().setDriverGuid(mSession.getDriverGuid());
                mServices.getUserData().setGuid(mSession.getGuid());
                Preferences.getInstance().setAccessToken(mSession.getAccessToken());
                Preferences.getInstance().setRefreshToken(mSession.getRefreshToken());
                notifyResult(101);
                ServiceHelper.start();
            }

            @Override
            public void onFailure(ApiCall.Failure failure, int errorCode) {
                logError(errorCode, "config", mSession.getGuid(), mSession.getContext());
                clearActivating();
                notifyResult(202);
            }
        });
    }

    public final void requestTest(final String guid) {
        ApiRequest2 request = new ApiRequest2(mSession, new ApiCall.ResponseValidator() {
            @Override
            public boolean validate(Object response, int code) {
                // The test passes only when the response unboxes to 1.
                return (int) response == 1;
            }
        });

        request.perform(new ApiCall.Listener() {
            @Override
            public void onFailure(ApiCall.Failure failure, int errorCode) {
                logError(errorCode, "test", guid, mSession.getContext());
                clearActivating();
                notifyResult(203);
            }

            @Override
            public void onSuccess() {
                requestActivation(guid);
            }
        });
    }

    public interface ActivationCallback {
        void onResult(int resultCode);
    }

    public static void logError(int errorCode, String type, String guid, Context appContext) {
        // Values longer than 6 characters keep their first and last 3 characters, for example
        // "abcdefgh" becomes "abc...fgh". Shorter values and null are logged as they are.
        String guidMasked = guid != null && guid.length() > 6
                ? guid.substring(0, 3) + "..." + guid.substring(guid.length() - 3)
                : guid;
        String license = DeviceInfo2.getInstance().getLicenseKey();
        String licenseMasked = license != null && license.length() > 6
                ? license.substring(0, 3) + "..." + license.substring(license.length() - 3)
                : license;
        // The certificate from DeviceInfo2 is appended without masking.
        String msg = type + " failed with error " + errorCode + ". Extra info: "
                + "GUID=" + guidMasked
                + ", license=" + licenseMasked
                + ", cert=" + DeviceInfo2.getInstance().getCertificate(appContext);
        Log.e("ValraZoSDK", msg);
    }
}
