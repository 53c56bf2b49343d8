package unnamed;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/** The phone calls seen since the previous crash update, as the update's sensor data. */
public class CallRecordList {
    @SerializedName("call_records")
    private List<CallEvent> callRecords = new ArrayList<>();

    public List<CallEvent> getCallRecords() { return callRecords; }
    public void setCallRecords(List<CallEvent> callRecords) { this.callRecords = callRecords; }
}
