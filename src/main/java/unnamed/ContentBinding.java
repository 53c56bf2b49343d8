/*
 * Base binding for dialog_progress that holds its two image views for code to read.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import androidx.databinding.ViewDataBinding;

/** Views of dialog_progress that the code reads; DialogProgressBinding builds it. */
public abstract class ContentBinding extends ViewDataBinding {

    public final ImageView primaryImage;
    public final ImageView secondaryImage;

    /**
     * The bind arguments go to ViewDataBinding; the images are kept as given.
     */
    protected ContentBinding(Object bindingComponent, View root, int localFieldCount, ImageView primaryImage, ImageView secondaryImage) {
        super(bindingComponent, root, localFieldCount);
        this.primaryImage = primaryImage;
        this.secondaryImage = secondaryImage;
    }
}
