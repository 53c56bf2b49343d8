package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * The binding the mapper creates for fragment_vehicle_maintenance (layout tag
 * "layout/fragment_vehicle_maintenance_0"). All views and behaviour are those of
 * FragmentVehicleMaintenanceBinding, which callers use as the type.
 */
public class FragmentVehicleMaintenanceBinding2 extends FragmentVehicleMaintenanceBinding {

    public FragmentVehicleMaintenanceBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}
