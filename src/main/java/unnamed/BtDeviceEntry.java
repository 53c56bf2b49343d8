package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A Bluetooth device as a crash report or update carries it: state 0 (paired/enabled) or -1,
 * name, address and id. A new entry is blank (state -1, empty strings).
 */
public class BtDeviceEntry {
    @SerializedName("state")
    private int state = -1;
    @SerializedName("name")
    private String name = "";
    @SerializedName("address")
    private String address = "";
    @SerializedName("id")
    private String id = "";

    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
}
