/*
 * Streams batches of sensor events into the trip's JSON file on a background handler thread. start
 * posts writeTask, which serializes the pending events and appends them. The first run also writes
 * a header, and the run that sees a flush request closes the data array and root object, closes
 * and zips the file, and quits the thread. started, guarded by lock, tells start whether a run is
 * outstanding and tells setCompletionCallback whether to wait for one. A finished file reads as
 * {app info,"trip_id":...,"configurations":{...},"data":[{...},...],"format_ver":...}.
 */
package unnamed;

import android.hardware.Sensor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DumpManager implements DumpCallbacks {

    public static final String TAG = "dx0";

    public final ConfigSettings settings;
    public final long tripId;
    public final Handler handler;
    /**
     * Opened through the file manager at construction and closed by closeOutput, which the
     * finishing run calls.
     */
    public final FileWriter output;
    public final DrivingFileManager fileStore;
    public final Object lock = new Object();
    public final AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Set at most once, by the first start(true); the next run then finishes the file.
     */
    public final AtomicBoolean flushRequested = new AtomicBoolean(false);
    /**
     * True until the first run has written the header and opened the data array.
     */
    public final AtomicBoolean needsHeader = new AtomicBoolean(true);
    /**
     * Guarded by its own monitor; being a HashSet, it does not add an event equal to one it
     * already holds.
     */
    public final Set<SensorHistory> pendingEvents;
    public ItemsSupplier sensorDataSource;
    public Callback completionCallback;

    /**
     * Set by the finishing run; afterwards runs only clear started and call the callback.
     */
    public boolean closing = false;

    public DumpManager(long tripId, ConfigSettings settings, DrivingFileManager fs) {
        this.settings = settings;
        this.tripId = tripId;
        this.pendingEvents = new HashSet<>();
        // The thread starts at construction and lives until the finishing run or
        // setCompletionCallback quits its looper.
        this.handler = createHandler(TAG);
        this.fileStore = fs;
        this.output = fs.openHfWriter(tripId);
    }

    @Override
    public synchronized void start(boolean flush) {
        // Decides whether a posted run also closes the JSON, closes the file and zips it.
        boolean firstFlush = flush && !flushRequested.getAndSet(true);
        if (!isStarted()) {
            setStarted(true);
            // The write runs on the handler thread. started stays true until the run ends, so
            // start calls made meanwhile post nothing, except that the first flush request posts
            // one more run.
            postWrite();
        } else if (firstFlush) {
            postWrite();
        }
    }

    private void postWrite() {
        // After the flushing run the handler thread has quit, so the run happens here instead.
        if (!handler.post(writeTask)) {
            writeTask.run();
        }
    }


    /**
     * Failures are ignored. If flush throws, close is still attempted.
     */
    public void closeOutput() {
        try {
            output.flush();
        } catch (Exception re) {
            //noop
        }
        try {
            output.close();
        } catch (Exception re) {
            //noop
        }
    }


    /**
     * Builds the configurations object with one interval per sensor from sensorIntervalMs; a put
     * failure is printed and the remaining keys are left out.
     */
    public final String sensorFrequenciesJson() {
        settings.getDataCollection().getSensorConfig();
        JSONObject json = new JSONObject();
        try {
            json.put("sensor_acc_freq", sensorIntervalMs(Sensor.TYPE_ACCELEROMETER));
            json.put("sensor_gyro_freq", sensorIntervalMs(Sensor.TYPE_GYROSCOPE));
            json.put("sensor_magnet_freq", sensorIntervalMs(Sensor.TYPE_MAGNETIC_FIELD));
            json.put("sensor_baro_freq", sensorIntervalMs(Sensor.TYPE_PRESSURE));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * @param sensorType one of the {@link Sensor} type constants
     * @return milliseconds between sensor readings, 0 if the frequency is zero,
     * or -1 if the sensor is disabled by the config or not available.
     */
    public final int sensorIntervalMs(int sensorType) {
        // Each of the four types uses the same lookup: enabled needs both the config switch and
        // the device to have the sensor.
        SensorConfig sess = settings.getDataCollection().getSensorConfig();

        int hertz = 0;
        boolean enabled = false;
        // An unknown type leaves enabled false, so the method returns -1.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                enabled = sess.getAccelConfig().isEnabled() && SensorAvailability.hasSensor(sensorType, ServiceLocator3.appContext);
                hertz = sess.getAccelConfig().getSamplingFreqMsec();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                enabled = sess.getMagnetConfig().isEnabled() && SensorAvailability.hasSensor(sensorType, ServiceLocator3.appContext);
                hertz = sess.getMagnetConfig().getSamplingFreqMsec();
                break;

            case Sensor.TYPE_GYROSCOPE:
                enabled = sess.getGyroConfig().isEnabled() && SensorAvailability.hasSensor(sensorType, ServiceLocator3.appContext);
                hertz = sess.getGyroConfig().getSamplingFreqMsec();
                break;

            case Sensor.TYPE_PRESSURE:
                enabled = sess.getBaroConfig().getEnabled() && SensorAvailability.hasSensor(sensorType, ServiceLocator3.appContext);
                hertz = sess.getBaroConfig().getSamplingFreqMsec();
                break;
        }
        int delay = -1;

        if (enabled) {
            if (hertz == 0) {
                return 0;
            }
            // Integer division: a value of 50 gives 20 ms, and 3 gives 333.
            delay = 1000 / hertz;
        }

        return delay;
    }

    public final boolean isStarted() {
        synchronized (lock) {
            return started.get();
        }
    }

    @Override
    public void addEvent(SensorHistory data) {
        // Locked on the set itself, matching the iteration in writeTask.
        synchronized (pendingEvents) {
            pendingEvents.add(data);
        }
    }

    public void setSensorDataSource(ItemsSupplier supplier) {
        this.sensorDataSource = supplier;
    }

    public final void setStarted(boolean isStarted) {
        synchronized (lock) {
            this.started.set(isStarted);
        }
    }

    public Handler createHandler(String tag) {
        HandlerThread handlerThread = new HandlerThread(tag, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return new Handler(handlerThread.getLooper());
    }

    public void setCompletionCallback(Callback callback) {
        // While a write is running the callback is kept for its end; otherwise it is called at once.
        synchronized (lock) {
            if (isStarted()) {
                this.completionCallback = callback;
                return;
            }
        }
        // No run is pending, so the handler thread is no longer needed.
        handler.getLooper().quitSafely();
        callback.onDone();

    }

    public final Runnable writeTask = new Runnable() {
        @Override
        public void run() {
            // Once the file is closed, nothing is written; the run just releases started and
            // reports completion.
            if (closing) {
                setStarted(false);
                if (completionCallback != null) {
                    completionCallback.onDone();
                }
                return;
            }

            // Each run writes the whole pending set as one JSON object, and each event writes
            // itself into that object.
            String raw = "";
            StringWriter dataWriter = new StringWriter();
            try {

                JsonWriter jsonWriter = new JsonWriter(dataWriter);
                jsonWriter.beginObject();

                synchronized (pendingEvents) {
                    for (SensorHistory ev : pendingEvents) {
                        ev.writeTo(jsonWriter);
                    }
                }
                jsonWriter.endObject();
                jsonWriter.close();
                raw = dataWriter.toString();
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            try {
                dataWriter.close();
            } catch (IOException ie) {
                ie.printStackTrace();
            }

            System.currentTimeMillis();
            // The first run opens the root object and writes the header fields before the data
            // array. Later runs prefix a comma so each batch becomes another array element.
            if (needsHeader.get()) {
                writeRaw("{");

                StringWriter headWriter = new StringWriter();
                JsonWriter headJsonWriter = new JsonWriter(headWriter);

                try {
                    headJsonWriter.beginObject();
                    SdkState.writeAppInfo(headJsonWriter);
                    headJsonWriter.endObject();
                    headJsonWriter.close();
                    String json = headWriter.toString();
                    json = json.substring(1, json.length() - 1); // removes the enclosing braces.
                    writeRaw(json);
                    writeRaw(",");

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // For user id u1 and trip 42 this writes "u1_42".
                String tripIdToWrite = ServiceLocator3.userData.getUserId() + "_" + tripId;
                writeRaw("\"trip_id\":");
                writeRaw("\"" + tripIdToWrite + "\",");
                writeRaw("\"configurations\":");
                writeRaw(sensorFrequenciesJson());
                writeRaw(",");
                writeRaw("\"data\":[");
                needsHeader.set(false);
            } else {
                writeRaw(",");
            }
            writeRaw(raw);

            // quitSafely still lets messages that are already due run. Later posts fail, so
            // postWrite runs the task inline, where closing makes it return early.
            if (flushRequested.get()) {
                writeRaw("]");//close data list
                writeRaw(",");
                writeRaw("\"format_ver\":");
                writeRaw("\"" + SdkUtils.getSdkVersion() + "\"");
                if (sensorDataSource != null) {
                    ArrayList<SensorSpec> sensorDetails = sensorDataSource.getItems();
                    if (sensorDetails != null) {
                        try {
                            // The items go through Gson and back into a JSONArray. On any failure
                            // sensor_details is left out and the object is still closed.
                            Gson g = new Gson();
                            String x = g.toJson(sensorDetails);
                            JSONArray sensorJsonAr = new JSONArray(x);
                            writeRaw(",");
                            writeRaw("\"sensor_details\":");
                            writeRaw(sensorJsonAr.toString());
                        } catch (Exception e) {
                            // the details could not be converted to JSON.
                            e.printStackTrace();
                        }
                    }

                }
                writeRaw("}");
                closeOutput();
                fileStore.zipHfFile();
                closing = true;
                handler.getLooper().quitSafely();
            }

            // started is cleared before the callback, so a start call made from the callback posts
            // a new run.
            setStarted(false);
            if (completionCallback != null) {
                completionCallback.onDone();
            }
        }
    };

    /**
     * Write failures are printed and skipped, so later writes still go to the stream.
     */
    public final void writeRaw(String raw) {
        try {
            output.write(raw);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
