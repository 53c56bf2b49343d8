/*
 * Wraps the license plate edit layout. The constructor looks up the plate input, its error text
 * and the save button, and setViewModel hands them with the current lifecycle owner to
 * VehicleInputBinder. setVariable ignores the variable id and accepts null or a
 * GloveboxLicenseViewModel.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for activity_license_plate_edit: the plate input, its error and the save button. */
public class ActivityLicensePlateEditBinding extends StaticBinding {

    public final EditText licensePlateInput;
    public final TextView licensePlateError;
    public final Button saveButton;

    private GloveboxLicenseViewModel mViewModel;

    public ActivityLicensePlateEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        licensePlateInput = root.findViewById(R.id.license_plate_input);
        licensePlateError = root.findViewById(R.id.license_plate_error);
        saveButton = root.findViewById(R.id.save_button);
        root.setTag(null);
    }

    public GloveboxLicenseViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(GloveboxLicenseViewModel viewModel) {
        mViewModel = viewModel;
        // A null view model is stored without calling VehicleInputBinder. The lifecycle owner
        // passed is the one set at the time of this call.
        if (viewModel != null) {
            VehicleInputBinder.bind(viewModel, getLifecycleOwner(), licensePlateInput, licensePlateError, saveButton);
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for any other type, leaving the stored view model unchanged.
        if (variable == null || variable instanceof GloveboxLicenseViewModel) {
            setViewModel((GloveboxLicenseViewModel) variable);
            return true;
        }
        return false;
    }
}
