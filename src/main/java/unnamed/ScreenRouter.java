/*
 * Persists a numeric screen state in preferences under g_scrn_st_vw_key and launches the activity
 * that goes with it, clearing the task each time. routeToStartScreen chooses the state from the
 * account, wizard, permission and driver checks, restoreScreenState fills in a missing state, and
 * resetState wipes the session fields and several preference keys. Exceptions from launching
 * activities are printed and not rethrown.
 */
package unnamed;

import ai.driveway.insurance.ui.activities.closeAccount.ClosedAccountActivity;
import ai.driveway.insurance.ui.activities.main.MainActivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pririvia.bestdriver.ui.screen.SplashScreenActivity;
import com.pririvia.bestdriver.ui.screen.activities.OBActivity;

import java.util.List;

public class ScreenRouter {
    /**
     * Checks run in priority order and the first match wins: closed account gives 4, wizard not
     * completed 0, missing permissions 2, pending driver setup 3, and otherwise 5. The driver
     * check is skipped when SdkUtils.getApiVersion() returns 10. This method only saves the state
     * and launches nothing.
     */
    public static void routeToStartScreen(Context context) {
        int screen = 5;
        if (AccountUtils.isAccountClosed(context)) {
            screen = 4;
        } else if (!isWizardCompleted()) {
            screen = 0;
        } else if (!PermissionManager2.getInstance().hasAllRequiredPermissions()) {
            screen = 2;
        } else if (10 != SdkUtils.getApiVersion() && hasPendingAccountSetup((List) ServiceRegistry.INSTANCE.getDriversStore().getRawItems())) {
            screen = 3;
        }
        saveScreenState(screen);
    }

    /**
     * True only when the driver-setup feature is on, the list holds an entry whose guid equals the
     * current user id, and some other entry is inactive. For example, [user, inactive other] gives
     * true, while [user] alone or a null list gives false. An inactive entry that matches the user
     * id does not count, because the else-if never reaches it.
     */
    public static boolean hasPendingAccountSetup(List<DriverData> list) {
        boolean b = AppContainer.getInstance().getConfigRepository().getConfig().getUiFeatures().getDriverSetup().isEnabled();
        boolean z = false;
        if (b) {
            DriverData driverData = null;
            boolean z2 = false;
            if (list != null) {
                for (DriverData driverData2 : list) {
                    if (driverData2.getDriverGuid().equals(getUserId())) {
                        driverData = driverData2;
                    } else if (!driverData2.isActive()) {
                        z2 = true;
                    }
                }
            }
            if (driverData != null && z2) {
                z = true;
            }
        }
        return z;
    }

    /**
     * Clears the user id and token along with the counter, the timestamp, the wizard flag, r_d and
     * the three pending keys.
     */
    public static void resetState() {
        setScreenCounter(0);
        clearRecentData();
        setUserId(null);
        setWizardCompleted(false);
        setTimestamp(0L);
        setUserToken(null);
        clearPendingFlags();
    }

    @Deprecated
    public static boolean isWizardCompleted() {
        return AppContainer.getInstance().getPreferences().getBoolean("wiz_do", false);
    }

    @Deprecated
    public static void setWizardCompleted(boolean done) {
        AppContainer.getInstance().getPreferences().put("wiz_do", done, false);
    }

    /**
     * Saves state 4 first, so the stored state is 4 even if startActivity throws.
     */
    public static void showClosedAccount(Context context, String message, String errorCode) {
        try {
            saveScreenState(4);
            Intent intent = new Intent(context, ClosedAccountActivity.class);
            // The activity starts in a fresh task with the back stack cleared.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("message_json", message);
            intent.putExtra("error_code", errorCode);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void navigateToScreen(Context context, int screen) {
        try {
            // Saved before launching, so the state persists even if startActivity throws. 5 opens
            // main, 6 the splash, and anything else onboarding.
            saveScreenState(screen);
            if (screen == 5) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            } else if (screen == 6) {
                Intent intent2 = new Intent(context, SplashScreenActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent2);
            } else {
                Intent intent3 = new Intent(context, OBActivity.class);
                intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized void restoreScreenState(Context context) {
        synchronized (ScreenRouter.class) {
            // Acts only when no usable state is stored or there is no user id; otherwise the saved
            // state is kept as it is.
            if (getScreenState() == -1 || getUserId() == null) {
                // Without a token the whole session is reset, which also clears the user id, so
                // the next check fails and state 0 is saved. For example, stored 5 with a null id
                // and an empty token ends as 0.
                if (TextUtils.isEmpty(getUserToken())) {
                    resetState();
                }
                if (!TextUtils.isEmpty(getUserId())) {
                    routeToStartScreen(context);
                } else {
                    saveScreenState(0);
                }
            }
        }
    }

    public static int getScreenState() {
        int readScreenState = readScreenState();
        // Values below -1 are clamped, so a stored -7 reads as -1, the same as having no entry at
        // all.
        if (readScreenState < -1) {
            return -1;
        }
        return readScreenState;
    }

    public static void saveScreenState(int screen) {
        AppContainer.getInstance().getPreferences().put("g_scrn_st_vw_key", screen, false);
    }

    public static int readScreenState() {
        return AppContainer.getInstance().getPreferences().getInt("g_scrn_st_vw_key", -1);
    }

    public static String getUserId() {
        return UserSession.userData.getUserId();
    }

    public static void setUserId(String userId) {
        UserSession.userData.setUserId(userId);
    }

    public static String getUserToken() {
        return UserSession.userData.getUserToken();
    }

    public static void setUserToken(String token) {
        UserSession.userData.setUserToken(token);
    }

    public static void setTimestamp(long timestamp) {
        UserSession.userData.setTimestamp(timestamp);
    }

    public static void setScreenCounter(int counter) {
        UserSession.userData.setScreenCounter(counter);
    }

    public static void clearRecentData() {
        AppContainer.getInstance().getPreferences().remove("r_d");
    }

    public static void clearPendingFlags() {
        AppContainer.getInstance().getPreferences().removeAll("p_en_da__j", "p_en_dr__j", "p_en_ve__j");
    }
}
