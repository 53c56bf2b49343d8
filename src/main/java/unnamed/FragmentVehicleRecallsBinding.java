/*
 * Holds the recalls screen's two views, the recall list and the no-recalls text, each found once
 * by id. Also holds the RecallsViewModel given through setViewModel or setVariable. The model is
 * only stored here, and nothing in this class puts it into the views.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.earnix.android.drive_it.R;

/** Binding for fragment_vehicle_recalls: the recall list or its empty text. */
public class FragmentVehicleRecallsBinding extends StaticBinding {

    public final RecyclerView recyclerViewVehicleRecalls;
    public final TextView vehicleRecallsNoRecalls;

    private RecallsViewModel mViewModel;

    public FragmentVehicleRecallsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        recyclerViewVehicleRecalls = root.findViewById(R.id.recycler_view_vehicle_recalls);
        vehicleRecallsNoRecalls = root.findViewById(R.id.vehicle_recalls_no_recalls);
        root.setTag(null);
    }

    public RecallsViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(RecallsViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variable id is accepted. Null clears the model and still returns true, while an
        // object of another type is refused with false.
        if (variable == null || variable instanceof RecallsViewModel) {
            setViewModel((RecallsViewModel) variable);
            return true;
        }
        return false;
    }
}
