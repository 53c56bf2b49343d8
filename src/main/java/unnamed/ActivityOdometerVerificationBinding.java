/*
 * Binds activity_odometer_verification. The constructor finds the reading input, its error text
 * and the action button and gives them to OdometerBinding. setViewModel stores the model in the
 * inherited mViewModel and wires the three views with the current lifecycle owner through
 * VehicleInputBinder. setVariable accepts null or an OdometerViewModel for any id, and the other
 * binding hooks do nothing.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for activity_odometer_verification: the reading input, its error and the send button. */
public class ActivityOdometerVerificationBinding extends OdometerBinding {

    public ActivityOdometerVerificationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.odometer_input), root.findViewById(R.id.odometer_error),
                root.findViewById(R.id.action_button));
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void setViewModel(OdometerViewModel viewModel) {
        mViewModel = viewModel;
        // A null model is stored without calling VehicleInputBinder. A lifecycle owner set after
        // this call is not passed to the binder by this method.
        if (viewModel != null) {
            VehicleInputBinder.bind(viewModel, getLifecycleOwner(), odometerInput, odometerError, actionButton);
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
        // Any other type returns false and leaves mViewModel unchanged.
        if (variable == null || variable instanceof OdometerViewModel) {
            setViewModel((OdometerViewModel) variable);
            return true;
        }
        return false;
    }
}
