/*
 * Adds a list of Bluetooth devices to a report's JSON. writeJson lets the base report write its
 * fields first and then appends a "devices" name and array to the same writer, with one object per
 * device holding its name, MAC, type and class.
 */
package unnamed;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

public class DeviceListPayload extends BaseReport {

    public final List<BluetoothDevice3> devices;

    public DeviceListPayload(String groupId,
                             long timestamp,
                             String batchId,
                             String userId,
                             List<BluetoothDevice3> devices) {
        super(groupId, timestamp, batchId, userId);
        this.devices = devices;
    }

    @Override
    public void writeJson(JsonWriter writer) throws IOException {
        super.writeJson(writer);
        writeDevices(writer, devices);
    }

    /**
     * This must be called inside an open JSON object, since JsonWriter accepts a name only there.
     */
    public final void writeDevices(JsonWriter writer, List<BluetoothDevice3> devices) throws IOException {
        writer.name("devices");
        writer.beginArray();

        // A null list is written as an empty array rather than being omitted or written as null.
        if (devices != null) {
            for (BluetoothDevice3 device : devices) {
                writer.beginObject();

                writer.name("name").value(device.getName());
                writer.name("mac").value(device.getMac());
                writer.name("type").value(device.getType());
                writer.name("class").value(device.getDeviceClass());

                writer.endObject();
            }
        }

        writer.endArray();
    }

    public List<BluetoothDevice3> getDevices() {
        return devices;
    }
}
