/*
 * Lets the user crop and rotate an image whose URI comes in the launching intent, then returns the
 * cropped copy. onCreate reads the URI and crop style, inflates a circle or rectangle crop layout,
 * then loads the image through a loader built on the Fresco image pipeline with the current
 * rotation. Each rotate tap subtracts 90 and reloads the image. Save crops to a JPEG in the cache
 * directory on an IO thread. Back on the main thread it returns that file's URI as the result and
 * finishes.
 */
package ai.driveway.insurance.ui.crsh_kit;

import ai.driveway.insurance.ui.activities.cropimage.CropImageActivity;
import ai.driveway.insurance.ui.activities.cropimage.ImageLoader2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.earnix.android.drive_it.R;
import com.lyft.android.scissors.CropView;

import java.io.File;

import unnamed.BaseActivity;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CrashCropImageActivity extends BaseActivity {

    public CropView cropView;
    public Uri imageUri;
    /**
     * 1 selects the circle crop layout and any other value the rectangle; it is also the default
     * when the extra is absent.
     */
    public int cropStyle;
    /**
     * Accumulated rotation handed to the rotating transformer on every load; each tap subtracts
     * 90, so three taps give -270, and the value is never wrapped into a range.
     */
    public float rotation = 0;


    public final void setupRotateButton() {
        findViewById(R.id.rotate_image_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rotation += -90;

                cropView.setVisibility(View.GONE);

                // Reload the image with the new rotation applied
                loadImage();

                cropView.setVisibility(View.VISIBLE);
            }


        });
    }


    public final void setupSaveButton() {
        findViewById(R.id.save_photo_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveCroppedImage();

            }

        });

    }


    public final void setupCropView() {
        ViewGroup container = findViewById(R.id.crop_container);

        if (cropStyle == 1)
            LayoutInflater.from(this).inflate(R.layout.layout_crop_circle, container);
        else
            LayoutInflater.from(this).inflate(R.layout.layout_crop_rectangle, container);


        // Found only after inflation, because crop_image lives in the inflated circle or rectangle
        // layout; if it is missing, loadImage and saveCroppedImage return early.
        cropView = findViewById(R.id.crop_image);

    }


    public final void loadImage() {
        if (cropView == null)
            return;

        // onFailed does nothing, so a failed load leaves the crop view as it was with no message.
        ImageLoader2.LoadCallback loadCallback = new ImageLoader2.LoadCallback() {
            @Override
            public void onFailed() {

            }
        };
        // A new loader is built on every call so that the transformer captures the current
        // rotation value.
        ImageLoader2 loader = new ImageLoader2(Fresco.getImagePipeline(), new CropImageActivity.RotatingTransformer(rotation), loadCallback);

        cropView.extensions().using(loader).load(imageUri);
    }

    public final void readIntentExtras() {

        Intent intent = getIntent();
        imageUri = Uri.parse(intent.getStringExtra("ai.driveway.insurance.ui.activities.cropimage.IMAGE_URI"));
        cropStyle = intent.getIntExtra("ai.driveway.insurance.ui.activities.cropimage.CROP_STYLE", 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Order matters: cropStyle must be read before setupCropView picks a layout, and cropView
        // must exist before loadImage, which otherwise returns without loading.
        readIntentExtras();

        setupCropView();

        loadImage();
        setupRotateButton();
        setupSaveButton();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // No result is set on this path, so the caller receives RESULT_CANCELED.
            super.onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public final void saveCroppedImage() {
        if (cropView == null)
            return;

        // A fixed name, so each save overwrites the previous crop in the cache directory.
        final File file = new File(getCacheDir(), "cropped.jpg");

        // crop().into returns a Future, and fromFuture blocks on it when subscribed, which is why
        // the subscription runs on the IO scheduler.
        Completable r = Completable.fromFuture(cropView.extensions()
                .crop()
                .quality(20)
                .format(Bitmap.CompressFormat.JPEG)
                .into(file));

        r.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
            @Override
            public void run() {
                // A result is returned only for a non-empty file; otherwise the activity stays
                // open.
                if (file.exists() && file.length() > 0) {
                    Intent data = new Intent();
                    // toURI yields a file: URI string, which the caller must parse back.
                    data.putExtra("ai.driveway.insurance.ui.activities.cropimage.CROPPED_IMAGE_URI", file.toURI().toString());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                }

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed crop or write leaves the activity open with no result set.
            }
        });
    }
}
