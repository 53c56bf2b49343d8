/*
 * Builds a nested BaseFragmentHomeBinding over the included content view and stores a
 * DiscountViewModel; nothing here reads the model to update views.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_home: the included card containers (content) and the home view model.
 */
public class FragmentHomeBinding extends StaticBinding {

    @NonNull public final BaseFragmentHomeBinding content;

    @Nullable
    private DiscountViewModel viewModel;

    public FragmentHomeBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        // The nested binding is rooted at the content view, so its own lookups search only inside
        // that include.
        content = new BaseFragmentHomeBinding(bindingComponent, root.findViewById(R.id.content));
    }

    public void setViewModel(@Nullable DiscountViewModel viewModel) {
        this.viewModel = viewModel;
    }

    @Nullable
    public DiscountViewModel getViewModel() {
        return viewModel;
    }
}
