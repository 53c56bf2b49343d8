/*
 * Binds the vehicles screen. The constructor finds the empty-state container, icon and text and
 * the vehicle list by id, then passes them up to BaseListBinding. The list model is only stored:
 * executeBindings is empty, hasPendingBindings is always false and onFieldChange observes nothing.
 * So the rebind that invalidateAll requests updates no view from this class.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for fragment_vehicles: the vehicle list and its empty state. */
public class FragmentVehiclesBinding extends BaseListBinding {

    public FragmentVehiclesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.vehicles_empty_container),
                root.findViewById(R.id.vehicles_empty_icon), root.findViewById(R.id.vehicles_recycler_view),
                root.findViewById(R.id.vehicles_empty_text));
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void setViewModel(ListViewModel viewModel) {
        this.viewModel = viewModel;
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
        // Any variable id is accepted, and null clears the model and still returns true.
        if (variable == null || variable instanceof ListViewModel) {
            setViewModel((ListViewModel) variable);
            return true;
        }
        return false;
    }
}
