package unnamed;

/**
 * The signed-in user's app session: id, token, when it was stored and the screen counter, kept in
 * their own preferences file. The user counts as logged in once activation stored a user id.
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

        public String getUserId() {
            return storage().getString("us_user_id", null);
        }

        public void setUserId(String userId) {
            storage().put("us_user_id", userId, false);
        }

        public String getUserToken() {
            return storage().getString("us_user_token", null);
        }

        public void setUserToken(String token) {
            storage().put("us_user_token", token, true);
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
