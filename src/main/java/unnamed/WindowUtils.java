package unnamed;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.earnix.android.drive_it.R;

/** Window setup shared by full-screen message screens. */
public final class WindowUtils {

    private WindowUtils() {
    }

    /**
     * With [drawBehindStatusBar] the content extends under a transparent status bar; otherwise the
     * status bar keeps its own space and takes the app's primary color.
     */
    public static void setupWindow(Activity activity, boolean drawBehindStatusBar) {
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (drawBehindStatusBar) {
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setStatusBarColor(android.graphics.Color.TRANSPARENT);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
        }
    }
}
