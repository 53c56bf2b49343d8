package unnamed;

import java.util.List;

/**
 * The permission lists the app works with and the hook that sees every permission result.
 */
public interface PermissionCallbacks {

    void onPermissionsResult(String[] permissions, int[] grantResults);

    List<PermissionItem> getRequiredPermissions();

    List<PermissionItem> getOptionalPermissions();
}
