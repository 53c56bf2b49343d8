/*
 * Passes a finger lift to the base searchable spinner only when a shared lock is clear, and sets
 * the lock as it does so. A lift that finds the lock set clears it instead. That lift, and every
 * other event, is consumed without reaching the base class. Each consumed event also schedules the
 * lock to clear after 500 ms.
 */
package ai.driveway.insurance.ui.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.BaseSearchableSpinner;

@SuppressLint("ParcelCreator")
public class CustomSearchableSpinner extends BaseSearchableSpinner implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
    }

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static, so one lock is shared by every instance of this spinner in the process.
     */
    public static boolean touchLocked = false;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (touchLocked) {
                touchLocked = false;
            } else {
                touchLocked = true;
                return super.onTouch(view, event);
            }
        }

        //Do something to introduce a delay of, let's say, half a second
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                touchLocked = false;
            }
        }, 500);
        return true;

    }
}
