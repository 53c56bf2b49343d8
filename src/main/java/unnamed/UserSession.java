package unnamed;

/**
 * The signed-in user's app session: id and token (those that activation stores for the SDK), when
 * it was stored and the screen counter, kept in their own preferences file.
 */
public final class UserSession {
    public static final UserData userData = new UserData();

    private UserSession() {
    }

    public static boolean isLoggedIn() {
        return SdkState.isUserLoggedIn();
    }

    public static String getUserId() {
        return userData.getUserId();
    }

    public static final class UserData {
        private KeyValueStorage storage;

        private synchronized KeyValueStorage storage() {
            if (storage == null) {
                storage = new SmoothPrefsStorage(ServiceLocator3.appContext, "user_session_prefs");
            }
            return storage;
        }

        /** The signed-in driver's guid, as activation stores it. */
        public String getUserId() {
            return ServiceLocator3.userData.getDriverGuid();
        }

        public void setUserId(String userId) {
            ServiceLocator3.userData.setDriverGuid(userId);
        }

        /** The session's access token, as activation stores it. */
        public String getUserToken() {
            return Preferences.getInstance().getAccessToken();
        }

        public void setUserToken(String token) {
            Preferences.getInstance().setAccessToken(token);
        }

        public long getTimestamp() {
            return storage().getLong("us_ts", 0L);
        }

        public void setTimestamp(long timestamp) {
            storage().put("us_ts", timestamp, false);
        }

        public int getScreenCounter() {
            return storage().getInt("us_scr_cnt", 0);
        }

        public void setScreenCounter(int counter) {
            storage().put("us_scr_cnt", counter, false);
        }
    }
}
