/*
 * Resolves the score card's views by id in the constructor, wrapping the header include in its own
 * HomeScoreHeaderBinding, and exposes them as final fields. The TripsScoreViewModel is only stored
 * and returned through the accessors; no code here reads it, so the fragment fills the ring, pager
 * and texts. Because each lookup runs once against root, the root passed in must be the inflated
 * fragment_home_score layout.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.view.VirtualViewPager;
import com.pririvia.bestdriver.ui.view.home.ChartView;
import com.pririvia.bestdriver.ui.view.home.PagerView;

/**
 * Binding of fragment_home_score (root: a VirtualScrollView): header, score ring, virtual pager
 * with its indicator, the summary texts and the bottom bar.
 */
public class FragmentHomeScoreBinding extends StaticBinding {

    @NonNull public final HomeScoreHeaderBinding cardHeader;
    @NonNull public final ChartView scoreRing;
    @NonNull public final VirtualViewPager viewPager;
    @NonNull public final PagerView pageIndicator;
    @NonNull public final TextView headingText;
    @NonNull public final TextView summaryText;
    @NonNull public final LinearLayout bottomBar;

    @Nullable private TripsScoreViewModel viewModel;

    public FragmentHomeScoreBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // The header is a nested layout bound through HomeScoreHeaderBinding.bind, so its inner
        // views come from that binding rather than from root.
        cardHeader = HomeScoreHeaderBinding.bind(root.findViewById(R.id.score_card_header));
        scoreRing = root.findViewById(R.id.score_ring);
        viewPager = root.findViewById(R.id.score_view_pager);
        pageIndicator = root.findViewById(R.id.score_page_indicator);
        headingText = root.findViewById(R.id.score_heading_text);
        summaryText = root.findViewById(R.id.score_summary_text);
        bottomBar = root.findViewById(R.id.score_bottom_bar);
    }

    @Nullable
    public TripsScoreViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable TripsScoreViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
