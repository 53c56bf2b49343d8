/*
 * Exposes the participants card and the avatars grid for callers to fill. The
 * DriverDiscountViewModel is held only for the getter, and no view is bound to it here.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.gridlayout.widget.GridLayout;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_renewal_qualifying: the participants card (with its info icon) and the
 * grid of driver avatars.
 */
public class FragmentRenewalQualifyingBinding extends StaticBinding {

    @NonNull public final DrivewayCardView participantsCard;
    @NonNull public final GridLayout avatarsGrid;

    /**
     * Null until setViewModel runs; no view reads it.
     */
    @Nullable private DriverDiscountViewModel viewModel;

    public FragmentRenewalQualifyingBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        participantsCard = root.findViewById(R.id.renewal_participants_card);
        avatarsGrid = root.findViewById(R.id.renewal_avatars_grid);
    }

    @Nullable
    public DriverDiscountViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Only stores the model; adding avatars to avatarsGrid is left to the caller.
     */
    public void setViewModel(@Nullable DriverDiscountViewModel viewModel) {
        this.viewModel = viewModel;
    }
}
