/*
 * Holds five long timing values and writes them as a single JSON object through Gson's JsonWriter,
 * using the same keys as the @SerializedName annotations.
 */
package unnamed;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

public class TimingRecord {

    @SerializedName("decel_start_TSF")
    public long decelStartTsf;

    @SerializedName("decel_end_TSF")
    public long decelEndTsf;

    @SerializedName("timer_fire_TSD")
    public long timerFireTsd;

    @SerializedName("timer_fire_loc_TSF")
    public long timerFireLocTsf;

    @SerializedName("timer_fire_loc_TSD")
    public long timerFireLocTsd;

    /**
     * Keys are written in a fixed order; the writer must be at a point where a value is allowed.
     */
    public void write(JsonWriter writer) throws IOException {
        writer.beginObject();
        writer.name("decel_start_TSF").value(decelStartTsf);
        writer.name("decel_end_TSF").value(decelEndTsf);
        writer.name("timer_fire_TSD").value(timerFireTsd);
        writer.name("timer_fire_loc_TSF").value(timerFireLocTsf);
        writer.name("timer_fire_loc_TSD").value(timerFireLocTsd);
        writer.endObject();
    }
}
