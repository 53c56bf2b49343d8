package androidx.databinding.adapters;

import android.view.View;

/**
 * Stand-in for the data binding adapters library (not served): android:onClick with
 * android:clickable.
 */
public class ViewBindingAdapter {

    public static void setOnClick(View view, View.OnClickListener clickListener, boolean clickable) {
        view.setOnClickListener(clickListener);
        view.setClickable(clickable);
    }
}
