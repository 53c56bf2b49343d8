/*
 * Finds the home screen's card containers once, in the constructor, by searching the inflated root
 * view for each id, and keeps them in public final fields. Other code can then place each card's
 * content into its own container without further lookups. The binding component and root go to the
 * superclass before any lookup runs.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of base_fragment_home: one container per home card.
 */
public class BaseFragmentHomeBinding extends StaticBinding {

    @NonNull public final FrameLayout leadersBoardContainer;
    @NonNull public final FrameLayout discountContainer;
    @NonNull public final FrameLayout scoreContainer;
    @NonNull public final FrameLayout discountWithScoresContainer;
    @NonNull public final FrameLayout qualifyingContainer;
    @NonNull public final FrameLayout rewardsContainer;
    @NonNull public final FrameLayout moreTripsNeededContainer;
    @NonNull public final FrameLayout lastLocationContainer;
    @NonNull public final FrameLayout alertsContainer;

    public BaseFragmentHomeBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // findViewById searches the whole tree under root, so a container may sit at any depth of
        // the layout. It returns null when no view under root carries that id, whatever the
        // NonNull marks say.
        leadersBoardContainer = root.findViewById(R.id.leaders_board_container);
        discountContainer = root.findViewById(R.id.discount_container);
        scoreContainer = root.findViewById(R.id.score_container);
        discountWithScoresContainer = root.findViewById(R.id.discount_with_scores_container);
        qualifyingContainer = root.findViewById(R.id.qualifying_container);
        rewardsContainer = root.findViewById(R.id.rewards_container);
        moreTripsNeededContainer = root.findViewById(R.id.more_trips_needed_container);
        lastLocationContainer = root.findViewById(R.id.last_location_container);
        alertsContainer = root.findViewById(R.id.alerts_container);
    }
}
