package unnamed;

import com.google.gson.stream.JsonWriter;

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
    public void writeTo(JsonWriter writer) {
        super.writeTo(writer);
        writeDevices(writer, devices);
    }

    /**
     * A null list skips the loop, so only the calls around it run. Each device writes name, mac,
     * type and class in that order.
     */
    public final void writeDevices(JsonWriter writer, List<BluetoothDevice3> devices) {
        writer.j0("devices");
        writer.h();

        if (devices != null) {
            for (BluetoothDevice3 device : devices) {
                writer.n();

                writer.j0("name").M0(device.getName());
                writer.j0("mac").M0(device.getMac());
                writer.j0("type").J0(device.getType());
                writer.j0("class").M0(device.getDeviceClass());

                writer.y();
            }
        }

        writer.s();
    }

    public List<BluetoothDevice3> getDevices() {
        return devices;
    }
}
