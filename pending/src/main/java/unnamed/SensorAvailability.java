package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.google.gson.stream.JsonWriter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports accelerometer, gyroscope, magnetometer and barometer presence as 1 or 0.
 */
public class SensorAvailability {

    /**
     * Sensor type mapped to presence; created lazily and kept for the life of the process.
     */
    public static HashMap<Integer,Boolean> sensorCache;


    public static void writeSensors (JsonWriter metadataWriter) {
        metadataWriter.j0("sensors");

        metadataWriter.n();
        // The same four keys are always written; without an app context every value is 0.
        if (ServiceLocator.appContext!=null) {
            metadataWriter.j0("acc").J0(hasSensor(Sensor.TYPE_ACCELEROMETER, ServiceLocator.appContext) ? 1L : 0L);
            metadataWriter.j0("gyro").J0(hasSensor(Sensor.TYPE_GYROSCOPE, ServiceLocator.appContext) ? 1L : 0L);
            metadataWriter.j0("mag").J0(hasSensor(Sensor.TYPE_MAGNETIC_FIELD, ServiceLocator.appContext) ? 1L : 0L);
            metadataWriter.j0("baro").J0(hasSensor(Sensor.TYPE_PRESSURE, ServiceLocator.appContext) ? 1L : 0L);
        }else{
            metadataWriter.j0("acc").J0(0L);
            metadataWriter.j0("gyro").J0(0L);
            metadataWriter.j0("mag").J0(0L);
            metadataWriter.j0("baro").J0(0L);
        }
        metadataWriter.y();
    }

    public static Map<String, Integer> getSensorAvailability() {
        Map<String, Integer> availability = new HashMap<>();
        if (ServiceLocator.appContext!=null) {
            availability.put("acc", hasSensor(Sensor.TYPE_ACCELEROMETER, ServiceLocator.appContext) ? 1 : 0);
            availability.put("gyro", hasSensor(Sensor.TYPE_GYROSCOPE, ServiceLocator.appContext) ? 1 : 0);
            availability.put("mag", hasSensor(Sensor.TYPE_MAGNETIC_FIELD, ServiceLocator.appContext) ? 1 : 0);
            availability.put("baro", hasSensor(Sensor.TYPE_PRESSURE, ServiceLocator.appContext) ? 1 : 0);
        } else {
            availability.put("acc", 0);
            availability.put("gyro", 0);
            availability.put("mag", 0);
            availability.put("baro", 0);
        }
        return availability;
    }

    public static boolean hasSensor(int type, Context context) {
        // A null context returns false and nothing is cached.
        if (context == null) {
            return false;
        }

        if (sensorCache == null) {
            sensorCache = new HashMap<Integer, Boolean>();
        }

        // Only the first query per type asks SensorManager.
        if (sensorCache.containsKey(type) && sensorCache.get(type) != null)
            return (Boolean.TRUE.equals(sensorCache.get(type)));

        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensors = sensorManager.getSensorList(type);
        // Present means the manager lists at least one sensor of that type.
        Sensor sensor = sensors.size() == 0 ? null : sensors.get(0);
        boolean hasSensor = (sensor != null);

        sensorCache.put(type, hasSensor);

        return hasSensor;
    }
}
