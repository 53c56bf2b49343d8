/*
 * Publishes static entry points for activity recognition: a client key and a client builder
 * combined into a named Api descriptor with no options, a single shared API implementation, and a
 * factory that builds a client for a given context.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.common.api.Api;

public class ActivityRecognition {
    public static final Api.ClientKey clientKey = new Api.ClientKey<>();
    public static final Api.AbstractClientBuilder clientSettings = new RecognitionClientBuilder();
    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>(
            "ActivityRecognition.API", clientSettings, clientKey);

    @Deprecated
    public static final RecognitionApi ActivityRecognitionApi = new RecognitionApiImpl();

    public static RecognitionClient getClient(Context context) {
        return new RecognitionClient(context);
    }
}
