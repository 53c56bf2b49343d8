/*
 * Data binding for the onboarding layout. It hands the inflated root and its container frame to
 * the parent binding, then tags the root so the binding can be found from the view. It declares no
 * variables, so binding does nothing and every variable is refused.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of activity_on_boarding: the frame the onboarding steps are shown in.
 */
public class ActivityOnBoardingBinding extends ContainerBinding {

    public ActivityOnBoardingBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the count of observed local fields. None are watched, which matches
        // onFieldChange always returning false.
        super(bindingComponent, root, 0, (FrameLayout) root.findViewById(R.id.container));
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
