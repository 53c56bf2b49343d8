package com.pririvia.bestdriver;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.google.firebase.FirebaseApp;

import java.io.IOException;
import java.io.InputStream;

/**
 * Test-only: the app's own Application with the part Android plays before Application.onCreate
 * and Robolectric does not: starting the manifest's FirebaseInitProvider, and the signing
 * certificate an installed package carries (a test certificate).
 */
public class HostApplication extends DriverApplication {

    @Override
    public void onCreate() {
        try (InputStream cert = getClass().getResourceAsStream("/test-signing-cert.der")) {
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                    new Signature[] {new Signature(cert.readAllBytes())};
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
