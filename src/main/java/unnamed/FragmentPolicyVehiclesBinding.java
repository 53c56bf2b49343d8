/*
 * Holds the vehicle rows container and the loading overlay for callers to fill and toggle. The
 * view model is only stored and drives no view here.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import com.earnix.android.drive_it.R;

/** Binding for fragment_policy_vehicles: the insured vehicles rows and a loading overlay. */
public class FragmentPolicyVehiclesBinding extends StaticBinding {

    public final LinearLayout policyInsuredVehicles;
    public final FrameLayout loadingOverlay;

    /**
     * Stored and returned by the getter; no observer or listener reads it in this class.
     */
    private VehicleListViewModel mViewModel;

    public FragmentPolicyVehiclesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        policyInsuredVehicles = root.findViewById(R.id.policy_insured_vehicles);
        loadingOverlay = root.findViewById(R.id.loading_overlay);
        // Clears the layout tag that the data binding layout leaves on the root view.
        root.setTag(null);
    }

    public VehicleListViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(VehicleListViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts null or a VehicleListViewModel under any variableId; other types return false.
        if (variable == null || variable instanceof VehicleListViewModel) {
            setViewModel((VehicleListViewModel) variable);
            return true;
        }
        return false;
    }
}
