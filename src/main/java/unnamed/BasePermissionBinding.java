/*
 * Abstract data-binding class for a permission hint screen. It holds the hint card, title,
 * divider, container layout and three text views taken from the inflated layout, plus the
 * DriverViewModel they show. The constructor only stores the views; subclasses implement
 * setViewModel to update viewModel and request a rebind.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class BasePermissionBinding extends ViewDataBinding {

    public final DrivewayCardView cardViewHint;
    public final View divider;
    public final TextView hintTitle;
    public final LinearLayout containerLayout;
    public final TextView descriptionText;
    public final TextView explanationText;
    public final TextView popupText;

    public DriverViewModel viewModel;

    /**
     * The parameter order puts hintTitle before divider, unlike the field order, so callers must
     * pass the views in this order.
     */
    public BasePermissionBinding(Object bindingComponent, View root, int viewId,
                                 DrivewayCardView cardViewHint,
                                 TextView hintTitle,
                                 View divider,
                                 LinearLayout containerLayout,
                                 TextView descriptionText,
                                 TextView explanationText,
                                 TextView popupText) {
        super(bindingComponent, root, viewId);
        this.cardViewHint = cardViewHint;
        this.hintTitle = hintTitle;
        this.divider = divider;
        this.containerLayout = containerLayout;
        this.descriptionText = descriptionText;
        this.explanationText = explanationText;
        this.popupText = popupText;
    }

    public DriverViewModel getViewModel() {
        return viewModel;
    }

    public abstract void setViewModel(DriverViewModel viewModel);
}
