/*
 * Dialog fragment that lets the user pick a photo source or delete the current photo, and reports
 * the choice to a listener as an int action code. The layout is inflated in onCreateView;
 * onViewCreated then applies the delete-button visibility and wires up the buttons. Title and
 * deletability are plain fields set by the caller, and the title only takes effect if set before
 * the dialog is created.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.earnix.android.drive_it.R;

public class PhotoSourceDialog extends BaseDialogFragment {
    public SourceSelectedListener listener;
    public boolean canDelete = false;
    public String dialogTitle = null;
    /**
     * Returns quietly when the view or the button is absent. If setCanDelete is called before the
     * view exists, it only stores the flag, and onViewCreated applies it later.
     */
    public final void updateDeleteButton() {
        if (getView() == null) {
            return;
        }
        View btn = getView().findViewById(R.id.delete_photo_button);
        if (btn == null) {
            return;
        }

        if (canDelete) {
            btn.setVisibility(View.VISIBLE);
        } else {
            btn.setVisibility(View.GONE);
        }
    }

    public interface SourceSelectedListener {
        void onSourceSelected(PhotoSourceDialog dialog, int action);
    }

    public static PhotoSourceDialog newInstance() {
        PhotoSourceDialog frag = new PhotoSourceDialog();
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateDeleteButton();
        // Buttons are bound only after the view exists, because bindButtons reads getView without
        // a null check.
        bindButtons();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_photo_source_selector, container, false);
        return view;
    }

    /**
     * With no listener set, clicks on the choice buttons do nothing. This code does not dismiss
     * the dialog after a choice, so that is left to the listener.
     */
    public final void notifySelected(int action) {
        if (listener != null) {
            listener.onSourceSelected(this, action);
        }
    }

    public static void dispatchSelection(PhotoSourceDialog dialog, int action) {
        dialog.notifySelected(action);
    }

    // Actions: 0 = camera, 1 = gallery, 2 = delete photo
    public final void bindButtons() {
        View buttonUseCamera = getView().findViewById(R.id.use_camera_button);
        if (buttonUseCamera != null) {
            buttonUseCamera.setOnClickListener(v -> dispatchSelection(this, 0));
        }
        View buttonUseGallery = getView().findViewById(R.id.use_gallery_button);
        if (buttonUseGallery != null) {
            buttonUseGallery.setOnClickListener(v -> dispatchSelection(this, 1));
        }
        View buttonDeletePhoto = getView().findViewById(R.id.delete_photo_button);
        if (buttonDeletePhoto != null) {
            buttonDeletePhoto.setOnClickListener(v -> dispatchSelection(this, 2));
        }
        // Cancel dismisses the dialog without calling the listener.
        View buttonCancel = getView().findViewById(R.id.cancel_button);
        if (buttonCancel != null) {
            buttonCancel.setOnClickListener(v -> {
                this.dismiss();
            });
        }
    }

    public void setListener(SourceSelectedListener listener) {
        this.listener = listener;
    }

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
    }


    public void setCanDelete(boolean canDelete) {
        this.canDelete = canDelete;
        updateDeleteButton();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Without a title, the title bar is removed. requestFeature must be called before content
        // is set, which is why this happens in onCreateDialog.
        if (dialogTitle == null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        } else {
            dialog.setTitle(dialogTitle);
        }
        return dialog;
    }
}
