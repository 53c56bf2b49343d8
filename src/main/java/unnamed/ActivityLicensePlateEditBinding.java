package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

/** Binding for activity_license_plate_edit: the plate input, its error and the save button. */
public class ActivityLicensePlateEditBinding extends ViewDataBinding {

    public final EditText licensePlateInput;
    public final TextView licensePlateError;
    public final Button saveButton;

    private GloveboxLicenseViewModel mViewModel;

    public ActivityLicensePlateEditBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        licensePlateInput = root.findViewById(R.id.license_plate_input);
        licensePlateError = root.findViewById(R.id.license_plate_error);
        saveButton = root.findViewById(R.id.save_button);
        root.setTag(null);
        setRootTag(root);
    }

    public GloveboxLicenseViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(GloveboxLicenseViewModel viewModel) {
        mViewModel = viewModel;
        if (viewModel != null) {
            VehicleInputBinder.bind(viewModel, getLifecycleOwner(), licensePlateInput, licensePlateError, saveButton);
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
        if (variable == null || variable instanceof GloveboxLicenseViewModel) {
            setViewModel((GloveboxLicenseViewModel) variable);
            return true;
        }
        return false;
    }
}
