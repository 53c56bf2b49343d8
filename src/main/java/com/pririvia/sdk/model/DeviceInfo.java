package com.pririvia.sdk.model;

import android.os.Build;

import unnamed.MethodTracker;

/**
 * Represents the information about the device, specifically the model and the OS version format.
 * This class is used to store and provide access to the device's model and OS version.
 */
public class DeviceInfo {
    private final String brandModel;
    private final String osVersion;

    /**
     * Both values are read from Build once, at construction. Brand "X" and model "Y" give "X_Y";
     * release "14" gives "Android_14".
     */
    public DeviceInfo() {
        brandModel = Build.BRAND + "_" + Build.MODEL;
        osVersion = "Android_" + Build.VERSION.RELEASE;
    }

    public String getModel() {
        MethodTracker.Reporter.report("getModel", brandModel, new Object[]{null});
        return brandModel;
    }

    public String getOsVersion() {
        MethodTracker.Reporter.report("getOsVersion", osVersion, new Object[]{null});
        return osVersion;
    }
}
