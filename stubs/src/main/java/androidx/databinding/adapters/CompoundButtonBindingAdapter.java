package androidx.databinding.adapters;

import android.widget.CompoundButton;

/**
 * Stand-in for the data binding adapters library (not served): android:checked.
 */
public class CompoundButtonBindingAdapter {

    public static void setChecked(CompoundButton view, boolean checked) {
        // Setting the same state again would fire the change listener for nothing.
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }
}
