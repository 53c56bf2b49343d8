/*
 * Exposes the score header container and the history container for callers to fill.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for fragment_trips: the score header container above the history container. */
public class FragmentTripsBinding extends StaticBinding {

    public final FrameLayout tripsScoreContainer;
    public final FrameLayout tripsHistoryContainer;

    public FragmentTripsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        tripsScoreContainer = root.findViewById(R.id.trips_score_container);
        tripsHistoryContainer = root.findViewById(R.id.trips_history_container);
        // Clears the layout tag that the data binding layout leaves on the root view.
        root.setTag(null);
    }
}
