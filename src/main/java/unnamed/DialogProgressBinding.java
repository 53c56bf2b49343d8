/*
 * Binding for the progress dialog layout with no variables. It hands the two progress images found
 * in the root to ContentBinding, and every binding hook does nothing or reports nothing pending or
 * changed.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.earnix.android.drive_it.R;

/** Binding for dialog_progress: a spinner over the primary image. */
public class DialogProgressBinding extends ContentBinding {

    public DialogProgressBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.progress_primary_image), root.findViewById(R.id.progress_secondary_image));
        // The root's tag is cleared first so that setRootTag can store this binding as the root
        // view's tag.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Only schedules a rebind; executeBindings has nothing to apply.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id because the layout declares no variables.
        return false;
    }
}
