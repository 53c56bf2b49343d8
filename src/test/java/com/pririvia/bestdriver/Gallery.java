package com.pririvia.bestdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import ai.driveway.insurance.ui.activities.cropimage.CropImageActivity;
import com.earnix.android.drive_it.R;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Test helper: the user picks a picture of the device in the gallery, and crops it where the app asks. */
final class Gallery {

    /** Chooses the gallery in the app's photo source dialog; the gallery answers with a picture. */
    static void pickPicture(Activity host, Fragment sourceDialog) throws Exception {
        sourceDialog.requireView().findViewById(R.id.use_gallery_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        File picture = new File(host.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crop screen the app opened writes the crop and hands it back. */
    static void cropAsAsked(Activity host) throws Exception {
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        Backend.waitFor("picture loaded", () -> cropper.cropView.getImageBitmap() != null);
        assertTrue(MainScreenTest.showsWord(cropper.findViewById(R.id.rotate_image_button), cropper.getString(R.string.crop_rotate_button)));
        cropper.findViewById(R.id.save_photo_button).performClick();
        Backend.waitFor("cropped", cropper::isFinishing);
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }
}
