/*
 * Runs a one-at-a-time SDK setup chain and reports the outcome through a listener. start claims
 * the busy flag under the lock, then setupSdk calls the SDK, onSetupFinished checks success and a
 * stored session, startSessionSync requests a config update, and startEnrollmentSync downloads and
 * saves enrollment data. finishSuccessfully reports 100 and finishWithError reports 201, and both
 * clear busy. Failures before enrollment first call resetState to wipe the stored user data.
 */
package unnamed;

import android.content.Context;

import com.pririvia.sdk.ValraZoSDK;
import com.pririvia.sdk.SetupResultListener;

import java.util.List;

public class SdkSetupController {

    /**
     * Kept as a field so the failure callback and the missing-guid path can cancel the current
     * enrollment handler.
     */
    public EnrollmentHandler tripUploader;
    public final Object lock = new Object();
    public String apiKey = "";
    public Session storage;
    /**
     * Guarded by lock: set by a successful start and cleared only in releaseLock.
     */
    public boolean busy;

    public SetupProgressListener listener;

    /**
     * A rejected call reports 201 to the listener passed in and changes no field, so a running
     * setup keeps its own listener.
     */
    public void start(String key,
                      SetupProgressListener listener,
                      final Context context) {
        synchronized (lock) {
            // The check and the set share one synchronized block, so two concurrent calls cannot
            // both get past it.
            if (busy) {
                // A setup is already running
                listener.onResult(201);
                return;
            }
            busy = true;
        }

        this.listener = listener;
        apiKey = key;
        // setupSdk reads its context from this session, so the session must be assigned before
        // setupSdk runs.
        this.storage = new Session(context);
        setupSdk(key);
    }

    public interface SetupProgressListener {
        void onResult(int status);
    }

    public final void setupSdk(final String apiKey) {
        ValraZoSDK.setup(apiKey, storage.getContext(), this::onSetupFinished);
    }

    /**
     * The SDK status value is not consulted; the chain continues only when setup succeeded and
     * preferences already hold a session.
     */
    private void onSetupFinished(boolean isSuccess, final SetupResultListener.SetupStatus status) {
        if (!isSuccess) {
            resetState();
            finishWithError();
            return;
        }

        if (Preferences.getInstance().getSession() == null) {
            resetState();
            finishWithError();
            return;
        }

        startSessionSync();
    }

    public final void startSessionSync() {
        final AppConfigRepository manager = AppContainer.getInstance().getConfigRepository();
        // On failure, user data is reset before 201 is reported; on success, control moves on to
        // enrollment.
        manager.requestUpdate(true, true, new AppConfig.UpdateListener() {
            @Override
            public void onFailed() {
                resetState();
                finishWithError();
            }

            @Override
            public void onUpdated() {
                startEnrollmentSync();
            }
        });
    }

    public final void startEnrollmentSync() {
        String guid = ServiceLocator3.userData.getDriverGuid();
        // A null guid ends the chain with 201 and does not call resetState; any earlier enrollment
        // handler is cancelled first.
        if (guid != null) {
            tripUploader = new EnrollmentHandler(guid, storage, new RequestHandler.ResponseParser() {
                @Override
                public boolean handleResponse(Object response, int statusCode, EnrollmentRequestType requestType) {
                    // Each request type parses the response string into a list. It returns true
                    // only when that list is non-empty and the store saves it, so a null response
                    // or an empty list gives false.
                    switch (requestType) {
                        case ENROLLMENT_DATA_REQUEST_TYPE:
                            JsonListParser<HohDetails> hohDetailsDtoParser = new JsonListParser<>(HohDetails.class);
                            // A non-null response must be a String; anything else throws
                            // ClassCastException here.
                            final List<HohDetails> hohDetailsDtoList = response == null ? null : hohDetailsDtoParser.parseBody((String) response);
                            if (hohDetailsDtoList != null && !hohDetailsDtoList.isEmpty()) {
                                return ServiceRegistry.INSTANCE.getUpdateStore().saveAll(hohDetailsDtoList, hohDetailsDtoParser);
                            } else {
                                return false;
                            }
                        case ENROLLMENT_DRIVERS_REQUEST_TYPE:
                            JsonBodyParser<DriverData> driverDtoParser = new JsonBodyParser<>(DriverData.class);
                            final List<DriverData> driverDtoList = response == null ? null : driverDtoParser.parseBody((String) response);
                            if (driverDtoList != null && !driverDtoList.isEmpty()) {
                                return ServiceRegistry.INSTANCE.getUpdateStore().saveAll(driverDtoList, driverDtoParser);
                            } else {
                                return false;
                            }
                        case ENROLLMENT_VEHICLES_REQUEST_TYPE:
                            JsonBodyParser<VehicleData> vehicleDtoParser = new JsonBodyParser<>(VehicleData.class);
                            final List<VehicleData> vehicleDtoList = response == null ? null : vehicleDtoParser.parseBody((String) response);
                            if (vehicleDtoList != null && !vehicleDtoList.isEmpty()) {
                                // The repositories for each vehicle are refreshed only after the
                                // batch save succeeds, and null entries are skipped. The returned
                                // value is the save result, whatever the refresh calls do.
                                final boolean isSavedSuccessfully = ServiceRegistry.INSTANCE.getUpdateStore().saveAll(vehicleDtoList, vehicleDtoParser);
                                if (isSavedSuccessfully) {
                                    for (VehicleData vehicleDto : vehicleDtoList) {
                                        if (vehicleDto == null) {
                                            continue;
                                        }

                                        ((LiveRepositoryWithItemsCache<?>) ServiceRegistry.INSTANCE.getVehicleStore(vehicleDto.getId())).syncDataRemote(false);
                                        ((LiveRepositoryWithItemsCache<?>) ServiceRegistry.INSTANCE.getVehicleData(vehicleDto.getId())).saveItems();
                                    }
                                }
                                return isSavedSuccessfully;
                            } else {
                                return false;
                            }
                        case ENROLLMENT_DISCOUNTS_REQUEST_TYPE:
                            JsonListParser<DiscountItem> discountItemDtoParser = new JsonListParser<>(DiscountItem.class);
                            final List<DiscountItem> discountItemDtoList = response == null ? null : discountItemDtoParser.parseBody((String) response);
                            if (discountItemDtoList != null && !discountItemDtoList.isEmpty()) {
                                return ServiceRegistry.INSTANCE.getUpdateStore().saveAll(discountItemDtoList, discountItemDtoParser);
                            } else {
                                return false;
                            }
                        default:
                            return false;
                    }
                }

                @Override
                public void onReset() {
                    resetState();
                    clearSettings();
                }
            });

            tripUploader.execute(new RequestHandler.Callback() {
                @Override
                public void onFailure(final RequestHandler.ErrorType response, final int retryCount) {
                    tripUploader.cancel();
                    finishWithError();
                }

                @Override
                public void onSuccess() {
                    finishSuccessfully();
                }
            });
        } else {
            if (tripUploader != null) {
                tripUploader.cancel();
            }
            finishWithError();
        }
    }

    public final void finishSuccessfully() {
        // Collection starts before the listener hears 100, and busy is cleared last so a new start
        // can proceed.
        AppContainer.getInstance().startCollection();
        notifyListener(100);
        releaseLock();
    }

    public final void finishWithError() {
        // The same code is used when start rejects an overlapping call, so a listener cannot tell
        // the two cases apart.
        notifyListener(201);
        releaseLock();
    }

    public final void resetState() {
        // Also clears the key, turns SDK trip recording off and zeroes the last sync time.
        ServiceLocator3.userData.setErrorCode(0);
        apiKey = "";
        ServiceLocator3.userData.setDriverGuid(null);
        ServiceLocator3.userData.setEmail(null);
        ServiceLocator3.userData.setAvatarUrl(null);

        //noinspection deprecation
        setCollectionEnabled(false);
        ServiceLocator3.userData.setLastSyncTime(0L);
    }

    public static void clearSettings() {
        clearSettingsData();
    }

    public static void clearSettingsData() {
        Preferences.getInstance().clear();
    }

    public final void notifyListener(int code) {
        // The field is copied to a local so the null check and the call use the same reference.
        final SetupProgressListener listener = this.listener;
        if (listener != null) {
            listener.onResult(code);
        }
    }

    @Deprecated
    public final void setCollectionEnabled(final boolean isEnabled) {
        if (isEnabled) ValraZoSDK.getConfigurator().enableTripRecording(); else ValraZoSDK.getConfigurator().disableTripRecording();
    }

    public final void releaseLock() {
        synchronized (lock) {
            busy = false;
        }
    }
}
