/*
 * Startup screen that registers itself with the lifecycle tracker, restores the saved screen
 * state, then forwards straight to the routed screen and finishes. Data loading starts on a
 * background executor at the same time and is not awaited. The resulting subscription is shared
 * with onDestroy under the activity's monitor, so whichever of the two runs last disposes it.
 */
package com.pririvia.bestdriver.ui.screen;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import io.reactivex.disposables.Disposable;

import unnamed.BackgroundExecutor;
import unnamed.ContextWrapperProvider;
import unnamed.LifecycleTracker;
import unnamed.ScreenRouter;
import unnamed.SchedulerProvider;
import unnamed.ServiceRegistry;

public class SplashScreenActivity extends Activity {

    public Disposable subscription;

    private boolean destroyed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LifecycleTracker.INSTANCE.track(this);
        ScreenRouter.restoreScreenState(this);

        // Runs on the executor's thread, so loadData may finish after onCreate returns and even
        // after onDestroy.
        BackgroundExecutor.getInstance().execute(this::loadData);

        // Called without waiting for loadData; the finish() inside ends this activity right away.
        openMainScreen();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(ContextWrapperProvider.get().wrap(newBase));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same lock as loadData: setting destroyed here lets a subscription stored later be
        // disposed by loadData itself.
        synchronized (this) {
            destroyed = true;
            if (subscription != null) {
                subscription.dispose();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void loadData() {
        Disposable d = ServiceRegistry.INSTANCE
                .getDataLoader()
                .observeTrips()
                .subscribeOn(SchedulerProvider.scheduler())
                .observeOn(SchedulerProvider.scheduler())
                .subscribe();
        // Storing and checking under one lock covers the case where onDestroy ran before the
        // subscription existed.
        synchronized (this) {
            subscription = d;
            if (destroyed) {
                d.dispose();
            }
        }
    }

    public final void openMainScreen() {
        ScreenRouter.navigateToScreen(this, ScreenRouter.getScreenState());
        finish();
    }

}
