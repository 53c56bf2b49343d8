/*
 * Callback contract for reporting named events with a value, an info payload, a warning or an
 * error. ExtraData bundles the optional maps, objects and numbers that go with a report.
 */
package unnamed;

import android.net.Uri;

import java.util.Map;

public interface ReportListener<INFO> {


    void onEventName(String eventName);

    void onValue(String s, Object o, ExtraData extraData);

    void onInfo(String eventName, INFO info);

    void onInfoWithExtras(String eventName, INFO info, ExtraData extraData);

    void onWarning(String eventName, ExtraData extraData);

    void onError(String eventName, Throwable exception, ExtraData extraData);

    class ExtraData {
        public Map<String, Object> stringMapA;
        public Map<String, Object> stringMapB;
        public Map<String, Object> stringMapC;
        public Map<String, Object> stringMapD;
        public Object extraObject;
        /**
         * The int and float fields start at -1 rather than 0.
         */
        public int intA = -1;
        public int intB = -1;
        public float floatA = -1.0f;
        public float floatB = -1.0f;
        public Object objectValue;
        public Uri uri;

    }
}
