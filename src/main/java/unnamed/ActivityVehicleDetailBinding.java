/*
 * Data binding for the vehicle detail screen. It passes the pager and the tab layout of the
 * inflated root to the parent binding and tags the root. With no variables, binding does nothing
 * and every variable is refused.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for activity_vehicle_detail: the glovebox tabs over their pager. */
public class ActivityVehicleDetailBinding extends HomeTabsBinding {

    public ActivityVehicleDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.view_pager), root.findViewById(R.id.tab_layout));
        root.setTag(null);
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells callers that this layout has no variable of that id.
        return false;
    }
}
