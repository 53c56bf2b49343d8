/*
 * Opens the camera or a gallery chooser for a result, depending on the option picked in
 * PhotoSourceDialog, and turns that result into a Bitmap. showOptions starts the activity under
 * REQUEST_CAMERA or REQUEST_GALLERY. The host's onActivityResult must pass its arguments to
 * handleResult, which tells the two sources apart by that code. A missing app, a cancelled pick or
 * an unreadable image ends quietly with no callback.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.IOException;
import java.io.InputStream;

/**
 * The crash kit's photo source choice: camera or gallery (and delete when a photo is set). The
 * photo comes back through the host's onActivityResult and handleResult.
 */
public final class PhotoPicker {

    /**
     * Distinct codes let handleResult tell a camera result from a gallery one, so the host must
     * not reuse them for its other requests.
     */
    public static final int REQUEST_CAMERA = 4201;
    public static final int REQUEST_GALLERY = 4202;

    public interface OptionsListener {
        void onDeleteSelected();

        void onDismissed();
    }

    public interface PhotoCallback {
        void onPhotoTaken(Bitmap bitmap);
    }

    private PhotoPicker() {
    }

    /** Shows camera / gallery (and delete when [listener] is given and [canDelete]). */
    public static void showOptions(final FragmentActivity activity, FragmentManager fragmentManager,
                                   final OptionsListener listener, boolean canDelete) {
        PhotoSourceDialog dialog = PhotoSourceDialog.newInstance();
        // Delete is offered only when there is a listener to report it to, and option 2 checks the
        // listener again below.
        dialog.setCanDelete(canDelete && listener != null);
        dialog.setListener((source, option) -> {
            source.dismiss();
            // Options are indexed 0 camera, 1 gallery, 2 delete; any other value only dismisses
            // the dialog.
            if (option == 0) {
                start(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
            } else if (option == 1) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                start(activity, Intent.createChooser(pick, null), REQUEST_GALLERY);
            } else if (option == 2 && listener != null) {
                listener.onDeleteSelected();
            }
        });
        dialog.show(fragmentManager, "photo_picker");
    }

    /** Hands the taken or picked photo to [callback]; other results are ignored. */
    public static void handleResult(Activity activity, int requestCode, int resultCode, Intent data, PhotoCallback callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        // Without EXTRA_OUTPUT the camera returns only a small preview bitmap under the "data"
        // extra, so a result without that extra gives no photo.
        if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
            Object thumbnail = data.getExtras().get("data");
            if (thumbnail instanceof Bitmap) {
                bitmap = (Bitmap) thumbnail;
            }
        } else if (requestCode == REQUEST_GALLERY && data.getData() != null) {
            bitmap = decode(activity, data.getData());
        }
        if (bitmap != null) {
            // callback is reached only when there is a bitmap, and must then be non-null.
            callback.onPhotoTaken(bitmap);
        }
    }

    private static Bitmap decode(Activity activity, Uri uri) {
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            // openInputStream may give null, and decodeStream returns null for data that is not an
            // image; both end with no callback.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            return null;
        }
    }

    private static void start(Activity activity, Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            // No app for this source.
        }
    }
}
