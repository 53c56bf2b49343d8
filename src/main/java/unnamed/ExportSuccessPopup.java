package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.earnix.android.drive_it.R;

/**
 * Confirmation shown once the data export request was accepted: the mail is on its way. One
 * dialog at a time; a second show() while it is open does nothing.
 */
public class ExportSuccessPopup {

    private final Activity activity;
    private final View anchorView;
    private Dialog dialog;

    public ExportSuccessPopup(Activity activity, View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    public void show() {
        if (activity.isFinishing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialogBuilder(activity, true)
                .setTitle(R.string.export_data_success_title)
                .setMessage(R.string.export_data_success_text)
                .setPositiveButton(R.string.common_ok_button, (d, which) -> d.dismiss())
                .create();
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public View getAnchorView() {
        return anchorView;
    }
}
