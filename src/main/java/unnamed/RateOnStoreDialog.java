/*
 * Inflates the rate-on-store layout and wires its two buttons. Each button closes the dialog and
 * then tells the listener which one was tapped. Backing out through cancel is reported as
 * remind-later too.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.earnix.android.drive_it.R;

/** "Rate us on the store?": rate now or later. */
public class RateOnStoreDialog extends BaseDialogFragment {

    public interface Listener {
        void onRate();

        void onRemindLater();
    }

    /**
     * A plain field, not kept in arguments or saved state, so a fragment the system recreates has
     * none until setListener is called again; while it is null the dialog still closes but no
     * choice is reported.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_on_store, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // dismiss runs first, so the dialog is already closing when the listener acts, for example
        // by opening the store.
        view.findViewById(R.id.rate_on_store_rate_button).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRate();
        });
        view.findViewById(R.id.rate_on_store_later_button).setOnClickListener(v -> {
            dismiss();
            if (listener != null) listener.onRemindLater();
        });
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside ends here instead of in a button handler.
        if (listener != null) listener.onRemindLater();
    }
}
