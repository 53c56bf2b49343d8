/*
 * Hands the service RecyclerView and the no-maintenances text to VehicleMaintenancesBinding and
 * accepts a VehicleMaintenancesViewModel as its only variable. executeBindings is empty and
 * hasPendingBindings returns false. The views are therefore filled by other code, not by this
 * binding's rebind.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.earnix.android.drive_it.R;

/** Binding for fragment_vehicle_maintenances: the service list or its empty text. */
public class FragmentVehicleMaintenancesBinding extends VehicleMaintenancesBinding {

    public FragmentVehicleMaintenancesBinding(DataBindingComponent bindingComponent, View root) {
        // The localFieldCount of 0 leaves nothing to observe, so onFieldChange always returns
        // false.
        super(bindingComponent, root, 0, root.findViewById(R.id.recycler_view_vehicle_maintenances), root.findViewById(R.id.vehicle_maintenances_no_maintenances));
        root.setTag(null);
        // Associates this binding with its root view so that the data binding library can find it
        // from the view.
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Schedules a rebind that runs the empty executeBindings.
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
        // Null or a VehicleMaintenancesViewModel under any variableId is passed to the inherited
        // setViewModel; other types return false.
        if (variable == null || variable instanceof VehicleMaintenancesViewModel) {
            setViewModel((VehicleMaintenancesViewModel) variable);
            return true;
        }
        return false;
    }
}
