/*
 * The clock sync is mapped with Gson: each field travels under the key in its SerializedName, so
 * renaming a Java field leaves the JSON unchanged.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;

/** The clock sync in force when the report was built (TimeSync.getCurrent()). */
public class TimeSyncPayload {
    @SerializedName("start")
    private String start;
    /**
     * offset and time are primitives, so a key missing from the JSON leaves them at 0 when Gson
     * reads it.
     */
    @SerializedName("offset")
    private long offset;
    @SerializedName("time")
    private long time;
    @SerializedName("source")
    private String source;

    public String getStart() { return start; }
    public void setStart(String start) { this.start = start; }
    public long getOffset() { return offset; }
    public void setOffset(long offset) { this.offset = offset; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
}
