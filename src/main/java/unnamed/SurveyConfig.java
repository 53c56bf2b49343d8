package unnamed;

import com.google.gson.annotations.SerializedName;

/**
 * A survey invitation as the backend sends it (stored as JSON by SurveyManager.saveSurveyData):
 * the dialog texts, the survey link, and how often and how many times it may be shown.
 */
public class SurveyConfig {

    @SerializedName("id")
    private String id;

    /** Key the answer is reported under; the id when the backend sends none. */
    @SerializedName("key")
    public String key;

    @SerializedName("title")
    private String title;

    @SerializedName("message")
    private String message;

    @SerializedName("survey_url")
    private String link;

    @SerializedName("positive_label")
    private String positiveLabel;

    @SerializedName("negative_label")
    private String negativeLabel;

    @SerializedName("max_num_displays")
    private int maxDisplayCount = 1;

    @SerializedName("interval_minutes")
    private long intervalMinutes;

    public String getId() {
        return id != null ? id : key;
    }

    public String getKey() {
        return key != null ? key : id;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public String getMessage() {
        return message != null ? message : "";
    }

    public String getLink() {
        return link;
    }

    public String getPositiveLabel() {
        return positiveLabel != null ? positiveLabel : "OK";
    }

    public String getNegativeLabel() {
        return negativeLabel != null ? negativeLabel : "Not now";
    }

    public int getMaxDisplayCount() {
        return maxDisplayCount;
    }

    public long getIntervalMinutes() {
        return intervalMinutes;
    }
}
