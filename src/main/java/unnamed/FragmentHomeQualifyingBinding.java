/*
 * Resolves the card header, title and trip grid by id in the constructor; it stores no view model,
 * so the fragment fills the grid itself.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_home_qualifying: the card header, its title and the grid of trip punches.
 */
public class FragmentHomeQualifyingBinding extends StaticBinding {

    @NonNull public final DrivewayCardView header;
    @NonNull public final TextView titleText;
    /**
     * A GridLayout, so punch views added by the caller are placed in its rows and columns.
     */
    @NonNull public final GridLayout tripsGrid;

    public FragmentHomeQualifyingBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        header = root.findViewById(R.id.qualifying_header);
        titleText = root.findViewById(R.id.qualifying_title);
        tripsGrid = root.findViewById(R.id.qualifying_trips_grid);
    }
}
