/*
 * Full-screen activity shown while a trip is recorded. It lets the user mark the trip as driver,
 * passenger or other vehicle, pulses three circles, and closes itself when no trip is recording or
 * the SDK reports the trip stopped or invalidated. A tap on a type button sets the selected state
 * of all three button groups, stores the type in TripRecordingManager, reports it to
 * TripTypeHelper and analytics, and shows the bottom title for five seconds. While resumed, the
 * screen is the SDK's trip state listener and the FnolManager's UI controller; onPause undoes both
 * and stops the pulse that onResume builds.
 */
package com.pririvia.bestdriver.ui.screen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririvia.sdk.ValraZoSDK;
import com.pririvia.sdk.TripStateListener;
import com.pririvia.sdk.model.TripData;
import com.pririvia.sdk.model.TripEndReason;
import com.pririvia.sdk.model.TripType;
import com.pririvia.sdk.model.TripTypeHelper;
import com.earnix.android.drive_it.R;

import unnamed.ActivityHelper;
import unnamed.AppContainer;
import unnamed.BaseActivity;
import unnamed.BroadcastSender;
import unnamed.ConnectionConfirmPresenter;
import unnamed.ContextWrapperProvider;
import unnamed.TripRecordingManager;
import unnamed.AnalyticsEvent;
import unnamed.ServiceRegistry;

public class InTripScreen extends BaseActivity implements TripStateListener {
    /**
     * Built once in onCreate and attached to the FnolManager on every resume.
     */
    public ConnectionConfirmPresenter tripRecorder;
    public BroadcastReceiver stopReceiver;
    /**
     * Starts true, turns false when a pulse starts and true on cancel; onAnimationEnd queues the
     * next pulse only while it is false.
     */
    public boolean stopped = true;
    public BroadcastReceiver pauseReceiver;
    public View circle1;
    public View circle2;
    public View circle3;
    public LinearLayout driverButton;
    public LinearLayout passengerButton;
    public LinearLayout otherButton;
    public TextView driverButtonText;
    public TextView passengerButtonText;
    public TextView otherButtonText;
    public TextView bottomTitle;
    /**
     * Runs the delayed fade-out of the bottom title. Its callbacks are cleared on each new tap and
     * in onStop.
     */
    public final Handler delayHandler = new Handler(Looper.getMainLooper());

    public ObjectAnimator fadeInAnimator;
    public ObjectAnimator fadeOutAnimator;
    public TextView otherButtonText2;
    public View noStopView;
    /**
     * Rebuilt by startCircleAnimation on every resume; onPause cancels it and so relies on
     * onResume having run first.
     */
    public AnimatorSet circleAnimator;
    /**
     * Kept apart from delayHandler so onPause can drop pending pulse restarts without touching the
     * title timer, and onStop can do the reverse.
     */
    public final Handler pulseHandler = new Handler(Looper.getMainLooper());


    @Override
    public void attachBaseContext(Context newBase) {
        Context c = ContextWrapperProvider.getInstance().wrap(newBase);
        super.attachBaseContext(c);
    }



    /**
     * The change goes to TripTypeHelper with the current trip id before the type is saved;
     * analytics then logs the tap. Any other TripType is reported and saved but not logged.
     */
    public final void selectTripType(TripType type) {
        TripTypeHelper.Companion.pingTransportationModeChangeInTrip(TripRecordingManager.getInstance().getTripId(), "usr", type);
        saveTripType(type);
        switch (type) {
            case DRIVER:
                reportAction("tap", "driver_tapped");
                break;

            case PASSENGER:
                reportAction("tap", "passenger_tapped");
                break;

            case OTHER_VEHICLE:
                reportAction("tap", "other_tapped");
                break;

            default:
                break;
        }
    }

    /** Logs a tap on this screen as a user action under the in-trip screen's name and category. */
    private void reportAction(String action, String label) {
        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "in_trip", "trip_tracking", action, label);
    }

    public final void startBottomTitleCycle() {
        // Drops a fade-out queued by an earlier tap. Repeated taps within five seconds restart the
        // timer rather than hiding the title early.
        delayHandler.removeCallbacksAndMessages(null);
        // Stops a running fade-out so the two animators never drive alpha at once. The fade-in
        // always runs 0 to 1 over 500 ms; the title then fades out from 5000 ms and is gone at
        // 5500 ms.
        fadeOutAnimator.cancel();
        fadeInAnimator.start();
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed callback can fire after the activity has begun closing, so it checks
                // before animating.
                if (!isFinishing() && !isDestroyed()) {
                    if (bottomTitle != null) {
                        fadeOutAnimator.start();
                    }
                }
            }
        }, 5000);
    }

    /**
     * Nulls the field after unregistering, so a second call does nothing.
     */
    public final void unregisterStopReceiver() {
        if (stopReceiver != null) {
            BroadcastSender.getInstance(this).unregisterReceiver(stopReceiver);
            stopReceiver = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.driving_screen);
        trackScreen("in_trip", "trip_tracking");

        ActivityHelper.setUp(this);

        // This listener uses text views that are found further down; clicks are dispatched only
        // after onCreate has returned, by which point all of them are assigned.
        driverButton = findViewById(R.id.in_trip_drv_btn);

        driverButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selection is kept exclusive by hand. Each listener selects its own button and
                // texts and deselects the other two groups, so adding a type means editing all
                // three listeners.
                driverButton.setSelected(true);
                driverButtonText.setSelected(true);
                passengerButton.setSelected(false);
                passengerButtonText.setSelected(false);
                otherButton.setSelected(false);
                otherButtonText.setSelected(false);
                otherButtonText2.setSelected(false);

                selectTripType(TripType.DRIVER);

                startBottomTitleCycle();
            }
        });

        driverButtonText = findViewById(R.id.in_trip_drv_btn_text);

        passengerButton = findViewById(R.id.in_trip_pass_btn);
        passengerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passengerButton.setSelected(true);
                passengerButtonText.setSelected(true);
                driverButton.setSelected(false);
                driverButtonText.setSelected(false);
                otherButton.setSelected(false);
                otherButtonText.setSelected(false);
                otherButtonText2.setSelected(false);

                selectTripType(TripType.PASSENGER);
                startBottomTitleCycle();
            }
        });
        passengerButtonText = findViewById(R.id.in_trip_pass_btn_text);

        otherButton = findViewById(R.id.in_trip_other_btn);
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                otherButton.setSelected(true);
                otherButtonText.setSelected(true);
                otherButtonText2.setSelected(true);
                driverButton.setSelected(false);
                driverButtonText.setSelected(false);
                passengerButton.setSelected(false);
                passengerButtonText.setSelected(false);

                selectTripType(TripType.OTHER_VEHICLE);
                startBottomTitleCycle();
            }
        });
        otherButtonText = findViewById(R.id.in_trip_other_btn_text);
        otherButtonText2 = findViewById(R.id.in_trip_other_btn_text2);

        noStopView = findViewById(R.id.no_stop_view);

        bottomTitle = findViewById(R.id.bottom_title);
        // Starts hidden; after this only the two fade animators change its alpha.
        bottomTitle.setAlpha(0f);

        // The fade-in hides noStopView when it starts and the fade-out shows it again when it
        // ends, so noStopView is hidden while the title is shown.
        fadeInAnimator = ObjectAnimator.ofFloat(bottomTitle, "alpha", 0f, 1f);
        fadeInAnimator.setDuration(500);
        fadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                noStopView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        fadeOutAnimator = ObjectAnimator.ofFloat(bottomTitle, "alpha", 1f, 0f);
        fadeOutAnimator.setDuration(500);
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                noStopView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Restores the stored type when the activity is created. It only sets views selected and
        // never clears them; a type matching no case selects nothing.
        highlightSelectedType();
        tripRecorder = new ConnectionConfirmPresenter(this, AppContainer.getInstance().getFnolManager());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Crash confirmations go back to whichever screen resumes next.
        AppContainer.getInstance().getFnolManager().attachUiController(null);
        if (pauseReceiver != null) {
            BroadcastSender.getInstance(this).unregisterReceiver(pauseReceiver);
            pauseReceiver = null;
        }
        // Clears any restart queued by onAnimationEnd first; otherwise a pulse queued during the
        // 500 ms gap, when nothing is running to cancel, would start again after pause.
        pulseHandler.removeCallbacksAndMessages(null);
        // On a running set, cancel calls onAnimationCancel before onAnimationEnd, so stopped is
        // already true and no new restart is queued.
        circleAnimator.cancel();
        ValraZoSDK.unregisterTripStateListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // finish is not a return. The rest of onResume still runs and registers the listeners,
        // which onPause removes as the activity goes away.
        if (!TripRecordingManager.getInstance().isRecordingTrip()) {
            finish();
        }

        AppContainer.getInstance().getFnolManager().attachUiController(tripRecorder);
        // Builds a fresh animator set on every resume.
        startCircleAnimation();
        AppContainer.getInstance().getFnolManager().refresh();
        ValraZoSDK.registerTripStateListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops a pending title fade-out so it cannot fire while the activity is stopped.
        delayHandler.removeCallbacksAndMessages(null);
        unregisterStopReceiver();
    }

    @Override
    public void onBackPressed() {
    }

    public final void highlightSelectedType() {
        // Reads the same store that saveTripType writes, so a tapped type survives the activity
        // being recreated.
        TripType type = TripRecordingManager.getInstance().getTripType();
        switch (type) {
            case DRIVER:
                driverButton.setSelected(true);
                driverButtonText.setSelected(true);
                break;

            case PASSENGER:
                passengerButton.setSelected(true);
                passengerButtonText.setSelected(true);
                break;
            case OTHER_VEHICLE:
                otherButton.setSelected(true);
                otherButtonText.setSelected(true);
                otherButtonText2.setSelected(true);
                break;
        }

    }

    /**
     * One pulse: circle1 fades to 0.6 after a 1000 ms delay, then circle2 to 0.8 and circle3 to
     * 1.0, each after a further 600 ms delay. Every fade lasts 600 ms, giving 1600 + 1200 + 1200 =
     * 4000 ms per pulse, followed by a 500 ms gap.
     */
    public final void startCircleAnimation() {
        circle1 = findViewById(R.id.circle_1);
        circle2 = findViewById(R.id.circle_2);
        circle3 = findViewById(R.id.circle_3);

        ObjectAnimator anim1 = ObjectAnimator.ofFloat(circle1, "alpha", 0f, .6f);
        anim1.setDuration(600);

        ObjectAnimator anim2 = ObjectAnimator.ofFloat(circle2, "alpha", 0f, .8f);
        anim2.setDuration(600);

        ObjectAnimator anim3 = ObjectAnimator.ofFloat(circle3, "alpha", 0f, 1.0f);
        anim3.setDuration(600);

        AnimatorSet set1 = new AnimatorSet();
        set1.setStartDelay(1000);
        set1.play(anim1);
        AnimatorSet set2 = new AnimatorSet();
        set2.setStartDelay(600);
        set2.play(anim2);
        AnimatorSet set3 = new AnimatorSet();
        set3.setStartDelay(600);
        set3.play(anim3);

        circleAnimator = new AnimatorSet();
        circleAnimator.playSequentially(set1, set2, set3);

        circleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Resets all three circles to transparent at the start of every pulse, since the
                // previous pulse left them at their end alpha.
                super.onAnimationStart(animation);
                circle1.setAlpha(0);
                circle2.setAlpha(0);
                circle3.setAlpha(0);
                stopped = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Repeat the pulse until the animation is cancelled
                if (!stopped) {
                    // The restart goes through pulseHandler so that onPause can remove it.
                    pulseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            circleAnimator.start();
                        }
                    }, 500);

                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                stopped = true;
            }
        });

        circleAnimator.start();
    }

    public final void saveTripType(TripType type){
        TripRecordingManager.getInstance().setTripType(type);
    }

    @Override
    public void onTripStarted() {

    }

    @Override
    public void onTripStopped(TripData tripData, TripEndReason tripEndReason) {
        // Closes the screen whatever the end reason.
        finish();
    }

    @Override
    public void onTripInvalidated() {
        finish();
    }
}
