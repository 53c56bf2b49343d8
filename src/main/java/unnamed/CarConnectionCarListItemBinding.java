package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

/** Binding for car_connection_car_list_item: one candidate car (name, details, selected mark). */
public class CarConnectionCarListItemBinding extends ViewDataBinding {

    public final RadioButton carSelected;
    public final TextView carName;
    public final TextView carDetails;

    public CarConnectionCarListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        carSelected = root.findViewById(R.id.car_selected);
        carName = root.findViewById(R.id.car_name);
        carDetails = root.findViewById(R.id.car_details);
        root.setTag(null);
        setRootTag(root);
    }

    /** Shows [name] and [details] and marks the row when [selected]. */
    public void bind(String name, String details, boolean selected) {
        carName.setText(name);
        carDetails.setText(details);
        carDetails.setVisibility(details == null || details.isEmpty() ? View.GONE : View.VISIBLE);
        carSelected.setChecked(selected);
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
        return false;
    }
}
