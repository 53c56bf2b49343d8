/*
 * Abstract base holding the discount card's four views, passed in by the subclass constructor, and
 * the RenewalDiscountViewModel. The subclass implements setViewModel; setVariable routes the
 * viewModel id to it, so generic data binding code can set the model without knowing the concrete
 * class.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding of fragment_new_home_discount: the card with its info icon, the estimate button,
 * the discount percent and its description. viewModel is written through setViewModel.
 */
public abstract class FragmentNewHomeDiscountBinding extends ViewDataBinding {

    /** Variable id of viewModel (the id setViewModel announces). */
    public static final int VIEW_MODEL_ID = 3;

    public final DrivewayCardView infoView;
    public final Button discountButton;
    public final TextView descriptionText;
    public final TextView percentText;

    @Nullable
    protected RenewalDiscountViewModel mViewModel;

    /**
     * The subclass looks up the views and passes them in, together with the local field count that
     * ViewDataBinding uses for its observed fields.
     */
    protected FragmentNewHomeDiscountBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                             DrivewayCardView infoView, Button discountButton,
                                             TextView descriptionText, TextView percentText) {
        super(bindingComponent, root, localFieldCount);
        this.infoView = infoView;
        this.discountButton = discountButton;
        this.descriptionText = descriptionText;
        this.percentText = percentText;
    }

    @Nullable
    public RenewalDiscountViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(@Nullable RenewalDiscountViewModel viewModel);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any other id returns false, telling the caller there is no such variable; a value of the
        // wrong type fails the cast with ClassCastException.
        if (variableId == VIEW_MODEL_ID) {
            setViewModel((RenewalDiscountViewModel) variable);
            return true;
        }
        return false;
    }
}
