package unnamed;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * Base of the app's dialog fragments: the dialog spans the screen width so its layout is not
 * squeezed to the content.
 */
public class BaseDialogFragment extends DialogFragment {

    /** The screen trackScreen named last; trackAction logs under it. */
    private String screenName;
    private String screenCategory;

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    /** Logs a screen view for this dialog and keeps its name and category for trackAction. */
    protected void trackScreen(String name, String category, String event) {
        screenName = name;
        screenCategory = category;
        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.screen_view, name, category, "view", event);
    }

    /** Logs a user action on the screen trackScreen named. */
    protected void trackAction(String label, String event) {
        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, screenName, screenCategory, label, event);
    }
}
