/*
 * Finds the distraction card's five views by id in the constructor and exposes them as final
 * fields for the fragment to fill. The DriverDistractionViewModel is only stored by setViewModel
 * and returned by getViewModel; nothing here observes it or writes to the views, so whoever sets
 * it must also push its data into the fields. The views are resolved once, so the root passed in
 * must already be the inflated fragment_home_distraction layout.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;
import ai.driveway.insurance.views.PercentageBarView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_home_distraction: the card header (info icon), the national average bar,
 * the last-update line and the container of the driver rows.
 */
public class FragmentHomeDistractionBinding extends StaticBinding {

    @NonNull public final DrivewayCardView homeDistractionHeader;
    @NonNull public final PercentageBarView homeDistractionNationalAverageBar;
    @NonNull public final View homeDistractionLastUpdateContainer;
    @NonNull public final TextView homeDistractionLastUpdateLabel;
    @NonNull public final LinearLayout homeDistractionDriversContainer;

    /**
     * Null until setViewModel is called; getViewModel returns whatever was last set.
     */
    @Nullable private DriverDistractionViewModel viewModel;

    public FragmentHomeDistractionBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        homeDistractionHeader = root.findViewById(R.id.home_distraction_header);
        homeDistractionNationalAverageBar = root.findViewById(R.id.home_distraction_national_average_bar);
        homeDistractionLastUpdateContainer = root.findViewById(R.id.home_distraction_last_update_container);
        homeDistractionLastUpdateLabel = root.findViewById(R.id.home_distraction_last_update_label);
        homeDistractionDriversContainer = root.findViewById(R.id.home_distraction_drivers_container);
    }

    @Nullable
    public DriverDistractionViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable DriverDistractionViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
