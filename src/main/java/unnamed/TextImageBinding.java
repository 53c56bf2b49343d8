/*
 * Data-binding base class that exposes a title TextView and an icon ImageView. Subclasses pass
 * both views in, together with the root view and the other arguments that go up to
 * ViewDataBinding.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class TextImageBinding extends ViewDataBinding {
    public final TextView titleView;

    public final ImageView iconView;

    public TextImageBinding(Object o, View view, int i2, TextView titleView, ImageView iconView) {
        super(o, view, i2);
        this.titleView = titleView;
        this.iconView = iconView;
    }
}
