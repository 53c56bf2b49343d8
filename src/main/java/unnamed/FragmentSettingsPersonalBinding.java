/*
 * Passes seven views of the personal info card up to BasePermissionBinding and stores a
 * DriverViewModel without observing it. executeBindings is empty and hasPendingBindings always
 * returns false, so a rebind request changes no view.
 */
package unnamed;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for fragment_settings_personal: the personal info card. */
public class FragmentSettingsPersonalBinding extends BasePermissionBinding {

    public FragmentSettingsPersonalBinding(DataBindingComponent bindingComponent, View root) {
        // The localFieldCount of 0 means no observable fields are tracked, which is why
        // onFieldChange can always return false.
        super(bindingComponent, root, 0, root.findViewById(R.id.card_view_hint), root.findViewById(R.id.hint_title),
                root.findViewById(R.id.divider), root.findViewById(R.id.container_layout),
                root.findViewById(R.id.description_text), root.findViewById(R.id.explanation_text),
                root.findViewById(R.id.popup_text));
        root.setTag(null);
        // Associates this binding with its root view so that the data binding library can find the
        // binding from the view.
        setRootTag(root);
    }

    @Override
    public void setViewModel(DriverViewModel viewModel) {
        // Writes the inherited field directly; no rebind is requested, because executeBindings has
        // nothing to apply.
        this.viewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Only schedules a rebind, and the rebind runs the empty executeBindings.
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
        // Null or a DriverViewModel under any variableId is accepted; other types return false.
        if (variable == null || variable instanceof DriverViewModel) {
            setViewModel((DriverViewModel) variable);
            return true;
        }
        return false;
    }
}
