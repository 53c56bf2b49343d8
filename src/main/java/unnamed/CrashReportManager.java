/*
 * Runs the server exchange for one detected crash. startCrashSession builds a CrashReport from the
 * trip recorder, detection core and trip info, then posts it. The reply's confirmed flag and sync
 * interval drive repeated updates through scheduleSync, syncUpdate, sendUpdate and
 * handleUpdateResponse, and each reply feeds handleSyncResult again. Failed report, update and
 * raw-data upload calls are retried after 10 seconds while still inside time windows measured from
 * syncStartTime, lastRequestTime and lastUploadTime. finishWithReason ends the cycle by clearing
 * both main-looper handlers, resetting the call monitor and flags, and notifying the listener.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pririvia.sdk.ConfirmationListener;
import com.pririvia.sdk.CrashDetector;
import com.pririvia.sdk.SDKRuntimeConfigurator;
import com.pririvia.sdk.model.Location;
import com.pririvia.sdk.model.crash.Confidence;
import com.pririvia.sdk.model.crash.ConfirmStatus;
import com.pririvia.sdk.model.crash.CrashDescriptor;
import com.pririvia.sdk.model.crash.State;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CrashReportManager {

    /**
     * Why processing stopped; value is the text that logEndReason writes as the reason field.
     */
    public enum FailureReason {
        server("server"), syncTimeout("sync_timeout"), requestFailed("request_failed"), simulation_disable_updates("simulation_disable_updates");
        public String value;
        FailureReason(String v) { value = v; }
    }

    /**
     * Starts active and is replaced only by setTripState; its getValue is sent as text in every
     * update.
     */
    public CrashTripState tripState = CrashTripState.CrashTripStateActive;
    public LocationEvent currentLocation;
    /**
     * Static, so shared by all instances; updateLastSample overwrites it with the latest trail
     * sample or with an all-zero snapshot.
     */
    public static LocationSnapshot lastLocation;
    public String tripId;
    public final ConfigSettings config;
    public TripContext recordingState;
    public NetworkManager requestFactory;
    /**
     * When true, buildReportJson and buildUpdate return contents loaded from bundled asset files
     * instead of live data, keeping only the current crash id; buildReport also passes the flag
     * into the privacy settings.
     */
    public boolean useStoredReport;
    /**
     * Read once from config; when true, a confirmed crash is logged but no broadcast is sent.
     */
    public boolean silentMode;

    /**
     * Zero means no update has been sent since the report was accepted; sendUpdate sets it on the
     * first update, and scheduleSync and handleUpdateResponse measure syncTimeoutMs from it.
     */
    public long syncStartTime;
    /**
     * Start of the raw-data upload retry window; it is set at session start and after each
     * successful upload, so failures retry only within uploadWindowMs of the later of those two
     * moments.
     */
    public long lastUploadTime;
    /**
     * Set by markRequestTime; report and update failures are retried only while still within
     * retryWindowMs or responseTimeoutMs of this moment.
     */
    public long lastRequestTime;
    public final long syncTimeoutMs;
    public final long uploadWindowMs;
    public final long responseTimeoutMs;
    public final long retryWindowMs;

    public final CallMonitor callMonitor;
    public final Handler mainHandler;
    public final Handler retryHandler;
    public final Gson gson = new Gson();

    public final GpsSensorData gpsSource = new GpsSensorData("gps");
    /**
     * Guards only the syncing flag, which is read and written through isSyncing and setSyncing.
     */
    public final Object stateLock = new Object();
    /**
     * Limits the crash broadcast to once per session; onDetectionState sets it and
     * finishWithReason clears it.
     */
    public boolean crashDetected;
    public boolean syncing;

    public TripInfo sessionInfo;
    public CrashReport report;
    public CrashDescriptor crashDescriptor;
    public CrashDetectionManager.ValidationListener listener;
    public RawDataCodec rawDataCodec;

    public CrashReportManager(Context ctx, TripContext recorder, ConfigSettings cfg, NetworkManager factory) {
        syncStartTime = 0L;
        syncing = false;
        useStoredReport = false;
        crashDetected = false;
        this.config = cfg;
        this.recordingState = recorder;
        this.requestFactory = factory;
        this.silentMode = cfg.getCrashDetection().getSilentCrashDetection();
        // Both handlers run on the main looper: mainHandler carries scheduled syncs and
        // retryHandler the 10-second retries, and finishWithReason clears both.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.retryHandler = new Handler(Looper.getMainLooper());
        // retryWindowMs and uploadWindowMs both come from the same detect-retry setting,
        // responseTimeoutMs comes from the update-retry setting, and syncTimeoutMs caps the whole
        // update phase; for example, a setting of 60 seconds becomes 60000 ms.
        this.retryWindowMs = TimeUnit.SECONDS.toMillis((long)cfg.getCrashDetection().getDetectRetryWindowSec());
        this.responseTimeoutMs = TimeUnit.SECONDS.toMillis((long)cfg.getCrashDetection().getUpdateRetryWindowSec());
        this.uploadWindowMs = TimeUnit.SECONDS.toMillis((long)cfg.getCrashDetection().getDetectRetryWindowSec());
        this.syncTimeoutMs = TimeUnit.SECONDS.toMillis((long)cfg.getCrashDetection().getMaxRefreshWindowForCrashUpdates());
        this.callMonitor = new CallMonitor(ctx);
    }

    /**
     * Synchronized on this instance; buildUpdate reads it separately for each field of the update
     * location.
     */
    public synchronized LocationEvent getCurrentLocation() {
        return this.currentLocation;
    }

    /**
     * Created on first use from the install id, then reused by loadRawReport and loadCrashUpdate
     * to decode their asset text.
     */
    public final RawDataCodec getRawDataCodec() {
        if (this.rawDataCodec == null) {
            String key = SdkUtils.getInstallId();
            String secret = "RAW_DATA_KEY_PLACEHOLDER";
            this.rawDataCodec = new CipherRawDataCodec(key, secret);
        }
        return this.rawDataCodec;
    }

    /**
     * Starts the exchange for a new crash, and the order of steps matters. buildReport reads
     * sessionInfo, so it must run before buildReportJson, which attaches sessionInfo to the report
     * and then sets it to null. this.report must also be set first, because buildReportJson and
     * sendReport read it. The listener must already be set, since its sensor readings are read
     * here.
     */
    public void startCrashSession(TripRecorder recorder, CrashDetectionCore core, TripInfo trip, CrashEvaluation evaluation) {
        this.syncStartTime = 0L;
        this.sessionInfo = trip;
        this.tripId = recordingState.getTripId();
        this.logInTrip(tripId, core.getEventsTimestamp(), evaluation);
        // Starts the helper service under the key "acn"; finishWithReason stops it with the same
        // key.
        ServiceHelper.getInstance().startService(ServiceLocator3.appContext, "acn");
        String id = core.getEventsTimestamp();
        CrashReport built = buildReport(id, tripId, core, recorder);
        this.report = built;
        // Opens the report retry window and the upload window at the same moment.
        markRequestTime();
        this.lastUploadTime = SystemClock.elapsedRealtime();
        // Serialized before buildReportJson adds sensor data and trip info to the same report
        // object, so this posted JSON lacks those parts while the second string includes them.
        String postJson = this.gson.toJson(built);
        LocationTrail trail = recorder.getGpsTrailCollector();
        String json = buildReportJson(trail, listener.getSensorReadings());
        // The full JSON from buildReportJson goes in the second argument, which
        // handleReportResponse later passes to uploadFile as its local path argument.
        this.sendReport(postJson, json);
        this.callMonitor.start();

        // In recording mode, a copy of the posted JSON is written to crash_report.json in the temp
        // folder; a FileNotFoundException is only printed and the session continues.
        if (this.recordingState.isRecordingMode()) {
            String dir = ServiceLocator3.fileSystemManager.resolvePath(FileStorage.StorageFolder.TEMP_CONTENT, "crash_report.json");
            try {
                PrintWriter ps = new PrintWriter(new FileOutputStream(dir));
                ps.print(postJson);
                ps.flush();
                ps.close();
            } catch (FileNotFoundException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    public void setListener(CrashDetectionManager.ValidationListener l) {
        this.listener = l;
    }

    public void setCurrentLocation(LocationEvent location) {
        this.currentLocation = location;
    }

    /**
     * Maps the stop reason to the trip state that is later sent with each update.
     */
    public void setTripState(StopState ts) {
        this.tripState = CrashTripState.Companion.fromTripEndReason(ts.getReason());
    }

    /**
     * Assembles the initial report: identity, device and client info, settings, sensor window, and
     * a track entry with location, address and time. It also adds Bluetooth events, call records,
     * stop reason, trip times, sensors, time sync and, when present, activity samples.
     */
    public final CrashReport buildReport(String crashId, String tripId, CrashDetectionCore core, TripRecorder recorder) {
        CrashReport report = new CrashReport();
        report.setCrashId(crashId);
        report.setTripId(tripId);
        report.setDeviceInfo(DeviceInfo3.generatePhoneData());
        report.setClientInfo(CrashReport.buildClientInfo());
        report.setCrashDetectionEnabled(SDKRuntimeConfigurator.getInstance().isCrashDetectionEnabled());
        report.setSettings(PrivacySettings.build(useStoredReport, recordingState.isRecordingMode()));
        report.setSensorWindow(core.getWindow());
        TrackTiming timing = new TrackTiming();
        LocationSnapshot loc = core.getStart();
        // Picks the first location with a non-zero time: start, else end, else the fallback, which
        // is taken without checking its time; for example, a start time of 0 and an end time of
        // 1700 gives the end location.
        if(core.getStart().getTime().longValue() == 0L) {
            loc = core.getEnd();
            if(core.getEnd().getTime().longValue() == 0L) {
                loc = core.getFallback();
            }
        }

        timing.setLocation(loc);
        // Resolves an address from the first and second coordinates; a null or invalid result
        // stores the fixed text instead.
        AddressInfo addr = TripSyncer.resolveAddress((Double)loc.getCoordinates().get(0), (Double)loc.getCoordinates().get(1));
        if(addr != null && addr.isValid()) {
            timing.setAddress(DeviceInfo3.buildAddress(addr));
        } else {
            timing.setAddress("no address found");
        }

        timing.setTimestamp(DateFormatUtils.formatTime(loc.getTime(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ"));
        timing.setAppLabel(BluetoothSupport.utils.getAppLabel(ServiceLocator3.appContext));
        report.setTrack(timing);
        ReportBody payload = new ReportBody();
        ArrayList<BtEventItem> entries = recorder.getBtTripDataCollector().getEvents();
        List<EventEntry> list = new ArrayList<>();

        for (BtEventItem ev : entries) {
            // Only events with a positive timestamp are reported; the device address is always
            // sent empty, and state is 0 when connected and -1 otherwise.
            if(ev.getTimestamp() > 0L) {
                EventEntry entry = new EventEntry();
                entry.setTime(ev.getTimestamp());
                entry.setType(ev.getDevice().getType());
                entry.setTimestamp(DateFormatUtils.formatTime(ev.getTimestamp(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ"));
                entry.setValue(ev.getEvent());
                BtDeviceEntry connected = new BtDeviceEntry();
                connected.setState(ev.getDevice().isConnected()?0:-1);
                connected.setName(ev.getDevice().getName());
                connected.setAddress("");
                connected.setId(ev.getDevice().getId());
                entry.setDevice(connected);
                list.add(entry);
            }
        }

        payload.setEvents(list);
        payload.setCallRecords(this.buildCallRecords(this.callMonitor));
        payload.setStatus(recorder.getStopState().getReason());
        // Start and end both come from the trip timestamp: the start is formatted as text and the
        // end is sent raw.
        payload.setStartTime(DateFormatUtils.formatTime(recordingState.getTripTimeStamp(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ"));
        payload.setEndTime(recordingState.getTripTimeStamp());
        // The shared gpsSource is added to sessionInfo's own sensor list, so sessionInfo must be
        // non-null here; buildReportJson later replaces that list.
        ArrayList<Object> sources = sessionInfo.getSensors();
        // Start and end come from the first primary and first secondary trail timestamps; with an
        // empty trail, gpsSource keeps whatever values it already had.
        if(recorder.getGpsTrailCollector().getTimestamps().size() > 0) {
            gpsSource.setStart((Long)recorder.getGpsTrailCollector().getTimestamps().get(0));
            gpsSource.setEnd((Long)recorder.getGpsTrailCollector().getSecondaryTimestamps().get(0));
        }

        sources.add(gpsSource);
        payload.setSensors(sources);
        TimeSyncPayload timeSync = new TimeSyncPayload();
        timeSync.setStart(DateFormatUtils.formatTime(TimeSync.getCurrent().getTimestamp(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ"));
        timeSync.setOffset(TimeSync.getCurrent().getOffset());
        timeSync.setTime(TimeSync.getCurrent().getTimestamp());
        timeSync.setSource(TimeSync.getCurrent().getSource());
        payload.setTimeSync(timeSync);
        report.setReport(payload);
        PlatformSettings platform = new PlatformSettings();
        ActivityRecognitionCollector reco = recorder.getResearchDataBundle();
        // Platform settings are attached only when activity samples exist.
        if(reco != null) {
            platform.setAndroidEntries(reco.getSamples());
            report.setPlatformSettings(platform);
        }

        report.setSdkVersion("1.2.2");
        return report;
    }

    /**
     * Reports a driver or app confirmation of a crash. With a network, the reply code reaches the
     * listener through notifyConfirmResult; offline, the listener gets ERROR at once and nothing
     * is sent.
     */
    public static void sendConfirmation(Context ctx, boolean confirmed, String crashId, CrashDetector.ConfirmedBy by, ConfirmationListener listener) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("crash_id", crashId);
            obj.put("confirmed", confirmed ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_receive_update_from_hosting_app, 9, obj.toString());
        if (NetworkUtil.Companion.isNetworkConnectingOrConnected(ctx)) {
            new CrashConfirmer(ServiceLocator3.networkManager.createRequest(CompressionType.JSON)).confirm(by == CrashDetector.ConfirmedBy.DRIVER ? CrashConfirmer.ConfirmSource.DRIVER : CrashConfirmer.ConfirmSource.APPLICATION, crashId, confirmed, System.currentTimeMillis(), (code, message) -> notifyConfirmResult(listener, code, message));
            return;
        }
        if (listener != null) {
            listener.onResult(ConfirmStatus.ERROR);
        }
    }

    public boolean isSyncing() {
        synchronized (stateLock) {
            return syncing;
        }
    }

    public final void setSyncing(boolean syncingFlag) {
        synchronized (stateLock) {
            syncing = syncingFlag;
        }
    }

    /**
     * Builds the next update and returns null when no stored report is used and no listener is
     * set. The connected device comes from the first saved entry: an empty list yields an empty
     * entry, a first entry that is not connected yields none, and the state is 0 when paired and
     * -1 otherwise.
     */
    public final CrashUpdate buildUpdate() {
        if (useStoredReport) {
            CrashUpdate update = loadCrashUpdate();
            update.setCrashId(report.getCrashId());
            return update;
        }
        CrashUpdate update = null;
        if(this.listener != null) {
            update = new CrashUpdate();
            ArrayList<BluetoothDevice3> devices = loadSavedEntries();
            if(devices != null && !devices.isEmpty()) {
                BluetoothDevice3 device = devices.get(0);
                if(device.isConnected()) {
                    BtDeviceEntry connected = new BtDeviceEntry();
                    connected.setState(device.isPaired()?0:-1);
                    connected.setName(device.getName());
                    connected.setAddress("");
                    connected.setId(device.getId());
                    update.setConnectedDevice(connected);
                }
            } else {
                update.setConnectedDevice(new BtDeviceEntry());
            }

            update.setCrashId(report.getCrashId());
            update.setUpdateTime(DateFormatUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd\'T\'HH:mm:ssZZZZZ"));
            update.setTripStateValue(this.tripState.getValue() + "");
            update.setAppLabel(BluetoothSupport.utils.getAppLabel(ServiceLocator3.appContext));
            LocationSnapshot location;
            // Without a current location, fixed values are sent: zero coordinates, altitude 1000,
            // time 0 and speed 0.
            if(this.getCurrentLocation() != null) {
                location = new LocationSnapshot();
                location.setCoordinates(this.getCurrentLocation().getLat(), this.getCurrentLocation().getLng());
                location.setAltitude((int)this.getCurrentLocation().getLocation().getAltitude());
                location.setTime(this.getCurrentLocation().getTime());
                location.setSpeed((double)this.getCurrentLocation().getSpeed());
            } else {
                location = new LocationSnapshot();
                location.setCoordinates(0.0D, 0.0D);
                location.setAltitude(1000);
                location.setTime(0L);
                location.setSpeed(0.0D);
            }

            update.setLocation(location);
            CallRecordList callRecordList = new CallRecordList();
            List<CallEvent> saved = this.buildCallRecords(this.callMonitor);
            callRecordList.setCallRecords(saved);
            update.setSensorData(callRecordList);
            // Calls start on the monitor after its events are read, matching the call in
            // startCrashSession, before the update is logged.
            this.callMonitor.start();
            this.logExtensionData(location, update);
        }

        return update;
    }

    /**
     * Reads the bundled raw-data asset, decodes it with the codec and parses it as a CrashReport;
     * this class calls it only while useStoredReport is set.
     */
    public final CrashReport loadRawReport() {
        String raw = StreamUtils.StreamHelper.readAssetString(ServiceLocator3.appContext, "crash_raw_data.txt");
        String decoded = this.getRawDataCodec().decode(raw);
        return new Gson().fromJson(decoded, new TypeToken<CrashReport>() {  }.getType());
    }

    /**
     * Produces the full report JSON and requires report to be set. It adds the GPS summary and the
     * trip info, then clears sessionInfo, so a second call sends no trip info. A serialization
     * exception is printed and yields an empty string.
     */
    public final String buildReportJson(LocationTrail gpsTrail, ArrayList<SensorSpec> sensors) {
        if (useStoredReport) {
            CrashReport stored = loadRawReport();
            stored.setCrashId(report.getCrashId());
            return new Gson().toJson(stored);
        }
        SensorWindow span = buildSensorSummary(gpsTrail);
        report.setSensorData(span);
        // Walks the timing history without using its entries.
        for (TimingRecord tr : SessionManager.getInstance().getHistory()) {
        }
        // The listener's sensor list gets a GPS entry with the trail's sample rate and then
        // replaces sessionInfo's sensors, so the list passed in is itself modified.
        if(sessionInfo != null) {
            SensorSpec gpsSpec = new SensorSpec(SensorSpec.SensorType.gps, 1, gpsTrail.getSampleRate(), 0.0F);
            sensors.add(gpsSpec);
            sessionInfo.setSensors(sensors);
        }
        report.setTripInfo(this.sessionInfo);
        this.sessionInfo = null;
        String result = "";
        try {
            result = this.gson.toJson(this.report);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps at most the configured GPS-trail duration, and the window stays empty with fewer than
     * two timestamps. If the trail spans no more than the limit, everything is copied; otherwise
     * each series is cut from the index returned for (last minus limit) to its end. For example,
     * with a 120 s limit and timestamps 0 to 130000 ms, the cut index is looked up for 10000.
     */
    public final SensorWindow buildSensorSummary(LocationTrail gpsTrail) {
        SensorWindow span = new SensorWindow();
        long windowMs = TimeUnit.SECONDS.toMillis(this.config.getCrashDetection().getGpsTrailMaxDurationSec());
        if (gpsTrail.getTimestamps().size() > 1) {
            long firstTs = gpsTrail.getTimestamps().get(0);
            int lastIndex = gpsTrail.getTimestamps().size() - 1;
            long lastTs = gpsTrail.getTimestamps().get(lastIndex);
            if (lastTs - firstTs <= windowMs) {
                span.setAccuracies(gpsTrail.getAccuracies());
                span.setLatLongPairs(gpsTrail.getLatLongPairs());
                span.setSpeeds(gpsTrail.getSpeeds());
                span.setTimestamps(gpsTrail.getTimestamps());
                // Secondary timestamps are included only when the config flag for them is on.
                if (config.getCrashDetection().getCrashReportTsd()) {
                    span.setSecondaryTimestamps(gpsTrail.getSecondaryTimestamps());
                }
            } else {
                lastTs -= windowMs;
                int cut = ElapsedClock.findIndexAtOrBefore(gpsTrail.getTimestamps(), lastTs);
                span.setAccuracies(gpsTrail.getAccuracyRange(cut, gpsTrail.getAccuracies().size()));
                span.setLatLongPairs(gpsTrail.getLatLongRange(cut, gpsTrail.getLatLongPairs().size()));
                span.setSpeeds(gpsTrail.getSpeedRange(cut, gpsTrail.getSpeeds().size()));
                span.setTimestamps(gpsTrail.getTimestampRange(cut, gpsTrail.getTimestamps().size()));
                if (config.getCrashDetection().getCrashReportTsd()) {
                    span.setSecondaryTimestamps(gpsTrail.getSecondaryTimestampRange(cut, gpsTrail.getTimestamps().size()));
                }
            }
        }
        return span;
    }

    /**
     * Converts the monitor's events to CallEvents: off-hook becomes connected, ringing stays
     * ringing, and any other note becomes disconnected. Severity and the accessory bitmask come
     * from each event's accessories.
     */
    public final List<CallEvent> buildCallRecords(CallMonitor monitor) {
        ArrayList<CallEvent> result = new ArrayList<>();
        ArrayList<PhoneCallEvent> events = new CallEventReader().readCallEvents(monitor.getCallEvents());
        if(events.size() > 0) {
            for(int i = 0; i < events.size(); ++i) {
                PhoneCallEvent ev = events.get(i);
                String callTypeLabel = "disconnected";
                if(ev.getNote().equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    callTypeLabel = "connected";
                } else if(ev.getNote().equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    callTypeLabel = "ringing";
                }

                CallEvent record = new CallEvent(callTypeLabel, "", ev.getStartTime(), ElapsedClock.severityOf(ev.getAccessories()), ev.getEventType(), ElapsedClock.accessoryBitmaskOf(ev.getAccessories()));
                result.add(record);
            }
        }

        return result;
    }

    /**
     * Decides the next update step: a negative delay ends with server, a spent sync budget ends
     * with syncTimeout, and otherwise syncUpdate runs after delaySeconds. For example, with
     * syncTimeoutMs 600000 and a start 600001 ms ago, the result is syncTimeout. The timeout check
     * is skipped while syncStartTime is 0.
     */
    public final void scheduleSync(int delaySeconds) {
        if(delaySeconds < 0) {
            this.finishWithReason(FailureReason.server);
        } else if(this.syncStartTime != 0L && SystemClock.elapsedRealtime() - this.syncStartTime >= this.syncTimeoutMs) {
            this.finishWithReason(FailureReason.syncTimeout);
        } else {
            this.mainHandler.postDelayed(() -> { syncUpdate(); }, TimeUnit.SECONDS.toMillis((long)delaySeconds));
        }

    }

    /**
     * Simulation trips never send updates and end the session at once.
     */
    public final void sendUpdate(CrashUpdate update) {
        if(this.recordingState != null && this.recordingState.isSimulation()) {
            this.finishWithReason(FailureReason.simulation_disable_updates);
        } else {
            // Only the first update sets the sync start, so the timeout spans the whole update
            // phase.
            if(this.syncStartTime == 0L) {
                this.syncStartTime = SystemClock.elapsedRealtime();
            }

            CrashUpdateApi api = new CrashUpdateApi(this.requestFactory.createRequest(CompressionType.JSON));
            api.onEvent(update, (code, message, resp) -> handleUpdateResponse(update, code, message, resp));

        }
    }

    /**
     * A 200 with details counts as success: it logs, restarts the request window and feeds the
     * confirmation and interval back into handleSyncResult. Anything else retries in 10 seconds
     * only while both the request window and the sync budget remain; otherwise it ends with
     * requestFailed.
     */
    private void handleUpdateResponse(CrashUpdate update, int code, String error, CrashUpdateApi.CrashUpdateDetails resp) {
        JSONObject obj = new JSONObject();
        if(code == 200 && resp != null) {
            try {
                obj.put("crash_id", update.getCrashId());
                obj.put("code", code);
                obj.put("system_confirmed", resp.getConfirmed());
                obj.put("sync_interval_sec", resp.getSyncInterval());
            } catch (JSONException exc) {
                exc.printStackTrace();
            }

            PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_response_from_extension_api, 7, obj.toString());
            markRequestTime();
            handleSyncResult(resp.getConfirmed(), resp.getSyncInterval());
        } else {
            int delayMs = -1;
            if(SystemClock.elapsedRealtime() - this.lastRequestTime < this.responseTimeoutMs && SystemClock.elapsedRealtime() - this.syncStartTime < this.syncTimeoutMs) {
                delayMs = 10000;
                this.retryHandler.postDelayed(() -> { retryUpdate(); }, 10000L);
            } else {
                this.finishWithReason(FailureReason.requestFailed);
            }

            try {
                obj.put("crash_id", update.getCrashId());
                // Retry is logged in seconds, so 10000 ms becomes 10, or -1 when no retry was
                // scheduled.
                obj.put("retry", delayMs >= 0?delayMs / 1000:delayMs);
                obj.put("error_message", error);
            } catch (JSONException exc) {
                exc.printStackTrace();
            }

            PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_api_call_failed, 12, obj.toString());
        }

    }

    /**
     * Decoded-asset counterpart of buildUpdate, used while useStoredReport is set.
     */
    public final CrashUpdate loadCrashUpdate() {
        String raw = StreamUtils.StreamHelper.readAssetString(ServiceLocator3.appContext, "crash_update.txt");
        String decoded = this.getRawDataCodec().decode(raw);
        return new Gson().fromJson(decoded, new TypeToken<CrashUpdate>() {  }.getType());
    }

    /**
     * Uploads local data to the URL from the report reply; the result goes to
     * handleFileUploadResult, which may call this method again.
     */
    public final void uploadFile(String fileUrl, String localPath) {
        CrashUploader uploader = new CrashUploader(this.requestFactory.createRequest(CompressionType.PLANE));
        uploader.uploadCrashData(fileUrl, this.report.getCrashId(), localPath, (success, code, message) -> handleFileUploadResult(fileUrl, localPath, success, code, message));
    }

    /**
     * Success moves the upload window forward. Failure retries after 10 seconds only within
     * uploadWindowMs of lastUploadTime, and otherwise just logs without ending the session.
     */
    private void handleFileUploadResult(String fileUrl, String localPath, boolean success, int code, String message) {
        JSONObject obj = new JSONObject();
        if (success) {
            try {
                obj.put("crash_id", this.report.getCrashId());
                obj.put("status", "file was sent");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_upload_raw_data, 5, obj.toString());
            lastUploadTime = SystemClock.elapsedRealtime();
            return;
        }
        int nextRetryMs = -1;
        long now = SystemClock.elapsedRealtime();
        if (now - lastUploadTime < uploadWindowMs) {
            nextRetryMs = 10000;
            retryHandler.postDelayed(() -> { retryUpload(fileUrl, localPath); }, 10000L);
        }
        try {
            obj.put("crash_id", this.report.getCrashId());
            obj.put("retry", nextRetryMs >= 0 ? nextRetryMs / 1000 : nextRetryMs);
            obj.put("status", code);
            obj.put("error_message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_file_upload_failed, 13, obj.toString());
    }

    private void retrySend(String filePath, String payload) {
        this.sendReport(payload, filePath);
    }

    private void retryUpdate() {
        this.sendUpdate(this.buildUpdate());
    }

    private void retryUpload(String fileUrl, String localPath) {
        this.uploadFile(fileUrl, localPath);
    }

    /**
     * Maps the confirmation reply code: 200 gives OK, 201 EXPIRED, 400 to 499 PERMANENT_ERROR, and
     * 500 and above ERROR. Any other code, such as 0 or 302, gives PERMANENT_ERROR, and a null
     * listener gets nothing.
     */
    public static void notifyConfirmResult(ConfirmationListener listener, int code, String message) {
        if(listener != null) {
            if(code == 200) {
                listener.onResult(ConfirmStatus.OK);
            } else if(code == 201) {
                listener.onResult(ConfirmStatus.EXPIRED);
            } else if(code >= 400 && code < 500) {
                listener.onResult(ConfirmStatus.PERMANENT_ERROR);
            } else if(code >= 500) {
                listener.onResult(ConfirmStatus.ERROR);
            } else {
                listener.onResult(ConfirmStatus.PERMANENT_ERROR);
            }
        }

    }

    /**
     * Reads the saved device list JSON; a missing or empty string gives an empty list.
     */
    public static ArrayList<BluetoothDevice3> loadSavedEntries() {
        String raw = ServiceLocator3.storageManager.getString("bt_d_c_n_lst", (String)null);
        if(raw == null) {
            return new ArrayList<>();
        } else if(TextUtils.isEmpty(raw)) {
            return new ArrayList<>();
        }

        return ServiceLocator3.gson.fromJson(raw, new TypeToken<ArrayList<BluetoothDevice3>>() { }.getType());
    }

    /**
     * Synchronized on the class because it writes the static lastLocation. Fewer than two samples
     * yield the zero snapshot, since a single sample has lastIndex 0 and is not used. All four
     * series are read at the same index, so they must have matching lengths.
     */
    public static synchronized void updateLastSample(LocationTrail trail) {
        LinkedList<Long> times = trail.getTimestamps();
        LinkedList<Double> speeds = trail.getSpeeds();
        LinkedList<Integer> alts = trail.getAccuracies();
        LinkedList<LinkedList<Double>> coords = trail.getLatLongPairs();
        int lastIndex = times.size() - 1;
        LocationSnapshot snap = new LocationSnapshot();
        if(lastIndex <= 0) {
            snap.setTime(0L);
            snap.setSpeed(0.0);
            snap.setAltitude(0);
            snap.setCoordinates(0.0D, 0.0D);
        } else {
            snap.setTime(times.get(lastIndex));
            snap.setSpeed(speeds.get(lastIndex));
            snap.setAltitude(alts.get(lastIndex));
            snap.setCoordinates(coords.get(lastIndex).get(0), coords.get(lastIndex).get(1));
        }

        lastLocation = snap;
    }

    /**
     * Ends processing: clears syncing, drops every pending sync and retry on both handlers, resets
     * the call monitor and logs the reason. It then re-arms the broadcast for a later session,
     * stops the service and tells the listener.
     */
    public final void finishWithReason(FailureReason reason) {
        setSyncing(false);
        this.mainHandler.removeCallbacksAndMessages((Object)null);
        this.retryHandler.removeCallbacksAndMessages((Object)null);
        this.callMonitor.reset();
        this.logEndReason(reason);
        this.crashDetected = false;
        ServiceHelper.getInstance().stopService(ServiceLocator3.appContext, "acn");
        CrashDetectionManager.ValidationListener current = this.listener;
        if(current != null) {
            current.onValidationFinished();
        }

    }

    /**
     * The confirmation check always runs before scheduling, so any broadcast comes before the next
     * sync.
     */
    public final void handleSyncResult(int confirmed, int delaySec) {
        onDetectionState(confirmed);
        scheduleSync(delaySec);
    }

    /**
     * Only a value of exactly 1 counts as confirmed, and only the first such value per session
     * broadcasts.
     */
    public final void onDetectionState(int confirmed) {
        if(confirmed == 1 && !this.crashDetected) {
            this.crashDetected = true;
            this.broadcastCrashDetected();
        }

    }

    /**
     * Needs report with a track location. It builds a crash descriptor at medium confidence and
     * broadcasts it; when the app context is null, only the send is skipped and the log still
     * happens.
     */
    public final void broadcastCrashDetected() {
        if(!this.silentMode) {
            Location loc = new Location(
                    ((Double)this.report.getTrack().getLocation().getCoordinates().get(0)).doubleValue(),
                    ((Double)this.report.getTrack().getLocation().getCoordinates().get(1)).doubleValue(),
                    this.report.getTrack().getLocation().getSpeed(),
                    (double) this.report.getTrack().getLocation().getAltitude(),
                    this.report.getTrack().getLocation().getTime().longValue());
            this.crashDescriptor = new CrashDescriptor(this.report.getCrashId(),
                    loc, State.DETECTED, Confidence.MEDIUM);
            Intent intent = new Intent("com.pririvia.sdk.CRASH_DETECTED");
            intent.putExtra("extra.CRASH_DESCRIPTOR", this.crashDescriptor);
            Context appContext = ServiceLocator3.appContext;
            if(appContext != null) {
                BroadcastSender.getInstance(appContext).send(intent);
            }
            JSONObject obj = new JSONObject();
            try {
                obj.put("crash_id", this.report.getCrashId());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_sent_notification_to_hosting_app, 8, obj.toString());
        } else {
            PingManager.getInstance().logMessage(PingManager.EventType.debug, "crash feature is in silent mode");
        }
    }

    private void syncUpdate() {
        this.sendUpdate(this.buildUpdate());
    }

    /**
     * Marks syncing, logs, and posts the report JSON with gzip; the reply goes to
     * handleReportResponse with both strings, so a retry can resend them unchanged.
     */
    public final void sendReport(String json, String fileUrl) {
        this.setSyncing(true);
        this.logCollectRequest(this.report.getCrashId(), this.tripId);
        CrashReportApi api = new CrashReportApi(this.requestFactory.createRequest(CompressionType.GZIP));
        api.reportCrash(json, (code, message, resp) -> handleReportResponse(fileUrl, json, code, message, resp));
    }

    /**
     * On success it logs, starts the raw-data upload and resets syncStartTime so the update budget
     * starts with the first update. It then restarts the request window and hands confirmation and
     * interval to handleSyncResult. On failure it retries in 10 seconds while within retryWindowMs
     * of lastRequestTime, else ends with requestFailed, and logs either way.
     */
    private void handleReportResponse(String fileUrl, String json, int code, String error, CrashReportApi.CrashReportDetails details) {
        if(code == 200 && details != null) {
            this.logReportResponse(details, code);
            this.uploadFile(details.getRawDataUrl(), fileUrl);
            this.syncStartTime = 0L;
            this.markRequestTime();
            this.handleSyncResult(details.getConfirmed(), details.getSyncInterval());
        } else {
            int retry = -1;
            if(SystemClock.elapsedRealtime() - this.lastRequestTime < this.retryWindowMs) {
                retry = 10000;
                this.retryHandler.postDelayed(() -> { retrySend(fileUrl, json); }, 10000L);
            } else {
                this.finishWithReason(FailureReason.requestFailed);
            }

            this.reportApiFailure(retry, error);
        }

    }

    /**
     * Called at session start and after each successful report or update reply.
     */
    public final void markRequestTime() {
        this.lastRequestTime = SystemClock.elapsedRealtime();
    }

    public final void logCollectRequest(String crashId, String tripId) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("crash_id", crashId);
            obj.put("trip_id", tripId);
            obj.put("send_now", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_collect_data_for_report, 3, obj.toString());
    }

    public final void logReportResponse(CrashReportApi.CrashReportDetails details, int code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("crash_id", report.getCrashId());
            obj.put("code", code);
            obj.put("system_confirmed", details.getConfirmed());
            obj.put("sync_interval_sec", details.getSyncInterval());
            obj.put("raw_data_url", details.getRawDataUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_get_resp_from_report_api, 4, obj.toString());
    }

    public final void reportApiFailure(int retry, String error) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("crash_id", this.report.getCrashId());
            obj.put("retry", retry >= 0 ? retry / 1000 : retry);
            obj.put("error_message", error);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_api_call_failed, 12, obj.toString());
    }

    public final void logInTrip(String tripId, String crashId, CrashEvaluation evaluation) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("trip_id", tripId);
            obj.put("crash_id", crashId);
            if(evaluation != null && evaluation.getTimingRecord() != null) {
                obj.put("decel_start_tsf", evaluation.getTimingRecord().getDecelStartTsf());
                obj.put("decel_end_tsf", evaluation.getTimingRecord().getDecelEndTsf());
                obj.put("decel_start_tsd", evaluation.getTimingRecord().getDecelStartTsd());
                obj.put("decel_end_tsd", evaluation.getTimingRecord().getDecelEndTsd());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_in_trip, 2, obj.toString());
    }

    public final void logEndReason(FailureReason reason) {
        // Logs nothing when no report has been built yet, such as a finish before
        // startCrashSession.
        if(report != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("crash_id", this.report.getCrashId());
                obj.put("reason", reason.value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PingManager.getInstance().logMessage(PingManager.EventType.cd_processing_end, obj.toString());
        }
    }

    public final void logExtensionData(LocationSnapshot loc, CrashUpdate update) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("trip_id", this.tripId);
            obj.put("crash_id", update.getCrashId());
            obj.put("update_dt", update.getUpdateTime());
            obj.put("location", loc.toJson());
            obj.put("send_now", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PingManager.getInstance().logIfEnabled(PingManager.EventType.cd_collects_extension_data, 6, obj.toString());
    }
}
