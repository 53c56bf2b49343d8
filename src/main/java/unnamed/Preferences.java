package unnamed;

import android.content.Context;
import android.text.TextUtils;

/**
 * The signed-in session's tokens: the access token sent as Authorization, the refresh token the
 * refresh_token call sends, and the guest token used before sign-in. Kept in the app's private
 * "session_prefs" store, so they survive a restart; clear() signs the session out.
 */
public class Preferences {
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_REFRESH_TOKEN = "refresh_token";
    private static final String KEY_GUEST_TOKEN = "guest_token";
    private static final String NO_TOKEN = "none";

    private static Preferences instance;

    private final PreferenceStore store;

    private Preferences(Context context) {
        store = PreferenceStore.create(context, false, "session_prefs");
    }

    public static synchronized Preferences getInstance() {
        if (instance == null) {
            instance = new Preferences(ServiceLocator3.INSTANCE.getAppContext());
        }
        return instance;
    }

    public String getAccessToken() {
        return store.getString(KEY_ACCESS_TOKEN);
    }

    public void setAccessToken(String token) {
        store.putString(KEY_ACCESS_TOKEN, token);
    }

    /** The refresh call hands back a new access token under this name. */
    public void setToken(String token) {
        setAccessToken(token);
    }

    public String getRefreshToken() {
        return store.getString(KEY_REFRESH_TOKEN);
    }

    public void setRefreshToken(String token) {
        store.putString(KEY_REFRESH_TOKEN, token);
    }

    public String getGuestToken() {
        return store.getStringWithDefault(KEY_GUEST_TOKEN, NO_TOKEN);
    }

    public void setGuestToken(String token) {
        store.putString(KEY_GUEST_TOKEN, token);
    }

    /** The Authorization value of the signed-in session, null when there is none. */
    public String getAuthorization() {
        String token = getAccessToken();
        return TextUtils.isEmpty(token) ? null : token;
    }

    /** The session's access token, null when no one is signed in. */
    public String getSession() {
        return getAuthorization();
    }

    public void clear() {
        store.removeAll(KEY_ACCESS_TOKEN, KEY_REFRESH_TOKEN, KEY_GUEST_TOKEN);
    }
}
