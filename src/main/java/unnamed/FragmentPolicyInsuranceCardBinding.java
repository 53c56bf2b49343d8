package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;
import com.earnix.android.drive_it.R;

/** Binding for fragment_policy_insurance_card: insured driver, policy number and vehicles. */
public class FragmentPolicyInsuranceCardBinding extends ViewDataBinding {

    public final TextView insuredName;
    public final TextView policyNumber;
    public final TextView vehicles;

    private InsuranceCardViewModel mViewModel;

    public FragmentPolicyInsuranceCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        insuredName = root.findViewById(R.id.insurance_card_insured_name);
        policyNumber = root.findViewById(R.id.insurance_card_policy_number);
        vehicles = root.findViewById(R.id.insurance_card_vehicles);
        root.setTag(null);
        setRootTag(root);
    }

    public InsuranceCardViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(InsuranceCardViewModel viewModel) {
        mViewModel = viewModel;
        LifecycleOwner owner = getLifecycleOwner();
        if (viewModel != null && owner != null) {
            viewModel.getInsuredNameData().observe(owner, value -> insuredName.setText(value));
            viewModel.getPolicyNumberData().observe(owner, value -> policyNumber.setText(value));
            viewModel.getVehiclesData().observe(owner, value -> vehicles.setText(value));
        }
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
        if (variable == null || variable instanceof InsuranceCardViewModel) {
            setViewModel((InsuranceCardViewModel) variable);
            return true;
        }
        return false;
    }
}
