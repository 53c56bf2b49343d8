/*
 * Holds the maintenances screen's list view, its empty-state text and the view model bound to the
 * screen. The constructor passes the root view and the local field count to ViewDataBinding and
 * keeps the two views as final fields, while the view model can be swapped through setViewModel.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/** Views of fragment_vehicle_maintenances that the code reads; FragmentVehicleMaintenancesBinding builds it. */
public abstract class VehicleMaintenancesBinding extends ViewDataBinding {

    public final RecyclerView recyclerViewVehicleMaintenances;
    public final TextView vehicleMaintenancesNoMaintenances;

    protected VehicleMaintenancesViewModel mViewModel;

    public VehicleMaintenancesViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * Only stores the field; it does not request a rebind by itself.
     */
    public void setViewModel(VehicleMaintenancesViewModel viewModel) {
        mViewModel = viewModel;
    }

    protected VehicleMaintenancesBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView recyclerViewVehicleMaintenances, TextView vehicleMaintenancesNoMaintenances) {
        super(bindingComponent, root, localFieldCount);
        this.recyclerViewVehicleMaintenances = recyclerViewVehicleMaintenances;
        this.vehicleMaintenancesNoMaintenances = vehicleMaintenancesNoMaintenances;
    }
}
