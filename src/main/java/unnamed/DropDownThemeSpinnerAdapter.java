/*
 * SpinnerAdapter that also lets callers set and read the Theme used for its drop-down views.
 */
package unnamed;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

public interface DropDownThemeSpinnerAdapter extends SpinnerAdapter {

    void setDropDownViewTheme(Resources.Theme theme);


    Resources.Theme getDropDownViewTheme();
}
