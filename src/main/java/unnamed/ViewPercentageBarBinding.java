/*
 * Abstract data binding base for a percentage bar layout. It holds the layout's four views and two
 * bindable variables, a ResultListener and a label string. setVariable maps id 1 to setPercentData
 * and id 2 to setPercentLabel, both implemented by subclasses, and returns false for any other id.
 */
package unnamed;

import ai.driveway.insurance.views.AvatarView;
import ai.driveway.insurance.views.GlowingFrameLayout;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding of view_percentage_bar: the glowing bar, the avatar riding on it (in a wrapper whose
 * width follows the percent) and the percent label. A click hands percentLabel to percentData.
 */
public abstract class ViewPercentageBarBinding extends ViewDataBinding {

    /** Variable ids announced by the setters. */
    public static final int PERCENT_DATA_ID = 1;
    public static final int PERCENT_LABEL_ID = 2;

    public final GlowingFrameLayout glowView;
    public final AvatarView avatarView;
    public final FrameLayout barLayout;
    public final TextView percentText;

    /**
     * getPercentData reads this back; it is null until setPercentData stores one.
     */
    @Nullable
    protected ResultListener mPercentData;
    @Nullable
    protected String mPercentLabel;

    /**
     * The views arrive already found; after passing the root and localFieldCount to
     * ViewDataBinding, the constructor only stores them.
     */
    protected ViewPercentageBarBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                       GlowingFrameLayout glowView, AvatarView avatarView,
                                       FrameLayout barLayout, TextView percentText) {
        super(bindingComponent, root, localFieldCount);
        this.glowView = glowView;
        this.avatarView = avatarView;
        this.barLayout = barLayout;
        this.percentText = percentText;
    }

    @Nullable
    public ResultListener getPercentData() {
        return mPercentData;
    }

    @Nullable
    public String getPercentLabel() {
        return mPercentLabel;
    }

    public abstract void setPercentData(@Nullable ResultListener percentData);

    public abstract void setPercentLabel(@Nullable String percentLabel);

    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == PERCENT_DATA_ID) {
            // A value of another type throws ClassCastException, while null is passed on to the
            // setter.
            setPercentData((ResultListener) variable);
            return true;
        } else if (variableId == PERCENT_LABEL_ID) {
            setPercentLabel((String) variable);
            return true;
        }
        return false;
    }
}
