package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.earnix.android.drive_it.R;

/** Binding for fragment_policy_vehicles: the insured vehicles rows and a loading overlay. */
public class FragmentPolicyVehiclesBinding extends ViewDataBinding {

    public final LinearLayout policyInsuredVehicles;
    public final FrameLayout loadingOverlay;

    private VehicleListViewModel mViewModel;

    public FragmentPolicyVehiclesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        policyInsuredVehicles = root.findViewById(R.id.policy_insured_vehicles);
        loadingOverlay = root.findViewById(R.id.loading_overlay);
        root.setTag(null);
        setRootTag(root);
    }

    public VehicleListViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(VehicleListViewModel viewModel) {
        mViewModel = viewModel;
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
        if (variable == null || variable instanceof VehicleListViewModel) {
            setViewModel((VehicleListViewModel) variable);
            return true;
        }
        return false;
    }
}
