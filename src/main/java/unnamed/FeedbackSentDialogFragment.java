/*
 * Dialog explaining that feedback was sent, inflated from dialog_feedback_sent_explain. Its done
 * button dismisses it. Any dismissal then finishes the host activity, so closing the dialog also
 * leaves the screen behind it.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.earnix.android.drive_it.R;

public class FeedbackSentDialogFragment extends BaseDialogFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The button is looked up only after the view is inflated, since findViewById needs the
        // finished hierarchy.
        setupDoneButton(view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The fragment may already be detached here, in which case there is no activity to finish.
        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            hostActivity.finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback_sent_explain, container, false);
    }

    /**
     * The argument is the dialog's root view; button_done is searched inside it.
     */
    public final void setupDoneButton(View doneButton) {
        doneButton.findViewById(R.id.button_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedbackSentDialogFragment.this.dismiss();
            }
        });
    }
}
