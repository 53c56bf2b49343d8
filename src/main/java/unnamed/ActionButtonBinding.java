/*
 * Data-binding holder that keeps direct references to a layout's button, container and two text
 * views.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class ActionButtonBinding extends ViewDataBinding {
    public final Button actionButton;
    public final LinearLayout container;
    public final TextView primaryText;
    public final TextView secondaryText;

    /**
     * Parameter order differs from field order: the first TextView becomes primaryText, the button
     * comes next, then secondaryText and the layout.
     */
    public ActionButtonBinding(Object obj, View view, int i, TextView textView, Button button, TextView textView2, LinearLayout linearLayout) {
        super(obj, view, i);
        this.primaryText = textView;
        this.actionButton = button;
        this.secondaryText = textView2;
        this.container = linearLayout;
    }
}
