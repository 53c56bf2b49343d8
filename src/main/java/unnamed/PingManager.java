/*
 * Records diagnostic events and location samples, stores them in local repositories and
 * periodically packs them into a zipped JSON ping file for upload. Event and location writes, and
 * any flushes they cause, run one at a time on a single background Handler thread. The callers'
 * timestamps are captured before each task is posted. A flush requires a logged-in user. It writes
 * pending events after a start offset in batches of 50, then the location samples. Only after the
 * zip succeeds does it advance the stored serial, save the flush time, prune events and schedule
 * the upload worker.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.valrazo.infrastructure.workers.BaseWorker;
import com.pririvia.core.common.wrk.WorkScheduler;
import com.google.gson.stream.JsonWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PingManager {

    /**
     * Lazily created, under the class lock, by getInstance.
     */
    public static PingManager instance;
    /**
     * Bound to a background-priority HandlerThread, so posted tasks run in order, off the caller's
     * thread.
     */
    public final Handler handler;
    /**
     * Created on first use by getEncoder.
     */
    public StringEncryptor encoder;

    /**
     * Each event is stored and filtered by its numeric value, never by its ordinal. The values
     * have gaps and are not in declaration order (500 to 502 come before 174), so getValue is
     * required. Deprecated constants keep their values.
     */
    public enum EventType {
        app_launch(0),
        app_upgrade(1),
        app_boot(2),
        app_shut(3),
        app_crash(4),
        files_queue_list_inconsistency(5),
        debug(6),
        trip_stop_manual(7),
        @Deprecated
        trip_stop(8),
        @Deprecated
        trip_start(9),
        @Deprecated
        speed_start(10),
        speed_start_dist(11),
        speed_prolong_seq(12),
        speed_stop_no_loc_fetch(13),
        @Deprecated
        speed_stop_false_alarm(14),
        @Deprecated
        speed_stop_trip_started(15),
        @Deprecated
        speed_stop_checking(16),
        polling_cur_geo_upd(17),
        polling_end_geo_upd(18),
        trip_end_geo_upd(19),
        speed_cur_geo_upd(20),
        app_first_launch(21),
        geo_action_first_launch(22),
        geo_action_upgrade_app(23),
        geo_action_reg_end_upon_boot(24),
        geo_action_reg_cur_upon_boot(25),
        geo_action_f_loc_upd_or_readding(26),
        @Deprecated
        geo_callback_add_error(27),
        @Deprecated
        geo_callback_added(28),
        @Deprecated
        geo_callback_removed(29),
        @Deprecated
        geo_callback_remove_error(30),
        geo_callback_connection_error(31),
        geo_happened_trip_detection_suspended(32),
        ping_file_create_failed(33),
        app_error(34),
        app_gpls_error(35),
        polling_fetch_err(36),
        file_wrong_size(37),
        app_lost_net_loc(38),
        app_login_error(39),
        bt_connected(40),
        app_exit_reason(41),
        app_login_request(46),
        app_login_success(47),
        app_gps_disabled(52),
        app_gps_enabled(53),
        @Deprecated
        geo_transition(54),
        app_battery_low(59),
        app_periodic_status(60),
        app_create_trail(62),
        app_compensation_request(64),
        app_low_memory(65),
        app_disable_net_loc(70),
        app_disable_data(71),
        app_disable_wifi(72),
        app_enable_net_loc(73),
        app_enable_data(74),
        app_enable_wifi(75),
        file_upload_count(77),
        file_upload_ok(78),
        file_upload_failed(79),
        gpls_error(80),
        display_state_changed(91),
        server_request_fail(93),
        app_battery_normal(95),
        pause_trip_detection(96),
        negative_time_offset(98),
        memory_status(99),
        app_polling_gap(100),
        app_timezone_change(102),
        app_time_change(103),
        bg_data_restricted(107),
        phone_calls_list(110),
        termination_check(111),
        permission(114),//Permissions
        invalid_score(115),//Invalid score
        response_not_valid(116),//Response is not valid
        sync_data_ok(117),//Sync data ok
        sync_data_fail(118),//Sync data fail

        step_detector(119),
        gps_update_mode(120),
        gps(121),
        sdk_bg_refresh(122),
        track_method(124),
        wakelock_problems(125),
        psm(126),
        sdk_acn_state(129),
        screen_state(150),
        lock_state(151),
        foreground_state_change(152),
        develop(500),
        lock_ext(501),
        lock_basic(502),

        activity_recognition_logging(174),
        submit_fcm_token(180),
        remote_push_received(181),

        cd_generic_event(200),

        cd_gps_candidate_confirmed(201),
        cd_in_trip(202),
        cd_collect_data_for_report(203),
        cd_get_resp_from_report_api(204),
        cd_upload_raw_data(205),
        cd_collects_extension_data(206),
        cd_response_from_extension_api(207),
        cd_sent_notification_to_hosting_app(208),
        cd_receive_update_from_hosting_app(209),
        cd_processing_end(210),
        cd_call_simulate_sdk_api(211),
        cd_api_call_failed(212),
        cd_file_upload_failed(213),
        cd_enter_mobile_only_mode(214),
        cd_delay_trip_end(215),
        cd_acn_notification_displayed(220),
        cd_acn_notification_removed_on_expire(221),

        policy_link(250),
        survey_link(251),
        temrs_accept(252), //accept terms

        picture(260),
        rate_app_choice(270),
        rate_now_choice(271),
        transition_api(272),
        freq_loc_sync(273),
        freq_loc_vicinity(274),
        locale(275),
        rewards_state(276),
        discount_state(277),
        permissions(278),
        location_dialog(279),

        ui_customization(280),
        bat_optimize(281),
        forever_foreground_service(282),
        wifi_data_collection_sync(284),
        notifications(285),
        local_push_scheduled(286),
        local_push_removed(287), //Local push is removed

        core_config_request(290),
        app_config_request(291),

        transportation_mode_change_intrip(300), //change transpo mode in trip
        transportation_mode_change(301), //change transpo mode
        business_trip(302),
        standby_reset(303),          //standby mode reset
        charging(304),
        logout(305),                 //logout called
        notification(999),

        trip_start_validation_and_data_collect(1001),
        trip_not_valid_discard_data(1002),
        trip_detected_continue_recording(1003),
        trip_finished(1004),
        geofence_set(1100),
        geofence_event(1101),
        geofence_status(1102),
        geofence_remove(1103);

        public static int codeOf(EventType event) {
            return event.getValue();
        }

        private final int value;

        public int getValue() {
            return value;
        }

        EventType(int value) {
            this.value = value;
        }
    }

    /**
     * Each construction starts a new HandlerThread that is never quit; getInstance keeps it to one
     * thread for the shared instance.
     */
    public PingManager() {
        HandlerThread workThread = new HandlerThread("ping_thrd", Process.THREAD_PRIORITY_BACKGROUND);
        workThread.start();
        this.handler = new Handler(workThread.getLooper());
    }

    public static synchronized PingManager getInstance() {
        if (instance == null) {
            instance = new PingManager();
        }
        return instance;
    }

    /**
     * Runs on the handler thread. It builds the event JSON, encrypts it when encryption is on,
     * stores it and may then flush.
     */
    private void writeEventRecord(EventType type, int id, String msg, long timestamp) {

        validateEvent(type, id, msg);

        JSONObject jsonEvent = new JSONObject();
        try {
            jsonEvent.put("date", DateFormatUtils.formatTime(timestamp, "MM-dd-yyyy,HH:mm:ss"));
            jsonEvent.put("date_TS", timestamp);

            jsonEvent.put("eventId", type.getValue());
            // A message over 10000 characters is stored as its first 2000 characters; shorter
            // messages and null are stored as they are.
            jsonEvent.put("message", msg != null && msg.length() > 10000 ? msg.substring(0, 2000) : msg);

            PingEvent encEvent =
                DeviceInfo2.getInstance().isEncryptionEnabled()
                    ? new PingEvent(true, timestamp, getEncoder().encrypt(jsonEvent.toString()))
                    : new PingEvent(timestamp, jsonEvent.toString());
            PingEventRepository.INSTANCE.insertEvent(encEvent);

            // Checks the thresholds after every insert, so the insert that crosses a limit is the
            // one that triggers the dump.
            if (shouldFlush()) {
                dumpPings(timestamp, false);
            }
        } catch (JSONException | SQLiteException e) {
            // JSON and database failures are printed and dropped; the event is lost.
            e.printStackTrace();
        }
    }

    public final void replaceWorker(boolean sync) {
        // A forced flush uses HARD_REPLACE for the upload work, and any other flush uses
        // SOFT_REPLACE.
        BaseWorker.ReplacePolicy policy = sync ? BaseWorker.ReplacePolicy.HARD_REPLACE : BaseWorker.ReplacePolicy.SOFT_REPLACE;
        WorkScheduler.scheduleS3UploadSync(policy);
    }

    /**
     * Writes one record: the serial header, the events, the locations if there are any, then the
     * closing part. Returns the last event offset written.
     */
    public final long writePingBatch(int pingSerial, JsonWriter writer, LocationReportWriter reportWriter, List<PingLocationEvent> locations, long maxCount) throws IOException {
        reportWriter.beginRecord(writer, pingSerial);
        long lastCount = writeEvents(writer, reportWriter, maxCount);
        if (!locations.isEmpty()) {
            reportWriter.writeUserLocations(writer, locations);
        }
        reportWriter.finishAndClose(writer);
        return lastCount;
    }

    /**
     * Pages through events in batches of 50. Each batch starts after the id of the previous
     * batch's last event and continues until an empty batch arrives. With no events, it returns
     * maxCount - 1 unchanged.
     */
    public final long writeEvents(JsonWriter writer, LocationReportWriter reportWriter, long maxCount) {
        long offset = maxCount - 1;
        List<PingEvent> events = PingEventRepository.INSTANCE.getEvents(offset, 50);
        reportWriter.beginNamedArray(writer, "app_events");
        while (!events.isEmpty()) {
            reportWriter.writeEncryptedValues(writer, events);
            offset = events.get(events.size() - 1).getId();
            events = PingEventRepository.INSTANCE.getEvents(offset, 50);
        }
        reportWriter.endUserLocations(writer);
        return offset;
    }

    /**
     * Returns at once for a logged-out user. A failed zip leaves the serial, the flush time and
     * all stored data untouched, so the next dump retries with the same serial.
     */
    public final void dumpPings(long timestamp, boolean force) {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }
        ServiceLocator3.fileSystemManager.prepareFolder(FileStorage.StorageFolder.TEMP_PING);
        // Try-with-resources closes the ping writer on every path, including an IOException.
        try (FileWriter fileWriter = ServiceLocator3.tripFileManager.openPingWriter(timestamp)) {
            int pingSerial = getPingSerial();
            JsonWriter jWriter = new JsonWriter(fileWriter);
            LocationReportWriter locationReportWriter = new LocationReportWriter();
            PingLocEventStore pingLocCallback = PingLocEventStore.INSTANCE;
            List<PingLocationEvent> locations = pingLocCallback.getAllEvents();
            PingEventRepository pingEventRepository = PingEventRepository.INSTANCE;
            final Long maxCount = pingEventRepository.getEventCount();

            // When the repository gives no count, the file is opened but nothing is written or
            // zipped.
            if (maxCount != null) {
                long flushed = writePingBatch(pingSerial, jWriter, locationReportWriter, locations, maxCount);

                boolean created = ServiceLocator3.tripFileManager.zipPingFile();
                long lostEvents = 0;

                // Pruning and marking locations saved happen only after the zip exists, so no data
                // is discarded for a file that was not produced.
                if (created) {
                    //if success
                    incrementPingSerial(pingSerial);
                    saveLastFlushTime(timestamp);
                    pingEventRepository.deleteOlderThan(flushed);
                    pingLocCallback.saveEvents(locations);
                    replaceWorker(force);

                    // Starting from maxCount 1 and ending at offset 120 reports 120; when no
                    // events were written, it reports 0.
                    lostEvents = flushed - maxCount + 1;
                    enqueueEvent(EventType.debug, 0, "pings flushed : " + lostEvents + ", left: " + pingEventRepository.getLastEventTime());
                } else {
                    // These failure events go through enqueueEvent, so they are written by a later
                    // task on the same handler thread.
                    enqueueEvent(EventType.ping_file_create_failed, 0, "failed zip file");
                }
            }
        } catch (IOException e) {
            enqueueEvent(EventType.ping_file_create_failed, 0, "ping dump failed");
            e.printStackTrace();
        }
    }

    /**
     * Created once from the install and constant ids, then reused for every encryption.
     */
    public final StringEncryptor getEncoder() {
        if (encoder == null) {
            encoder = new DeviceKeyEncryptor(SdkUtils.getInstallId(), SdkUtils.getConstantId());
        }
        return encoder;
    }

    /**
     * Uses the server client-log limits when the user is logged in and a config is loaded;
     * otherwise it uses built-in defaults.
     */
    public final boolean shouldFlush() {
        int maxPings;
        int minPings;
        int maxHours;

        if (DeviceInfo3.isUserLoggedIn()
            && ServiceLocator3.configController.getCurrentConfig() != null) {
            ClientLogConfig clientLogConfig = ServiceLocator3.configController.getConfig().getDataTransfer().getClientLog();
            maxPings = clientLogConfig.getLogLinesMax();
            minPings = clientLogConfig.getLogLinesMin();
            maxHours = clientLogConfig.getLogCreateTimeoutSec();
        } else {
            // The defaults are a 10000-line max, a 500-line min and 21600 seconds (6 hours);
            // maxHours holds seconds despite its name.
            maxPings = 10000;
            minPings = 500;
            maxHours = 6 * 3600;
        }

        long timestamp = System.currentTimeMillis();
        long lastSentTime = getLastFlushTime();
        // 21600 seconds become 21,600,000 ms. With no saved flush time, the last flush is 0, so
        // the time check passes at once.
        long maxPing = TimeUnit.SECONDS.toMillis(maxHours);

        long lastCount = PingEventRepository.INSTANCE.getLastEventTime();

        long totalSizeInLines = PingLocEventStore.INSTANCE.getCount();
        return shouldSend(timestamp, lastSentTime, maxPing, maxPings, minPings, lastCount, totalSizeInLines);
    }

    /**
     * Builds one location sample with battery, charging and connection fields. Returns null if
     * JSON building fails.
     */
    public final JSONObject buildLocationJson(Long timestamp, Location location, Integer batteryPercent, Integer chargingStatus, String connectionType) {
        JSONObject jsonEvent = new JSONObject();

        try {
            jsonEvent.put("date", DateFormatUtils.formatTime(timestamp, "MM-dd-yyyy,HH:mm:ss"));
            jsonEvent.put("date_TS", timestamp);

            JSONArray jsonArray = new JSONArray();
            if (location != null) {
                Units.Converter converter = Units.instance;
                jsonArray.put(converter.round((float) location.getLatitude()));
                jsonArray.put(converter.round((float) location.getLongitude()));
                jsonArray.put(converter.round(location.getAccuracy()));

                jsonEvent.put("location", jsonArray);
                jsonEvent.put("speed", location.getSpeed());
            } else {
                // Without a location, the sample stores [0,0,0] and speed -1, so the record shape
                // stays the same.
                jsonArray.put(0);
                jsonArray.put(0);
                jsonArray.put(0);

                jsonEvent.put("location", jsonArray);
                jsonEvent.put("speed", -1);
            }

            jsonEvent.put("batt", batteryPercent);
            jsonEvent.put("charging", chargingStatus);
            jsonEvent.put("conn", connectionType);
            return jsonEvent;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public synchronized void log(EventType type) {
        logIfEnabled(type, 0, "");
    }

    /**
     * Events are dropped before the service locator is initialized or while pings are disabled.
     * enqueueEvent itself skips both checks.
     */
    public synchronized void logIfEnabled(EventType type, int id, String msg) {

        if (!ServiceLocator.isInitialized()) {
            return;
        }
        if (!DeviceInfo2.getInstance().isPingEnabled()) {
            return;
        }

        enqueueEvent(type, id, msg);
    }

    public synchronized void logMessage(EventType type, String msg) {
        logIfEnabled(type, 0, msg);
    }

    /**
     * Applies the server filter list when a config is loaded; otherwise a default ClientLogConfig
     * supplies the filter. Filtered events are dropped before any work is posted.
     */
    public final synchronized void enqueueEvent(EventType type, int id, String msg) {
        ClientLogConfig config = new ClientLogConfig();
        if (DeviceInfo3.isUserLoggedIn()
            && ServiceLocator3.configController.getCurrentConfig() != null) {
            config = ServiceLocator3.configController.getConfig().getDataTransfer().getClientLog();
        }
        if (isSuppressed(type, config.getFilterLogIdSet())) {
            return;
        }

        // Captured on the calling thread, so the record shows when the event happened, not when
        // the handler ran.
        final long timestamp = System.currentTimeMillis();

        handler.post(() -> writeEventRecord(type, id, msg, timestamp));
    }

    /**
     * Checks only that pings are enabled before posting the sample to the handler thread.
     */
    @SuppressLint({"CheckResult", "MissingPermission"})
    public synchronized void recordLocation(Context context, Location location) {
        if (!DeviceInfo2.getInstance().isPingEnabled()) {
            return;
        }

        final long timestamp = System.currentTimeMillis();

        handler.post(() -> sendLocationPing(timestamp, location, context));
    }

    /**
     * Runs on the handler thread. Battery, charging and connection state are read at this point,
     * not when the location was recorded.
     */
    private void sendLocationPing(long timestamp, Location location, Context context) {
        final JSONObject jsonObject = buildLocationJson(
            timestamp,
            location,
            BluetoothSupport.utils.getBatteryPercent(context),
            BluetoothSupport.utils.getChargingState(context),
            NetworkUtil.Companion.getConnectionType(context)
        );

        // A sample that failed to build is skipped, so nothing is stored and no flush is checked.
        if (jsonObject != null) {
            PingLocationEvent encEvent =
                DeviceInfo2.getInstance().isEncryptionEnabled()
                    ? new PingLocationEvent(true, timestamp, getEncoder().encrypt(jsonObject.toString()))
                    : new PingLocationEvent(timestamp, jsonObject.toString());
            PingLocEventStore.INSTANCE.addEvent(encEvent);

            if (shouldFlush()) {
                dumpPings(timestamp, false);
            }
        }
    }

    /**
     * Starts a location report only for a logged-in user with pings enabled.
     */
    public void triggerReport() {
        if (!DeviceInfo3.isUserLoggedIn()) {
            return;
        }
        if (!DeviceInfo2.getInstance().isPingEnabled()) {
            return;
        }
        LocationUtils.startReport();
    }

    private void flushNow() {
        dumpPings(System.currentTimeMillis(), true);
    }

    /**
     * Posts a forced dump, which uses HARD_REPLACE, behind any queued writes on the handler
     * thread.
     */
    public void flushAsync() {
        handler.post(this::flushNow);
    }

    /**
     * Returns 0 when no flush time has been saved.
     */
    public long getLastFlushTime() {
        return ServiceLocator3.storageManager.getLong("p_l_l_f_t", 0L);
    }

    public static void saveLastFlushTime(long flushTime) {
        ServiceLocator3.storageManager.put("p_l_l_f_t", flushTime, false);
    }

    /**
     * Compares the event's numeric value, not its ordinal, with the filter ids.
     */
    public static boolean isSuppressed(EventType t, HashSet<Integer> filterIds) {
        return filterIds.contains(EventType.codeOf(t));
    }

    /**
     * With a non-negative time limit, any of three triggers returns true: more time passed than
     * allowed, or either line count above maxLogLines. For example, 10001 lines against a max of
     * 10000 returns true. With a negative limit, only the line counts are checked, against
     * maxWhiteLogLines.
     */
    public static boolean shouldSend(long nowTs, long lastSentTs, long maxTsMs, int maxLogLines, int maxWhiteLogLines, long currentLogLines, long whiteListLogLines) {
        if (maxTsMs >= 0) {
            if (nowTs - lastSentTs > maxTsMs)
                return true;
            if (currentLogLines > maxLogLines)
                return true;
            if (whiteListLogLines > maxLogLines)
                return true;
        } else {
            if (currentLogLines > maxWhiteLogLines)
                return true;
            if (whiteListLogLines > maxWhiteLogLines)
                return true;
        }
        return false;
    }

    public final void validateEvent(EventType type, int id, String msg) {
        if (type != EventType.app_error && type != EventType.file_upload_failed && type != EventType.ping_file_create_failed
                && type != EventType.response_not_valid && type != EventType.cd_api_call_failed && type != EventType.app_gpls_error
                && type != EventType.wakelock_problems && type != EventType.file_wrong_size) {
            EventType syncDataFail = EventType.sync_data_fail;
        }
    }

    /**
     * Defaults to 0 before any dump has succeeded.
     */
    public static int getPingSerial() {
        return ServiceLocator3.storageManager.getInt("pref_png_sn_trk_nm", 0);
    }

    public static void setPingSerial(int pingSerial) {
        ServiceLocator3.storageManager.put("pref_png_sn_trk_nm", pingSerial, false);
    }

    /**
     * Called only after a successful zip, so each serial number goes to one produced file.
     */
    public final void incrementPingSerial(int pingSerial) {
        setPingSerial(pingSerial + 1);
    }
}
