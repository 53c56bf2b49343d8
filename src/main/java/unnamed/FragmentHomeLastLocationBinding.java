package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_home_last_location: the card (its subtitle shows when the last trip ended)
 * around the map. A tap on the card asks the view model to open the last location.
 */
public class FragmentHomeLastLocationBinding extends StaticBinding {

    @NonNull public final DrivewayCardView toolbar;

    @Nullable private LastTripViewModel viewModel;

    public FragmentHomeLastLocationBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        toolbar = root.findViewById(R.id.last_location_card);
        toolbar.setOnClickListener(v -> {
            LastTripViewModel vm = viewModel;
            if (vm != null) {
                vm.openLastLocation();
            }
        });
    }

    @Nullable
    public LastTripViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable LastTripViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
