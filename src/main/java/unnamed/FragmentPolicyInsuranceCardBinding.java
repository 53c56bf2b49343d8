/*
 * Shows the insured name, policy number and vehicles text of an InsuranceCardViewModel. When
 * setViewModel is called with a lifecycle owner present, it observes the model's three values and
 * writes each update into its TextView. Without an owner at that moment, nothing is observed.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import com.earnix.android.drive_it.R;

/** Binding for fragment_policy_insurance_card: insured driver, policy number and vehicles. */
public class FragmentPolicyInsuranceCardBinding extends StaticBinding {

    public final TextView insuredName;
    public final TextView policyNumber;
    public final TextView vehicles;

    private InsuranceCardViewModel mViewModel;

    public FragmentPolicyInsuranceCardBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        insuredName = root.findViewById(R.id.insurance_card_insured_name);
        policyNumber = root.findViewById(R.id.insurance_card_policy_number);
        vehicles = root.findViewById(R.id.insurance_card_vehicles);
        root.setTag(null);
    }

    public InsuranceCardViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(InsuranceCardViewModel viewModel) {
        mViewModel = viewModel;
        // The owner is read at call time, so it has to be set on the binding before the model for
        // updates to reach the views.
        LifecycleOwner owner = getLifecycleOwner();
        if (viewModel != null && owner != null) {
            viewModel.getInsuredNameData().observe(owner, value -> insuredName.setText(value));
            viewModel.getPolicyNumberData().observe(owner, value -> policyNumber.setText(value));
            // Each update replaces that text directly.
            viewModel.getVehiclesData().observe(owner, value -> vehicles.setText(value));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variableId with null or an InsuranceCardViewModel sets the model; other types return
        // false.
        if (variable == null || variable instanceof InsuranceCardViewModel) {
            setViewModel((InsuranceCardViewModel) variable);
            return true;
        }
        return false;
    }
}
