/*
 * Application class that routes its base context through AppInitializer before the framework
 * attaches it. It then hands itself to the same initializer when it is created and on every
 * configuration change.
 */
package com.pririvia.bestdriver;

import android.content.Context;
import android.content.res.Configuration;

import unnamed.AppInitializer;
import unnamed.BaseApplication;

public class DriverApplication extends BaseApplication {

    public final AppInitializer initializer = new AppInitializer();

    @Override
    public void attachBaseContext(Context base) {
        Context c = initializer.wrapContext(base);
        super.attachBaseContext(c);
        // initProvider gets the wrapped context c, not base, so it works with the same context the
        // application was attached with.
        initializer.initProvider(c);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initializer.initDependencies(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializer.initializeApp(this);
    }

}
