package com.pririvia.bestdriver;

import com.google.firebase.FirebaseApp;

/**
 * Test-only: the app's own Application with the part Android plays before Application.onCreate
 * and Robolectric does not: starting the manifest's FirebaseInitProvider.
 */
public class HostApplication extends DriverApplication {

    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
