package unnamed;

import com.earnix.android.drive_it.R;

/** Integer resources the SDK reads (values/integers_core.xml). */
public final class IntResources {
    public static final int SDK_VERSION_CODE = R.integer.sdk_version_code;

    private IntResources() {
    }
}
