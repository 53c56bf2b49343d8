/*
 * Reports whether the device has an accelerometer, gyroscope, magnetometer and barometer, as 1 or
 * 0 per sensor. The result is either a JSON object written under the "sensors" name or a map with
 * the same keys. Both entry points read the shared application context and report all zeros when
 * it is null. Otherwise they ask hasSensor, which keeps each type's answer in a static cache, so
 * the system sensor service is queried at most once per type.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SensorAvailability {

    /**
     * Created lazily by hasSensor and never cleared; it maps a sensor type to whether one is
     * present.
     */
    public static HashMap<Integer,Boolean> sensorCache;


    public static void writeSensors (JsonWriter metadataWriter) throws IOException {
        // JsonWriter only accepts a name inside an open object, so the caller must already have
        // begun one.
        metadataWriter.name("sensors");

        metadataWriter.beginObject();
        if (ServiceLocator3.appContext!=null) {
            metadataWriter.name("acc").value(hasSensor(Sensor.TYPE_ACCELEROMETER, ServiceLocator3.appContext) ? 1L : 0L);
            metadataWriter.name("gyro").value(hasSensor(Sensor.TYPE_GYROSCOPE, ServiceLocator3.appContext) ? 1L : 0L);
            metadataWriter.name("mag").value(hasSensor(Sensor.TYPE_MAGNETIC_FIELD, ServiceLocator3.appContext) ? 1L : 0L);
            metadataWriter.name("baro").value(hasSensor(Sensor.TYPE_PRESSURE, ServiceLocator3.appContext) ? 1L : 0L);
        }else{
            metadataWriter.name("acc").value(0L);
            metadataWriter.name("gyro").value(0L);
            metadataWriter.name("mag").value(0L);
            metadataWriter.name("baro").value(0L);
        }
        metadataWriter.endObject();
    }

    public static Map<String, Integer> getSensorAvailability() {
        Map<String, Integer> availability = new HashMap<>();
        if (ServiceLocator3.appContext!=null) {
            availability.put("acc", hasSensor(Sensor.TYPE_ACCELEROMETER, ServiceLocator3.appContext) ? 1 : 0);
            availability.put("gyro", hasSensor(Sensor.TYPE_GYROSCOPE, ServiceLocator3.appContext) ? 1 : 0);
            availability.put("mag", hasSensor(Sensor.TYPE_MAGNETIC_FIELD, ServiceLocator3.appContext) ? 1 : 0);
            availability.put("baro", hasSensor(Sensor.TYPE_PRESSURE, ServiceLocator3.appContext) ? 1 : 0);
        } else {
            availability.put("acc", 0);
            availability.put("gyro", 0);
            availability.put("mag", 0);
            availability.put("baro", 0);
        }
        return availability;
    }

    public static boolean hasSensor(int type, Context context) {
        if (context == null) {
            return false;
        }

        if (sensorCache == null) {
            sensorCache = new HashMap<Integer, Boolean>();
        }

        // A cached answer is returned without asking the sensor manager.
        if (sensorCache.containsKey(type) && sensorCache.get(type) != null)
            return (Boolean.TRUE.equals(sensorCache.get(type)));

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(type);
        // Only whether the list is empty matters; the first entry stands for the type.
        Sensor sensor = sensors.size() == 0 ? null : sensors.get(0);
        boolean hasSensor = (sensor != null);

        sensorCache.put(type, hasSensor);

        return hasSensor;
    }
}
