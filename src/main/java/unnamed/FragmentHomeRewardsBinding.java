/*
 * Resolves the rewards pager, its page indicator and the content text view by id in the
 * constructor. The RewardsViewModel is only stored and returned; nothing here binds it, so the
 * fragment drives the pager and indicator itself.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.earnix.android.drive_it.R;
import com.pririvia.bestdriver.ui.view.home.PagerView;

/**
 * Binding of fragment_home_rewards: the rewards pager, its page indicator and the text view whose
 * look the pages copy.
 */
public class FragmentHomeRewardsBinding extends StaticBinding {

    @NonNull public final ViewPager rewardsPager;
    @NonNull public final PagerView pageIndicator;
    @NonNull public final TextView rewardsContent;

    /**
     * Null until setViewModel; getViewModel hands back the last value set, null included.
     */
    @Nullable private RewardsViewModel viewModel;

    public FragmentHomeRewardsBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // An androidx ViewPager, so the fragment must supply the adapter that builds each reward
        // page.
        rewardsPager = root.findViewById(R.id.rewards_pager);
        pageIndicator = root.findViewById(R.id.rewards_page_indicator);
        rewardsContent = root.findViewById(R.id.rewards_content);
    }

    @Nullable
    public RewardsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable RewardsViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
