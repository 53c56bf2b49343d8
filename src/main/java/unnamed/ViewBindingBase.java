/*
 * Abstract data binding base for a driver avatar layout. It holds the layout's views as final
 * fields and two bindable variables, a StringCallback and a name string. Subclasses implement both
 * setters, and setVariable routes the binding framework's integer ids to them. Any other id
 * returns false, the data binding signal that the layout has no such variable.
 */
package unnamed;

import ai.driveway.insurance.views.ArcProgress;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Base binding of view_renewal_discount_avatar: one driver's avatar with its progress arc, status
 * icon and first name. A click hands discountName (the driver's guid) to viewModel.
 */
public abstract class ViewBindingBase extends ViewDataBinding {

    /** Variable ids announced by the setters. */
    public static final int VIEW_MODEL_ID = 1;
    /**
     * setVariable compares incoming ids against these two values only.
     */
    public static final int DISCOUNT_NAME_ID = 2;

    public final ImageView statusIcon;
    public final ImageView avatarBorder;
    public final ArcProgress arcProgress;
    public final SimpleDraweeView avatarImage;
    public final TextView nameText;
    public final FrameLayout avatarFrame;
    public final ImageView iconBackground;
    public final FrameLayout iconContainer;

    /**
     * getViewModel reads this back; it is null until a setter stores a value.
     */
    @Nullable
    protected StringCallback mViewModel;
    @Nullable
    protected String mDiscountName;

    /**
     * localFieldCount goes to ViewDataBinding unchanged. The eight views arrive already found and
     * are only stored here.
     */
    protected ViewBindingBase(DataBindingComponent bindingComponent, View root, int localFieldCount,
                              ImageView statusIcon, ImageView avatarBorder, ArcProgress arcProgress,
                              SimpleDraweeView avatarImage, TextView nameText, FrameLayout avatarFrame,
                              ImageView iconBackground, FrameLayout iconContainer) {
        super(bindingComponent, root, localFieldCount);
        this.statusIcon = statusIcon;
        this.avatarBorder = avatarBorder;
        this.arcProgress = arcProgress;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.avatarFrame = avatarFrame;
        this.iconBackground = iconBackground;
        this.iconContainer = iconContainer;
    }

    @Nullable
    public StringCallback getViewModel() {
        return mViewModel;
    }

    @Nullable
    public String getDiscountName() {
        return mDiscountName;
    }

    public abstract void setViewModel(@Nullable StringCallback viewModel);

    public abstract void setDiscountName(@Nullable String discountName);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == VIEW_MODEL_ID) {
            // A value of another type throws ClassCastException here, while null passes through to
            // the setter.
            setViewModel((StringCallback) variable);
            return true;
        } else if (variableId == DISCOUNT_NAME_ID) {
            setDiscountName((String) variable);
            return true;
        }
        return false;
    }
}
