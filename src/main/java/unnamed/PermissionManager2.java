/*
 * Keeps one shared PermissionManager2, created on the first getInstance call. Its
 * PermissionManager3 store supplies the required and optional permission lists and receives
 * request results through onRequestPermissionsResult. Grant checks call
 * PermissionHelper.hasPermission when given an Activity, and PermissionUtils or
 * ContextColors.checkPermission when given a Context. Request methods gather names from
 * PermissionManager3's static entries into an array for PermissionHelper.requestPermissions. The
 * two dialogs are assembled with AlertDialogBuilder and report back only through the three
 * PermissionDialogListener callbacks, so any follow-up request or settings launch is left to the
 * listener.
 */
package unnamed;

import androidx.core.app.ActivityCompat;
import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.earnix.android.drive_it.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Process-wide holder of a PermissionCallbacks store that builds the permission dialogs and issues runtime
 * permission requests. Every request here uses request code 200, so a result handler cannot tell
 * from the code alone which method asked.
 */
public class PermissionManager2 {

    /**
     * Null until the first getInstance call; after that, getInstance returns this same object for
     * as long as the field stays non-null.
     */
    public static PermissionManager2 instance;
    /**
     * Each PermissionManager2 owns one PermissionManager3 object. getMissingPermissions,
     * getGrantedPermissions and onRequestPermissionsResult all go through it, so results fed in
     * and lists read out refer to the same store.
     */
    public final PermissionCallbacks permissionStore = new PermissionManager3();


    /**
     * Synchronized on the class, so two threads calling at the same time cannot both see null and
     * build two instances, each with its own store.
     */
    synchronized public static PermissionManager2 getInstance() {
        if (instance == null) {
            instance = new PermissionManager2();
        }

        return instance;
    }

    public boolean isBackgroundLocationGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionHelper.hasPermission(activity, PermissionManager3.activityRecognitionPermission.name);
        }
        return false;
    }

    public boolean isActivityRecognitionGranted(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionHelper.hasPermission(activity, PermissionManager3.backgroundLocationPermission.name);
        }
        return false;
    }


    /**
     * True when either location permission is held. One of the two is enough here, unlike
     * isLocationGranted and hasBackgroundAccess, which need both fine and coarse.
     */
    public boolean isFineOrCoarseLocationGranted(Activity activity) {
        return PermissionHelper.hasPermission(activity, PermissionManager3.fineLocationPermission.name) || PermissionHelper.hasPermission(activity, PermissionManager3.coarseLocationPermission.name);
    }


    /**
     * Uses the same fine-or-coarse test as isFineOrCoarseLocationGranted. On Android 10 (Q) and
     * later the background location grant alone also counts; below Q the background entry is never
     * checked.
     */
    public boolean hasAnyLocationPermission(Activity activity) {
        boolean fineOrCoarse = PermissionHelper.hasPermission(activity, PermissionManager3.fineLocationPermission.name)
                || PermissionHelper.hasPermission(activity, PermissionManager3.coarseLocationPermission.name);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return fineOrCoarse || PermissionHelper.hasPermission(activity, PermissionManager3.backgroundLocationPermission.name);
        }
        return fineOrCoarse;
    }


    /**
     * Displays the location permission compliance dialog
     *
     * @param context  Context to which this dialog will be tied
     * @param listener Listener for user interaction
     */
    public void showAndroid11PermissionDialog(@NonNull final Context context, @NonNull PermissionDialogListener listener) {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, true);
        // The dialog is made non-cancelable, so the Next button is its intended exit. The cancel
        // and dismiss listeners still forward to onCancel2 and onDismiss if it closes another way.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel2();
            }
        });
        alertDialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                listener.onDismiss();
            }
        });
        LayoutInflater  layoutInflater  = LayoutInflater.from(context);
        // The layout is inflated with a null parent, so its root layout parameters are not
        // applied. Sizing is done on the window after show instead.
        View            dialogView      = layoutInflater.inflate(R.layout.android_eleven_perm_dialog_layout, null);
        alertDialogBuilder.setTitle(R.string.location_permission_compliance_popup_title);

        // The four ph_ views are shown only on Android 12 (S) and later; below that they are set
        // to GONE and take no space. Each branch sets all four views, so the result does not
        // depend on the layout's default visibility.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            dialogView.findViewById(R.id.ph_hand_image).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.ph_text).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.ph_title).setVisibility(View.VISIBLE);
            dialogView.findViewById(R.id.ph_toggle_image).setVisibility(View.VISIBLE);
        } else
        {
            dialogView.findViewById(R.id.ph_hand_image).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ph_text).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ph_title).setVisibility(View.GONE);
            dialogView.findViewById(R.id.ph_toggle_image).setVisibility(View.GONE);
        }

        // The general subtitle is copied into a SpannableStringBuilder so that two spans can cover
        // its whole length, from 0 to generalText.length(): grey colour and 0.9 of the normal text
        // size. With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either end stays outside the
        // spans.
        CharSequence generalText = context.getText(R.string.location_permission_compliance_popup_subtitle_general);
        SpannableStringBuilder generalTextGrey = new SpannableStringBuilder(generalText);
        generalTextGrey.setSpan(new ForegroundColorSpan(android.graphics.Color.GRAY), 0, generalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        generalTextGrey.setSpan(new RelativeSizeSpan(0.9f), 0, generalText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        alertDialogBuilder.setMessage(generalTextGrey);

        alertDialogBuilder.setView(dialogView);

        // The dialog is created rather than shown at once, so the Next handler can capture it
        // before show is called. dialogInf refers to the same object.
        final Dialog dialog = alertDialogBuilder.create();
        final Dialog dialogInf = dialog;


        // The Next button lives inside the inflated layout, not among the builder's buttons. Its
        // click is therefore wired by hand and has to dismiss the dialog itself.
        View nextButton = dialogView.findViewById(R.id.button_next);

        // The dialog is dismissed before onConfirm runs, so the listener acts while the dialog is
        // already closing and can open a request or another dialog.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialogInf != null) {
                    dialogInf.dismiss();
                }
                listener.onConfirm();
            }
        });
        // The window is sized after show so that it wraps its content in both directions. The null
        // check skips sizing when no window is attached.
        dialog.show();
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds the dialog that is displayed in case permissions are reqiured
     *
     * @param context                Context that this dialog will be tied to
     * @param missingPermissions     List of permissions the app needs to recquest
     * @param cancelable             Whether this dialog is cancelable
     * @param cancelButtonTitleRes   The string resource of the cancel button, or -1 for no cancel button
     * @param openOSSettingsRequired Whether the dialog points the user to the OS settings
     * @param listener               Listener for feedback from this dialog
     */
    public Dialog buildMissingPermissionDialog(
            final Context context,
            List<PermissionRequest.PermissionType> missingPermissions,
            boolean cancelable,
            int cancelButtonTitleRes,
            final boolean openOSSettingsRequired,
            final PermissionDialogListener listener) {

        // Shows the dialog and returns it, so the caller can dismiss it later.
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(context, true);
        // Whether the dialog can be cancelled is up to the caller, unlike the non-cancelable
        // compliance dialog.
        alertDialogBuilder.setCancelable(cancelable);
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onDismiss();
            }
        });

        // The container is built in code rather than inflated. It is a vertical LinearLayout whose
        // rows are appended in the order of missingPermissions.
        LinearLayout missingPermissionContainer = new LinearLayout(context);
        missingPermissionContainer.setId(RequestIdGenerator.Companion.nextId());
        missingPermissionContainer.setOrientation(LinearLayout.VERTICAL);
        // One LayoutParams object is shared by every row: it wraps content both ways and has a top
        // margin of 7dp, converted by dpToPx and truncated to int by the cast. For example, a
        // return of 17.5 gives a 17 px gap above each row, including the first.
        LinearLayout.LayoutParams missingPermissionItemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        missingPermissionItemParams.setMargins(0, (int) BluetoothSupport.utils.dpToPx(7.0f, context), 0, 0);
        for (Iterator<PermissionRequest.PermissionType> iterator = missingPermissions.iterator(); iterator.hasNext(); ) {
            PermissionRequest.PermissionType perm = iterator.next();
            // All three location types go to addLocationItems, which picks rows from the Android
            // version and the current grants, not from the type. If the list holds two location
            // types, addLocationItems runs twice and its rows appear twice. Types missing from
            // this switch fall to default and add no row.
            switch (perm) {
                case Full_Location_Permission:
                case Only_FG_Location_Permission:
                case Only_BG_Location_Permission:
                    addLocationItems(context, missingPermissionContainer, missingPermissionItemParams);
                    break;
                case Storage:
                    View storagePermissionItem = createPermissionItemView(context, R.drawable.permission_storage_icon, R.string.missing_permission_popup_storage_label);
                    missingPermissionContainer.addView(storagePermissionItem, missingPermissionItemParams);
                    break;
                case Nearby_Devices_Permission:
                    View nearbyDevicesPermissionItem = createPermissionItemView(context, R.drawable.ic_bluetooth_large, R.string.onboarding_permission_bt_nearby_devices_title);
                    missingPermissionContainer.addView(nearbyDevicesPermissionItem, missingPermissionItemParams);
                    break;
                case Phone_Permission:
                    View phonePermissionItem = createPermissionItemView(context, R.drawable.permission_phone_icon, R.string.missing_permission_popup_phone_label);
                    missingPermissionContainer.addView(phonePermissionItem, missingPermissionItemParams);
                    break;
                case Activity_Permission:
                    View physicalActivityItem = createPermissionItemView(context, R.drawable.permission_physical_activity_icon, R.string.missing_permission_popup_physical_activity_label);
                    missingPermissionContainer.addView(physicalActivityItem, missingPermissionItemParams);
                    break;
                default:
            }
        }
        alertDialogBuilder.setView(missingPermissionContainer);
        alertDialogBuilder.setTitle(context.getString(R.string.permission_missing_popup_title));

        // When openOSSettingsRequired is set, the general text is followed directly by the
        // settings-redirect text. The leading "" joins them as plain Strings, which drops any
        // styling in those resources. Otherwise the general text is passed as a CharSequence and
        // keeps its styling.
        if (openOSSettingsRequired) {
            alertDialogBuilder.setMessage("" + context.getText(R.string.permission_missing_popup_text) + context.getText(R.string.permission_setting_redirect_text));
        } else {
            alertDialogBuilder.setMessage(context.getText(R.string.permission_missing_popup_text));
        }
        // Passing -1 as cancelButtonTitleRes leaves out the negative button entirely; any other
        // value is used as a string resource id.
        if (cancelButtonTitleRes != -1) {
            alertDialogBuilder.setNegativeButton(cancelButtonTitleRes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                }
            });
        }
        // The positive button's label depends on openOSSettingsRequired: settings title or
        // fix-now. Both labels lead to the same onConfirm, so the listener must decide for itself
        // between opening settings, for example through openAppSettings, and asking again.
        alertDialogBuilder.setPositiveButton(openOSSettingsRequired ? R.string.main_screen_settings_title : R.string.common_button_fix_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel2();
                }
            }
        });
        Dialog newDialog = alertDialogBuilder.show();

        // The container's left and right padding are copied from the start padding of the standard
        // message TextView, android.R.id.message, so the rows line up with the message text. The
        // view is looked up in the dialog returned by show.
        if (newDialog.getWindow() != null) {
            TextView alertDialogMessage = newDialog.findViewById(android.R.id.message);
            missingPermissionContainer.setPadding(alertDialogMessage.getPaddingStart(), 0, alertDialogMessage.getPaddingStart(), 0);
            newDialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        return newDialog;
    }

    /**
     * Opens this app's page in the system settings, where permissions can be changed by hand. It
     * uses ACTION_APPLICATION_DETAILS_SETTINGS with a package: URI built from the activity's own
     * package name, and starts from that activity.
     */
    public void openAppSettings(@NonNull Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        i.setData(uri);
        activity.startActivity(i);
    }

    /**
     * Adds zero, one or two location rows, depending on the Android version and the current
     * grants. On Android 10 and 11 it always adds just the all-the-time row; below Android 10 it
     * adds the plain location row.
     */
    public final void addLocationItems(Context context, LinearLayout container, LinearLayout.LayoutParams missingPermissionItemParams) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            boolean fineLocation = PermissionManager2.getInstance().isFineLocationGranted(context);
            boolean coarseLocation = PermissionManager2.getInstance().isCoarseLocationGranted(context);
            boolean preciseLocation = PermissionManager2.getInstance().isPreciseLocationGranted(context);

            // On Android 12 and later, if any of the three checks passes, only the rows for the
            // failing checks are added: the all-the-time row when isFineLocationGranted is false,
            // and the precise row when isPreciseLocationGranted is false. For example, with only
            // coarse granted, coarse is true so this branch runs. isPreciseLocationGranted checks
            // fine location, which is false, so both rows are added. If all three checks are
            // false, the else branch also adds both rows.
            if (fineLocation || coarseLocation || preciseLocation) {

                if (!fineLocation) {
                    View locationPermissionItem = createPermissionItemView(context, R.drawable.permission_location_icon,
                            R.string.missing_permission_popup_all_the_time_location_label);
                    container.addView(locationPermissionItem, missingPermissionItemParams);
                }
                if (!preciseLocation) {
                    View locationPermissionItem = createPermissionItemView(context, R.drawable.permission_location_icon,
                            R.string.missing_permission_popup_precise_location_label);
                    container.addView(locationPermissionItem, missingPermissionItemParams);
                }

            } else {
                //no location permission at all
                View locationInBackPermissionItem = createPermissionItemView(context, R.drawable.permission_location_icon,
                        R.string.missing_permission_popup_all_the_time_location_label);
                container.addView(locationInBackPermissionItem, missingPermissionItemParams);

                View preciseLocationPermissionItem = createPermissionItemView(context, R.drawable.permission_location_icon,
                        R.string.missing_permission_popup_precise_location_label);
                container.addView(preciseLocationPermissionItem, missingPermissionItemParams);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            View locationPermissionItem = createPermissionItemView(context, R.drawable.permission_location_icon,
                    R.string.missing_permission_popup_all_the_time_location_label);
            container.addView(locationPermissionItem, missingPermissionItemParams);
        } else {
            View locationPermissionItem = createPermissionItemView(context, R.drawable.permission_location_icon,
                    R.string.missing_permission_popup_location_label);
            container.addView(locationPermissionItem, missingPermissionItemParams);
        }
    }


    public void requestBackgroundLocation(@NonNull Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            List<String> permissions = new ArrayList<>();
            permissions.add(PermissionManager3.activityRecognitionPermission.name);
            PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
        }
    }

    public void requestForegroundLocation(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.bluetoothScanPermission.name);
        permissions.add(PermissionManager3.bluetoothConnectPermission.name);
        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    public void requestActivityRecognition(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.backgroundLocationPermission.name);
        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    /**
     * Asks for both location permissions in one system request. On Android 12 and later the user
     * may grant only the approximate one, which isFineOrCoarseLocationGranted still counts.
     */
    public void requestFineAndCoarseLocation(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.fineLocationPermission.name);
        permissions.add(PermissionManager3.coarseLocationPermission.name);
        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    /**
     * Fine and coarse are always in the request. Background location is appended in the same
     * request only on Android 10 (Q) and later, where it exists as a separate permission.
     */
    public void requestLocationAndActivity(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.fineLocationPermission.name);
        permissions.add(PermissionManager3.coarseLocationPermission.name);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            permissions.add(PermissionManager3.backgroundLocationPermission.name);

        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    public void requestPhoneState(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.phoneStatePermission.name);
        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    public void requestNearbyDevices(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.notificationPermission.name);
        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    public void requestRecordAudio(@NonNull Activity activity) {
        List<String> permissions = new ArrayList<>();
        permissions.add(PermissionManager3.recordAudioPermission.name);
        PermissionHelper.requestPermissions(activity, permissions.toArray(new String[0]), 200);
    }

    /**
     * Inflates one dialog row from R.layout.permission_item with no parent and sets its label from
     * a string resource. The icon is tinted grey2 with SRC_ATOP, which replaces its colours with
     * the tint while keeping its alpha shape. The row gets its layout parameters when the caller
     * adds it to a container.
     */
    public final View createPermissionItemView(@NonNull Context context, int iconId, int stringId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View           view     = inflater.inflate(R.layout.permission_item, null);
        ImageView      icon     = view.findViewById(R.id.perm_icon);
        icon.setImageResource(iconId);
        icon.setColorFilter(ContextColors.getColor(context, R.color.grey2), PorterDuff.Mode.SRC_ATOP);
        TextView permTitle = view.findViewById(R.id.perm_title);
        permTitle.setText(stringId);
        return view;
    }

    /**
     * The set merges the two lists and drops specs present in both, as far as PermissionItem
     * equality allows. The order of the result is not stable.
     */
    public List<PermissionItem> getAllPermissions() {
        HashSet<PermissionItem> allPermissions = new HashSet<>();
        allPermissions.addAll(getMissingPermissions());
        allPermissions.addAll(getGrantedPermissions());
        return new ArrayList<>(allPermissions);
    }

    /**
     * True only when every entry in the merged required and optional lists is granted. It stops at
     * the first entry that is not. The check uses the application context from AppContainer rather
     * than an activity, and an empty merged list yields true.
     */
    public boolean hasAllPermissions() {
        List<PermissionItem> permissions = getAllPermissions();
        for (PermissionItem spec : permissions) {
            if (!isPermissionGranted(spec.name, AppContainer.getAppComponent().getContext())) return false;
        }
        return true;
    }

    /*
     * Returns true if the user had allowed permissions importants for the app, false otherwise
     */
    public boolean hasBackgroundAccess(@NonNull Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return PermissionUtils.isFineAndCoarseGranted(context) && PermissionUtils.isBackgroundPermissionGranted(context);
        } else
            return PermissionUtils.isFineAndCoarseGranted(context);
    }

    /**
     * Like hasAllPermissions, but only over the store's required list obtained through
     * getMissingPermissions, so optional entries do not affect the answer. An empty list yields
     * true.
     */
    public boolean hasAllRequiredPermissions() {
        for (PermissionItem spec : getMissingPermissions()) {
            if (!isPermissionGranted(spec.name, AppContainer.getAppComponent().getContext())) return false;
        }
        return true;
    }

    public boolean hasStoragePermission(@NonNull Context context) {
        return PermissionUtils.isStorageGranted(context);
    }

    public boolean isBodySensorGranted(@NonNull Context context) {
        return PermissionUtils.isRecordAudioGranted(context);
    }

    public boolean isBluetoothConnectGranted(@NonNull Activity activity) {
        return PermissionHelper.hasPermission(activity, PermissionManager3.bluetoothConnectPermission.name);
    }

    public boolean isBluetoothScanGranted(@NonNull Activity activity) {
        return PermissionHelper.hasPermission(activity, PermissionManager3.bluetoothScanPermission.name);
    }

    /**
     * Whether the system asks to explain the phone-state permission before asking again.
     */
    public boolean isPhoneRationaleNeeded(@NonNull Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Below Android 12 (S) this returns false without asking the system, because BLUETOOTH_SCAN is
     * a runtime permission only from that version on.
     */
    public boolean isNearbyRationaleNeeded(@NonNull Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_SCAN);
    }

    /**
     * Same as isNearbyRationaleNeeded, but for BLUETOOTH_CONNECT.
     */
    public boolean isNearbySecondaryRationaleNeeded(@NonNull Activity activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.BLUETOOTH_CONNECT);
    }

    /**
     * shouldShowRequestPermissionRationale returns false both before the first request and after a
     * permanent denial, so a false result here does not mean the permission is granted.
     */
    public boolean isStorageRationaleNeeded(@NonNull Activity activity) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public boolean isPhoneStateGranted(@NonNull Activity activity) {
        return PermissionHelper.hasPermission(activity, PermissionManager3.phoneStatePermission.name);
    }

    /** Nearby devices are the two Bluetooth permissions that requestForegroundLocation asks for (Android 12 on). */
    public boolean isNearbyDevicesGranted(@NonNull Activity activity) {
        // Below Android 12 no check is made and the result is true. From 12 on, both Bluetooth
        // grants are required.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                || (isBluetoothScanGranted(activity) && isBluetoothConnectGranted(activity));
    }

    public boolean isStorageGranted(@NonNull Activity activity) {
        return PermissionHelper.hasPermission(activity, PermissionManager3.storagePermission.name);
    }

    /**
     * Hands the raw arrays from the activity's result callback to the store. They are paired by
     * index: grantResults[i] is the outcome for permissions[i]. No request code is taken, so only
     * results for the code-200 requests should be passed in.
     */
    public void onRequestPermissionsResult(@NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionStore.onPermissionsResult(permissions, grantResults);
    }

    @NonNull
    public final List<PermissionItem> getMissingPermissions() {
        // Returns a new LinkedList copy of the store's required list on each call, so callers may
        // change it without touching the store.
        List<PermissionItem> allPermissions = new LinkedList<>(permissionStore.getRequiredPermissions());
        return allPermissions;
    }

    @NonNull
    public final List<PermissionItem> getGrantedPermissions() {
        // Returns a new LinkedList copy of the store's optional list on each call.
        List<PermissionItem> allPermissions = new LinkedList<>(permissionStore.getOptionalPermissions());
        return allPermissions;
    }

    public boolean isActivityPermissionGranted(@NonNull Context context) {
        return PermissionUtils.isActivityPermissionGranted(context);
    }

    public boolean isFineLocationGranted(@NonNull Context context) {
        return PermissionUtils.isBackgroundPermissionGranted(context);
    }

    public boolean isBluetoothPermissionsGranted(@NonNull Context context) {
        return PermissionUtils.isBackgroundLocationOnly(context);
    }

    /**
     * Needs both fine and coarse, unlike isFineOrCoarseLocationGranted, which accepts either.
     */
    public boolean isLocationGranted(@NonNull Context context) {
        return PermissionUtils.isFineAndCoarseGranted(context);
    }

    public boolean isCoarseLocationGranted(@NonNull Context context) {
        return PermissionUtils.isCoarseLocationGranted(context);
    }

    /**
     * Through PermissionUtils this is always true below Android 12, where there is no
     * approximate-only grant. From 12 on it is the fine location grant.
     */
    public boolean isPreciseLocationGranted(@NonNull Context context) {
        return PermissionUtils.isPreciseLocationGranted(context);
    }

    /**
     * Context-based grant check, the same test as PermissionUtils.isPermissionGranted:
     * ContextColors.checkPermission compared with PERMISSION_GRANTED. The Activity-based checks
     * use PermissionHelper.hasPermission instead.
     */
    public final boolean isPermissionGranted(@NonNull String permission, @NonNull Context context) {
        return ContextColors.checkPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasPhoneStatePermission(@NonNull Context context) {
        return PermissionUtils.isPhoneStateGranted(context);
    }

    public boolean hasNotificationPermission(@NonNull Context context) {
        return PermissionUtils.isNearbyDevicesGranted(context);
    }

    /**
     * Callbacks for both dialogs. In showAndroid11PermissionDialog, onCancel2 comes from a cancel,
     * onDismiss from any dismissal and onConfirm from the Next button. In
     * buildMissingPermissionDialog, onConfirm comes from the positive button and onDismiss from
     * the negative one.
     */
    public interface PermissionDialogListener {
        void onCancel2();

        void onConfirm();

        void onDismiss();
    }
}
