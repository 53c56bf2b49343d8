/*
 * Holds the views of one service card and the id of the service it shows. The id is the only
 * binding variable and is accepted as any String through setVariable. No listeners are attached
 * here, so callers handle the done checkbox and fill the task list.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import androidx.databinding.DataBindingComponent;

import ai.driveway.insurance.views.BulletedListView;
import ai.driveway.insurance.views.DrivewayCardView;

import com.earnix.android.drive_it.R;

/** Binding for fragment_vehicle_maintenance: one service card, its tasks and its done box. */
public class FragmentVehicleMaintenanceBinding extends StaticBinding {

    public final DrivewayCardView card;
    public final BulletedListView maintenanceItemsList;
    public final CheckBox serviceMarkAsDone;
    public final View maintenanceDetailsWrapper;

    /** The id of the service this card shows. */
    private String mServiceId;

    public FragmentVehicleMaintenanceBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        card = root.findViewById(R.id.maintenance_card);
        maintenanceItemsList = root.findViewById(R.id.maintenance_items_list);
        serviceMarkAsDone = root.findViewById(R.id.service_mark_as_done);
        maintenanceDetailsWrapper = root.findViewById(R.id.maintenance_details_wrapper);
        // Clears the layout tag that the data binding layout leaves on the root view.
        root.setTag(null);
    }

    public String getServiceId() {
        return mServiceId;
    }

    /**
     * Stores the id only; no view changes.
     */
    public void setServiceId(String serviceId) {
        mServiceId = serviceId;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variableId is not checked: any String or null becomes the service id, and other
        // types return false.
        if (variable == null || variable instanceof String) {
            setServiceId((String) variable);
            return true;
        }
        return false;
    }
}
