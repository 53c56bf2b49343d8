/*
 * Binding for content_history that looks up the trip list and the bottom sheet container and wraps
 * the driving-mode list in its own binding.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

/**
 * Binding for content_history: the trip list and, below it, the trip type bottom sheet.
 */
public class ContentHistoryBinding extends StaticBinding {

    public final RecyclerView tripsList;
    public final LinearLayout tripsBehaviorView;
    public final DrivingModeListviewBinding drivingModesList;

    private TripHistoryViewModel mViewModel;

    public ContentHistoryBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tripsList = root.findViewById(R.id.trips_list);
        tripsBehaviorView = root.findViewById(R.id.trips_behavior_view);
        // The nested binding is built on the driving_modes_list view found in this root.
        drivingModesList = new DrivingModeListviewBinding(root.findViewById(R.id.driving_modes_list));
        root.setTag(null);
    }

    public TripHistoryViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(TripHistoryViewModel viewModel) {
        // Only stores the view model; nothing here updates the views.
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Whatever the variableId, null or a TripHistoryViewModel is stored and accepted, with
        // null clearing it; any other object returns false.
        if (variable == null || variable instanceof TripHistoryViewModel) {
            setViewModel((TripHistoryViewModel) variable);
            return true;
        }
        return false;
    }
}
