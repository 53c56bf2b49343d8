/*
 * Holds the Android permissions the app asks for and logs the outcome of a request. A static block
 * builds one PermissionItem per permission string, each tagged with a mask, before any instance
 * exists. The constructor fills the required list according to the running API level and then
 * snapshots the required list followed by the optional list into allPermissions. Permission
 * results are only logged, not stored.
 */
package unnamed;

import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionManager3 implements PermissionCallbacks {
   public static PermissionItem fineLocationPermission;
   public static PermissionItem coarseLocationPermission;
   public static PermissionItem backgroundLocationPermission;
   public static PermissionItem phoneStatePermission;
   public static PermissionItem storagePermission;
   public static PermissionItem activityRecognitionPermission;
   public static PermissionItem recordAudioPermission;
   public static PermissionItem bluetoothScanPermission;
   public static PermissionItem bluetoothConnectPermission;
   public static PermissionItem notificationPermission;
   /**
    * The getters return these lists as they are, so callers share them and can change them.
    */
   public final List<PermissionItem> requiredPermissions = new ArrayList();
   public final List<PermissionItem> optionalPermissions = new ArrayList();
   public final List<PermissionItem> allPermissions = new ArrayList();

   @Override
   public void onPermissionsResult(String[] permissions, int[] grantResults) {
      StringBuilder message = new StringBuilder();
      message.append("perms: ");
      message.append(Arrays.toString(permissions));
      message.append(", values: ");
      message.append(Arrays.toString(grantResults));
      // The logged text looks like "perms: [android.permission.RECORD_AUDIO], values: [0]", with
      // the int results printed in request order.
      PingManager.getInstance().logMessage(PingManager.EventType.permission, message.toString());
   }

   @Override
   public List<PermissionItem> getRequiredPermissions() {
      return this.requiredPermissions;
   }

   @Override
   public List<PermissionItem> getOptionalPermissions() {
      return this.optionalPermissions;
   }

   static {
      // Fine and coarse location share one mask object, and so do the two Bluetooth items below.
      PermissionMask locationMask = PermissionMask.MASK_LOCATION;
      coarseLocationPermission = new PermissionItem("android.permission.ACCESS_COARSE_LOCATION", locationMask);
      fineLocationPermission = new PermissionItem("android.permission.ACCESS_FINE_LOCATION", locationMask);
      backgroundLocationPermission = new PermissionItem("android.permission.ACCESS_BACKGROUND_LOCATION", PermissionMask.MASK_BG_LOCATION);
      phoneStatePermission = new PermissionItem("android.permission.READ_PHONE_STATE", PermissionMask.MASK_PHONE);
      storagePermission = new PermissionItem("android.permission.WRITE_EXTERNAL_STORAGE", PermissionMask.MASK_STORAGE);
      activityRecognitionPermission = new PermissionItem("android.permission.ACTIVITY_RECOGNITION", PermissionMask.MASK_ACTIVITY_RECOGNITION);
      recordAudioPermission = new PermissionItem("android.permission.RECORD_AUDIO", PermissionMask.MASK_VOICE_RECORD);
      PermissionMask bluetoothMask = PermissionMask.MASK_BLUETOOTH;
      bluetoothScanPermission = new PermissionItem("android.permission.BLUETOOTH_SCAN", bluetoothMask);
      bluetoothConnectPermission = new PermissionItem("android.permission.BLUETOOTH_CONNECT", bluetoothMask);
      notificationPermission = new PermissionItem("android.permission.POST_NOTIFICATIONS", PermissionMask.MASK_NOTIFICATION);
   }

   public PermissionManager3() {
      this.requiredPermissions.add(fineLocationPermission);
      this.requiredPermissions.add(coarseLocationPermission);
      int sdkInt = Build.VERSION.SDK_INT;
      // API 29 is where background location and activity recognition became runtime permissions,
      // so older devices are not asked for them.
      if (sdkInt >= 29) {
         this.requiredPermissions.add(backgroundLocationPermission);
         this.requiredPermissions.add(activityRecognitionPermission);
      }

      // Bluetooth scan and connect exist as runtime permissions only from API 31 on.
      if (sdkInt >= 31) {
         this.requiredPermissions.add(bluetoothScanPermission);
         this.requiredPermissions.add(bluetoothConnectPermission);
      }

      this.requiredPermissions.add(phoneStatePermission);
      // The copy is made once here: on API 31 it holds seven items (fine, coarse, background,
      // activity recognition, scan, connect, phone state) and on API 28 three, and later edits to
      // the other lists do not reach it.
      this.allPermissions.addAll(this.requiredPermissions);
      this.allPermissions.addAll(this.optionalPermissions);
   }
}
