/*
 * The same pattern as the store prompt, with three choices and a second listener. listener hears
 * what was chosen, and dismissListener hears the dialog closing, whichever path closed it. A
 * button tap reaches both listeners: the choice through its handler and the close through
 * onDismiss.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.earnix.android.drive_it.R;

/**
 * "Do you like the app?": rate it, send feedback instead, or be asked later. Each choice closes the
 * dialog; the dismiss listener hears the dialog going away.
 */
public class RateUsDialog extends BaseDialogFragment {

    public interface Listener {
        void onFeedback();

        void onRate();

        void onRemindLater();
    }

    private Listener listener;
    /**
     * Set separately from listener; either may be null, and each is checked before use.
     */
    private DialogListener dismissListener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDismissListener(DialogListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_us, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each handler closes the dialog before reporting, so no handler leaves the dialog open
        // while its listener runs.
        view.findViewById(R.id.rate_us_rate_button).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRate();
        });
        view.findViewById(R.id.rate_us_feedback_button).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onFeedback();
        });
        view.findViewById(R.id.rate_us_later_button).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRemindLater();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Backing out counts as "later".
        if (listener != null) listener.onRemindLater();
    }

    /**
     * super.onDismiss lets DialogFragment handle the close itself before dismissListener is told.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) dismissListener.onDismiss();
    }
}
