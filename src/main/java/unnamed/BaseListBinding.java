/*
 * Abstract data-binding class for a list screen. It holds the container, icon, recycler view and
 * empty-state text taken from the inflated layout, plus the ListViewModel they show. Subclasses
 * implement setViewModel to store the model and trigger a rebind.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseListBinding extends ViewDataBinding {

    public final LinearLayout container;
    public final ImageView icon;
    public final RecyclerView recyclerView;
    public final TextView emptyText;

    public ListViewModel viewModel;

    public BaseListBinding(Object bindingComponent, View root, int viewId,
                           LinearLayout container,
                           ImageView icon,
                           RecyclerView recyclerView,
                           TextView emptyText) {
        super(bindingComponent, root, viewId);
        this.container = container;
        this.icon = icon;
        this.recyclerView = recyclerView;
        this.emptyText = emptyText;
    }

    public ListViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(ListViewModel viewModel);
}
