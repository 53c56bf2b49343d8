/*
 * Drives picking a photo for an entity: showImageSourceDialog stores the ids and a new output file
 * name, and the chosen option starts the camera, the gallery or a delete confirmation. The hosting
 * fragment must forward onActivityResult here: camera and gallery results both start the crop
 * activity, and a successful crop stores an UPLOAD FileTask on a background executor before
 * notifying the listener on the main thread. Deletion likewise stores a DELETE task in the
 * background and then notifies on the main thread. The listener is held weakly and registered
 * through startWith, which also calls the subclass hook onPhotoReady.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import ai.driveway.insurance.ui.activities.cropimage.CropImageActivity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.earnix.android.drive_it.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * T is whatever object the caller passes to startWith, which forwards it to the subclass's
 * onPhotoReady.
 */
public abstract class PhotoPicker2<T> {

    /**
     * startCrop sends CIRCLE as 1 and RECTANGLE as 0 in the crop style extra.
     */
    public enum CropStyle {CIRCLE, RECTANGLE}

    public PickerCallbacks pickerCallbacks;
    /**
     * Sets the category of each FileTask this picker creates, and chooses the avatar or car log
     * text; other categories are not logged.
     */
    public final FileTask.Category targetType;
    public final CropStyle cropStyle;

    /**
     * Reset to img_local_<millis>.png each time the source dialog opens; the crop intent carries
     * it, and the crop result looks for that name in the cache directory.
     */
    public String imageFileName;
    /**
     * Set when the user picks a source, so that a crop result code of 2 can reopen the same
     * source.
     */
    public int sourceOption;
    public String entityId;
    public String secondaryId;
    /**
     * Set by launchCamera before the camera starts and read when the camera result arrives.
     */
    public String capturedImagePath;
    /**
     * Lets work done on the background executor post listener calls back to the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PhotoPicker2(FileTask.Category targetType, CropStyle cropStyle, PickerCallbacks pickerCallbacks)
    {
        this.targetType = targetType;
        this.pickerCallbacks = pickerCallbacks;
        this.cropStyle = cropStyle;
    }

    public abstract void onPhotoReady(T object, Fragment fragment);

    /**
     * Empty until startWith runs, so notifications before then are dropped; because the reference
     * is weak, the listener must be held strongly elsewhere.
     */
    public WeakReference<ResultListener> listenerRef = new WeakReference<>(null);

    /**
     * Routes by request code: 43543 is the camera, 43544 the gallery and 43545 the crop. Other
     * codes are ignored, as are results that are not RESULT_OK, except a crop result of 2.
     */
    public void onActivityResult(Fragment fragment, int requestCode, int resultCode, Intent data)
    {
        // Camera capture
        if (requestCode == 43543) {

            if (resultCode == Activity.RESULT_OK) {

                File file = new File(capturedImagePath);

                // A missing or zero-length file means nothing was captured, and then nothing
                // further happens.
                if (file.exists() && file.length() > 0) {
                    // The temp file from launchCamera always ends in .png, so its path passes this
                    // substring check.
                    if (capturedImagePath.contains(".png") || capturedImagePath.contains(".jpg") || capturedImagePath.contains(".PNG") || capturedImagePath.contains(".JPG")) {
                        startCrop(fragment, Uri.fromFile(file), false);
                    }
                    if (targetType == FileTask.Category.AVATAR) {
                        ServiceRegistry.INSTANCE.getPinger().logMessage(PingManager.EventType.picture, "selected, avatar:" + this.entityId + ", source:camera , file:" + file.getName());
                    } else if (targetType == FileTask.Category.VEHICLE) {
                        ServiceRegistry.INSTANCE.getPinger().logMessage(PingManager.EventType.picture, "selected, car:" + this.entityId + ", source:camera , file:" + file.getName());
                    }
                }
            }
        // Gallery pick
        } else if (requestCode == 43544) {

            if (resultCode == Activity.RESULT_OK) {
                // A null Uri from the picker ends the flow without logging or cropping.
                Uri resultUri = data.getData();
                if (resultUri != null) {
                    if (targetType == FileTask.Category.AVATAR) {
                        ServiceRegistry.INSTANCE.getPinger().logMessage(PingManager.EventType.picture, "selected, avatar:" + this.entityId + ", source:gallery , file:" + resultUri.getPath());
                    } else if (targetType == FileTask.Category.VEHICLE) {
                        ServiceRegistry.INSTANCE.getPinger().logMessage(PingManager.EventType.picture, "selected, car:" + this.entityId + ", source:gallery , file:" + resultUri.getPath());
                    }

                    // isGallery is true here and false for the camera path.
                    startCrop(fragment, resultUri, true);
                }
            }
        // Crop result
        } else if (requestCode == 43545) {
            if (resultCode == Activity.RESULT_OK) {
                // The task takes the ids current at the time of the result; its URL points to the
                // cropped file in the cache directory.
                FileTask task = new FileTask(this.entityId, this.secondaryId, FileTask.Operation.UPLOAD, this.targetType);

                // requireContext throws IllegalStateException if the fragment is no longer
                // attached.
                File outputFile = new File(fragment.requireContext().getCacheDir(), imageFileName);
                task.setUrl(outputFile.getAbsolutePath());

                // insertItem runs off the main thread, and notifyUploaded is posted only after it
                // returns, so the listener hears of the upload once the task is stored.
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        ImageStateManager.INSTANCE.insertItem(task);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // entityId and secondaryId are fields read when this runs, not
                                // values captured at the crop result.
                                notifyUploaded(entityId, secondaryId, task.getUrl());
                            }
                        });
                    }
                });

            } else
                if(resultCode == 2)
                {
                    // Relaunch the previously chosen source
                    if(sourceOption == 0)
                    {
                        // After a crop result of 2, option 0 reopens the camera and option 1 the
                        // gallery; any other stored option does nothing.
                        launchCamera(fragment);
                    }
                    else if(sourceOption == 1)
                    {
                        openGallery(fragment);
                    }
                }
        }
    }

    /**
     * Skipped when entityId is null or empty, or when the weakly held listener is gone.
     */
    public void notifySelected(String entityId, String secondaryId) {
        ResultListener listener = listenerRef.get();

        if (!TextUtils.isEmpty(entityId) && listener != null) {
            listener.onImageSelected(entityId, secondaryId);
        }
    }

    public void notifyUploaded(String entityId, String secondaryId, String imagePath) {
        ResultListener listener = listenerRef.get();

        if (!TextUtils.isEmpty(entityId) && listener != null) {
            listener.onImageUploaded(entityId, secondaryId, imagePath);
        }
    }

    /**
     * Replaces any earlier listener before calling the subclass hook synchronously.
     */
    public void startWith(T object, final Fragment fragment, ResultListener callback)
    {
        this.listenerRef = new WeakReference<ResultListener>(callback);
        onPhotoReady(object, fragment);
    }

    /**
     * The ids are stored before the activity check, so they change even when no dialog is shown.
     */
    public void showImageSourceDialog(String entityId, String secondaryId, final Fragment fragment, boolean canDelete) {
        this.entityId = entityId;
        this.secondaryId = secondaryId;

        if (fragment.getActivity() == null) {
            return;
        }

        PhotoSourceDialog selectPhotoSourcefDlgFragment = PhotoSourceDialog.newInstance();
        selectPhotoSourcefDlgFragment.setCanDelete(canDelete);

        imageFileName = "img_local_" + System.currentTimeMillis() + ".png";

        selectPhotoSourcefDlgFragment.setListener(new PhotoSourceDialog.SourceSelectedListener() {
            @Override
            public void onSourceSelected(PhotoSourceDialog dialog, int option) {
                // Recorded for every option, delete included, before the dialog closes.
                sourceOption = option;

                dialog.dismiss();

                // 0: camera, 1: gallery, 2: delete
                if (option == 0) {
                    launchCamera(fragment);
                } else if (option == 1) {
                    openGallery(fragment);
                } else if (option == 2) {
                    confirmDeletePhoto(fragment);
                }
            }
        });

        // The dialog is shown only when fragment.getFragmentManager() is non-null.
        if (fragment.getFragmentManager() != null) {
            selectPhotoSourcefDlgFragment.show(fragment.getFragmentManager(), "dialog_photo_source_selector");
        }
    }

    /**
     * Does nothing without an activity; the delete itself runs only from the positive button.
     */
    public void confirmDeletePhoto(final Fragment fragment) {
        if (fragment.getActivity() != null) {
            new AlertDialogBuilder(fragment.getActivity(), true)
                    .setTitle(R.string.delete_photo_confirmation_dialog_title)
                    .setMessage(R.string.delete_photo_confirmation_dialog_explanation_text)
                    .setCancelable(false)
                    .setPositiveButton(R.string.common_button_delete,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    BackgroundExecutor.getInstance().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            ImageStateManager imageStateManager = ImageStateManager.INSTANCE;

                                            // A task found with any operation other than DELETE
                                            // logs synced "y"; a task already marked DELETE, or
                                            // none at all, logs "n". A missing task is created as
                                            // a new DELETE task.
                                            FileTask fileTask = imageStateManager.findItem(entityId);

                                            String wasImageSynced = "n";
                                            if (fileTask != null) {
                                                if(fileTask.getOperation() != FileTask.Operation.DELETE) {
                                                    wasImageSynced = "y";
                                                }
                                                fileTask.setOperation(FileTask.Operation.DELETE);
                                            } else {
                                                fileTask = new FileTask(entityId, secondaryId, FileTask.Operation.DELETE, targetType);
                                            }

                                            if (targetType == FileTask.Category.AVATAR) {
                                                ServiceRegistry.INSTANCE.getPinger().logMessage(PingManager.EventType.picture, "deleted, avatar:" + entityId + ", synced:" + wasImageSynced);

                                            } else if (targetType == FileTask.Category.VEHICLE) {
                                                ServiceRegistry.INSTANCE.getPinger().logMessage(PingManager.EventType.picture, "deleted, car:" + entityId + ", synced:" + wasImageSynced);

                                            }

                                            // Posts the task URL, as a Uri, to the event bus
                                            // before the task is stored.
                                            EventBus.getInstance().post(DeviceUtils.Companion.toUri(fileTask.getUrl()));

                                            imageStateManager.insertItem(fileTask);

                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The listener hears about the delete through
                                                    // onImageSelected, on the main thread.
                                                    notifySelected(entityId, secondaryId);
                                                }
                                            });
                                        }
                                    });
                                }
                            }).setPositiveButtonColor(ContextCompat.getColor(fragment.getActivity(), R.color.dialog_delete_picture_positive_color))
                    .setNegativeButton(R.string.common_button_cancel,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setNegativeButtonColor(ContextCompat.getColor(fragment.getActivity(), R.color.dialog_delete_picture_negative_color)).show();
        }
    }

    /**
     * Returns with no effect for a null fragment, when no app handles image capture, or when
     * creating the temp file throws IOException; in that case capturedImagePath keeps its earlier
     * value.
     */
    public void launchCamera(Fragment fragment) {
        if (fragment == null) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // createTempFile adds a unique part between tmp_img and .png inside the app's
                // external Pictures directory.
                photoFile = File.createTempFile(
                        "tmp_img",  /* prefix */
                        ".png",         /* suffix */
                        fragment.getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)      /* directory */
                );

                capturedImagePath = photoFile.getAbsolutePath();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                // A FileProvider content Uri gives the camera app a location it can write to; the
                // authority must match a provider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(fragment.getActivity(), "com.earnix.android.drive_it", photoFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // These three extras ask for the front-facing camera.
                intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
                intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
                intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);

                fragment.startActivityForResult(intent, 43543);
            }
        }

    }

    /**
     * Launches the crop activity with request code 43545, passing the image Uri as a string, the
     * crop style, the gallery flag and the output file name.
     */
    public final void startCrop(Fragment fragment, Uri imageUri, boolean isGallery) {

        Intent intentCrop = new Intent(fragment.requireContext(), CropImageActivity.class);

        intentCrop.putExtra("ai.driveway.insurance.ui.activities.cropimage.IMAGE_URI", imageUri.toString());

        // Crop style: 1 = circle, 0 = rectangle
        if (cropStyle == CropStyle.CIRCLE) {
            // A null cropStyle matches neither branch, so no style extra is sent.
            intentCrop.putExtra("ai.driveway.insurance.ui.activities.cropimage.CROP_STYLE", 1);
        } else if (cropStyle == CropStyle.RECTANGLE) {
            intentCrop.putExtra("ai.driveway.insurance.ui.activities.cropimage.CROP_STYLE", 0);
        }

        intentCrop.putExtra("ai.driveway.insurance.ui.activities.cropimage.IS_GALLERY", isGallery);
        intentCrop.putExtra("ai.driveway.insurance.ui.activities.cropimage.FILE_NAME", imageFileName);

        fragment.startActivityForResult(intentCrop, 43545);
    }

    public void openGallery(Fragment fragment) {
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE asks for a readable image document, and
        // EXTRA_LOCAL_ONLY limits the choice to local content.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        // If starting the chooser throws, ACTION_GET_CONTENT is tried next; a second failure is
        // only printed, and no result arrives.
        try {
            fragment.startActivityForResult(Intent.createChooser(intent, "Select Image"), 43544);
        } catch (Exception e) {
            e.printStackTrace();

            Intent intent2 = new Intent();
            intent2.setType("image/*");
            intent2.setAction(Intent.ACTION_GET_CONTENT);
            try {
                fragment.startActivityForResult(Intent.createChooser(intent2, "Select Image"), 43544);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }


    /**
     * The picker's callers implement this; calls are made on the main thread through mainHandler.
     */
    public interface ResultListener {
        void onImageSelected(String entityId, String secondaryId);

        void onImageUploaded(String entityId, String secondaryId, String url);
    }

    public interface PickerCallbacks {

    }
}
