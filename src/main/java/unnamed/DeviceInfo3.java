/*
 * A static facade that forwards each call unchanged to SdkState, so code using either name reads
 * and writes the same state under the same lock. It holds no state of its own and cannot be
 * instantiated.
 */
package unnamed;

import android.content.Context;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * The device and app state callers read under this name; SdkState holds it.
 */
public final class DeviceInfo3 {
    /**
     * This is the same object as SdkState.lock, so synchronizing on either one excludes the other.
     */
    public static final Object lock = SdkState.lock;

    private DeviceInfo3() {
    }

    public static void init(Context context) {
        SdkState.init(context);
    }

    public static boolean isUserLoggedIn() {
        return SdkState.isUserLoggedIn();
    }

    public static void writeAppInfo(JsonWriter jsonWriter) throws IOException {
        SdkState.writeAppInfo(jsonWriter);
    }

    /**
     * A raw Map whose contents are whatever SdkState.getAppInfoMap builds.
     */
    public static Map generatePhoneData() {
        return SdkState.getAppInfoMap();
    }

    public static String buildAddress(AddressInfo addressInfo) {
        return SdkState.buildAddress(addressInfo);
    }

    public static String readVersionName(Context context) {
        return SdkState.readVersionName(context);
    }

    public static int readVersionCode(Context context) {
        return SdkState.readVersionCode(context);
    }

    public static String getDebugVersionName() {
        return SdkState.getDebugVersionName();
    }

    public static int getDebugVersionCode() {
        return SdkState.getDebugVersionCode();
    }

    public static String getOrCreateGuid() {
        return SdkState.getOrCreateGuid();
    }
}
