package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of activity_estimate_renewal_discount: the screen's view model and its "Learn more"
 * link; the preview and qualifying parts are fragments of the layout.
 */
public class ActivityEstimateRenewalDiscountBinding extends StaticBinding {

    @NonNull public final View learnMore;

    @Nullable
    private EstimateRenewalDiscountViewModel viewModel;

    public ActivityEstimateRenewalDiscountBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        learnMore = root.findViewById(R.id.estimated_discount_learn_more);
        learnMore.setOnClickListener(v -> {
            if (viewModel != null) viewModel.onLearnMoreClicked();
        });
    }

    public void setViewModel(@Nullable EstimateRenewalDiscountViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public EstimateRenewalDiscountViewModel getViewModel() {
        return viewModel;
    }
}
