/*
 * Resolves the ten views of the renewal preview card once and exposes them as fields. The view
 * model is only stored and read back, with no listeners or observers. Callers therefore fill the
 * texts and switch between the no-discount and has-discount layouts themselves. The constructor
 * leaves the root's tag unchanged, and setVariable is not overridden here.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_renewal_preview: the renewal preview card with the discount (or the
 * no-discount view), dates, explainer and the location prompt.
 */
public class FragmentRenewalPreviewBinding extends StaticBinding {

    /**
     * Each view field is assigned exactly once in the constructor from findViewById on the root.
     */
    @NonNull public final DrivewayCardView renewalPreviewCard;
    @NonNull public final TextView renewalDateLabel;
    @NonNull public final TextView renewalDateText;
    @NonNull public final View noDiscountLayout;
    @NonNull public final View hasDiscountLayout;
    @NonNull public final View confettiBg;
    @NonNull public final TextView percentageText;
    @NonNull public final TextView lastUpdateDateText;
    @NonNull public final TextView explainerText;
    @NonNull public final TextView loginPromptText;

    /**
     * Null until setViewModel is called; only the getter reads it.
     */
    @Nullable private DiscountPreviewViewModel viewModel;

    public FragmentRenewalPreviewBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        renewalPreviewCard = root.findViewById(R.id.renewal_preview_card);
        renewalDateLabel = root.findViewById(R.id.renewal_preview_date_label);
        renewalDateText = root.findViewById(R.id.renewal_preview_date_text);
        noDiscountLayout = root.findViewById(R.id.renewal_preview_no_discount);
        hasDiscountLayout = root.findViewById(R.id.renewal_preview_has_discount);
        confettiBg = root.findViewById(R.id.renewal_preview_confetti);
        percentageText = root.findViewById(R.id.renewal_preview_percentage);
        lastUpdateDateText = root.findViewById(R.id.renewal_preview_last_update);
        explainerText = root.findViewById(R.id.renewal_preview_explainer);
        loginPromptText = root.findViewById(R.id.renewal_preview_location_prompt);
    }

    @Nullable
    public DiscountPreviewViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Stores the reference only; it refreshes no view, so callers update the fields after a
     * change.
     */
    public void setViewModel(@Nullable DiscountPreviewViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
