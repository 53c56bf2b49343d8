/*
 * Finds the co-driver list and three action views by id, then wires each action's click to the
 * matching view model method. The listeners read the viewModel field at click time, not when
 * wired, so a model set after construction still receives the clicks, and a click while no model
 * is set does nothing.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_invite_family: the co-driver list and the next, skip and call-support
 * actions, which go to the view model.
 */
public class FragmentInviteFamilyBinding extends StaticBinding {

    @NonNull public final RecyclerView driversRecycler;
    @NonNull public final View nextButton;
    @NonNull public final View skipButton;
    @NonNull public final View callSupport;

    @Nullable
    private InviteDriversViewModel viewModel;

    public FragmentInviteFamilyBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        driversRecycler = root.findViewById(R.id.drivers_recycler);
        nextButton = root.findViewById(R.id.button_invite_next);
        skipButton = root.findViewById(R.id.button_invite_skip);
        callSupport = root.findViewById(R.id.invite_call_support);
        // Each lambda rechecks viewModel on click, so replacing or clearing the model takes effect
        // from the next tap.
        nextButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.next();
        });
        skipButton.setOnClickListener(v -> {
            if (viewModel != null) viewModel.skip();
        });
        callSupport.setOnClickListener(v -> {
            if (viewModel != null) viewModel.callSupport();
        });
    }

    public void setViewModel(@Nullable InviteDriversViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public InviteDriversViewModel getViewModel() {
        return viewModel;
    }
}
