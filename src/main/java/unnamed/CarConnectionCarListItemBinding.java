/*
 * Looks up the three views of one car row once from the inflated root and keeps them as final
 * fields. bind then fills them with a name, optional details and the selected mark.
 */
package unnamed;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for car_connection_car_list_item: one candidate car (name, details, selected mark). */
public class CarConnectionCarListItemBinding extends StaticBinding {

    public final RadioButton carSelected;
    public final TextView carName;
    public final TextView carDetails;

    public CarConnectionCarListItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        carSelected = root.findViewById(R.id.car_selected);
        carName = root.findViewById(R.id.car_name);
        carDetails = root.findViewById(R.id.car_details);
        root.setTag(null);
    }

    /** Shows [name] and [details] and marks the row when [selected]. */
    public void bind(String name, String details, boolean selected) {
        carName.setText(name);
        carDetails.setText(details);
        // The details line takes no space when details are null or empty. For example, "" gives
        // GONE and "Sedan" gives VISIBLE.
        carDetails.setVisibility(details == null || details.isEmpty() ? View.GONE : View.VISIBLE);
        carSelected.setChecked(selected);
    }
}
