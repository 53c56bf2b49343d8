/*
 * Lets the user crop a photo and hand the result back to the caller. onCreate reads the intent
 * extras, inflates a circle or rectangle crop layout, loads the image through ImageLoader2 with
 * the current rotation, then wires the rotate, save and retake buttons. The extras must be read
 * before the layout is chosen, and the CropView must be found before loading, because the later
 * steps depend on those fields. Saving writes a JPEG to the cache directory and returns its file
 * URI with RESULT_OK; retake returns result code 2.
 */
package ai.driveway.insurance.ui.activities.cropimage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.earnix.android.drive_it.R;
import com.lyft.android.scissors.CropView;

import java.io.File;

import unnamed.AlertDialogBuilder;
import unnamed.BaseActivity;
import unnamed.ContextWrapperProvider;
import com.facebook.drawee.backends.pipeline.Fresco;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CropImageActivity extends BaseActivity {

  // activity states
  public Uri imageUri;
  /**
   * 1, which is also the default when the extra is missing, selects the circle crop layout; any
   * other value selects the rectangle.
   */
  public int cropStyle;
  public String fileName;
  public boolean isGallery;
  /**
   * Degrees applied to the original image on each load. Each rotate press subtracts 90 and nothing
   * wraps the value, so it runs 0, -90, -180, -270, -360 and on.
   */
  public float rotation = 0;

  // UI elements
  public CropView cropView;
  public androidx.appcompat.app.AlertDialog errorDialog;

  public static class RotatingTransformer implements ImageLoader2.BitmapTransformer {
    public float angle;

    public RotatingTransformer(float angle) {
      this.angle = angle;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
      int   MAX_IMAGE_SIZE = 1024;
      // Scales so the larger side becomes exactly 1024 px, up or down. A 2048x1536 bitmap gets
      // min(0.5, 0.667) = 0.5, and with a -90 rotation the result is 768x1024; a 512x512 bitmap
      // gets 2.0 and becomes 1024x1024.
      float maxScaleFactor =
          Math.min(MAX_IMAGE_SIZE / (float) bitmap.getWidth(), MAX_IMAGE_SIZE / (float) bitmap.getHeight());

      Matrix matrix = new Matrix();
      matrix.postRotate(angle);
      matrix.postScale(maxScaleFactor, maxScaleFactor);

      // The last argument turns on filtering, which smooths the rotated and scaled pixels.
      return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setTitle(getString(R.string.edit_picture_screen_title));
    setContentView(R.layout.activity_crop_image);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    readIntentExtras();

    setupCropView();

    loadImage();

    setupRotateButton();

    setupSaveButton();

    setupRetakeButton();
  }

  public final void setupRetakeButton() {
    Button retakeButton = findViewById(R.id.retake_photo_button);

    if (isGallery) {
      retakeButton.setText(R.string.edit_picture_screen_reselect_button);
    } else {
      retakeButton.setText(R.string.retake_picture_screen_retake_button);
    }

    retakeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Result code 2 tells the caller to retake or reselect; no data intent is attached.
        setResult(2);
        finish();
      }
    });
  }

  public final void setupRotateButton() {

    View rotateButton = findViewById(R.id.rotate_image_button);

    rotateButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The image is reloaded from the original URI with a new transformer, so repeated presses
        // work from the source image rather than from a previously rotated copy.
        rotation -= 90;
        cropView.setVisibility(View.GONE);
        loadImage();
        cropView.setVisibility(View.VISIBLE);
      }
    });
  }

  public final void setupSaveButton() {
    View saveButton = findViewById(R.id.save_photo_button);
    saveButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        saveCroppedImage();
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    if (id == android.R.id.home) {
      super.onBackPressed();
      return true;
    }

    return super.onOptionsItemSelected(item);

  }

  public final void setupCropView() {
    ViewGroup container = (ViewGroup) findViewById(R.id.crop_container);

    if (cropStyle == 1) {
      LayoutInflater.from(this).inflate(R.layout.layout_crop_circle, container);
    } else {
      LayoutInflater.from(this).inflate(R.layout.layout_crop_rectangle, container);
    }

    cropView = (CropView) findViewById(R.id.crop_image);
  }

  public final void loadImage() {
    // Guards against a layout that has no crop_image view.
    if (cropView == null) {
      return;
    }

    ImageLoader2 loader = new ImageLoader2(Fresco.getImagePipeline(), new RotatingTransformer(rotation), new ImageLoader2.LoadCallback() {
      @Override
      public void onFailed() {
        showLoadError();
      }
    });

    cropView.extensions().using(loader).load(imageUri);
  }

  public final void readIntentExtras() {
    Intent intent = getIntent();
    imageUri  = Uri.parse(intent.getStringExtra("ai.driveway.insurance.ui.activities.cropimage.IMAGE_URI"));
    cropStyle = intent.getIntExtra("ai.driveway.insurance.ui.activities.cropimage.CROP_STYLE", 1);
    fileName  = intent.getStringExtra("ai.driveway.insurance.ui.activities.cropimage.FILE_NAME");
    isGallery = intent.getBooleanExtra("ai.driveway.insurance.ui.activities.cropimage.IS_GALLERY", false);
  }

  public final void saveCroppedImage() {
    if (cropView == null) {
      return;
    }

    File outFile = new File(getCacheDir(), fileName);

    // An io thread waits on the crop future, and the result is handled on the main thread, so
    // setResult and finish run on the UI thread. JPEG quality 20 keeps the file small.
    Completable.fromFuture(
            cropView.extensions().crop().quality(20).format(Bitmap.CompressFormat.JPEG).into(outFile)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
      @Override
      public void run() {

        // A missing or empty output file counts as failure and leaves the screen open.
        if (outFile.exists() && outFile.length() > 0) {
          Intent data = new Intent();
          data.putExtra("ai.driveway.insurance.ui.activities.cropimage.CROPPED_IMAGE_URI", outFile.toURI().toString());
          setResult(RESULT_OK, data);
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

  public final void showLoadError() {
    // The dialog's OK button dismisses it and closes the activity, so a failed load ends the crop
    // screen without a result set.
    AlertDialogBuilder builder = new AlertDialogBuilder(this, true);
    builder.setTitle(R.string.error_loading_photo_popup_title);
    builder.setMessage(R.string.error_loading_photo_popup_explanation_text)
            .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        errorDialog.dismiss();
        finish();
      }
    });
    errorDialog = builder.build();
  }

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(ContextWrapperProvider.getInstance().wrap(base));
  }
}
