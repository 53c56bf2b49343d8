/*
 * Data binding for a percentage bar layout whose only bound behaviour is a click on the root view,
 * which passes the current label to the current listener. Setters record changes as bits in
 * mDirtyFlags and request a rebind; executeBindings consumes the bits, and only the full-rebind
 * bit leads to work.
 */
package unnamed;

import ai.driveway.insurance.views.AvatarView;
import ai.driveway.insurance.views.GlowingFrameLayout;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

public class PercentBarBinding extends ViewPercentageBarBinding implements ClickHandler.ClickCallback {

    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; slot 0 is the root, which gives the
        // five slots passed to mapBindings.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.percent_bar, 1);
        sViewsWithIds.put(R.id.percent_bar_avatar_wrapper, 2);
        sViewsWithIds.put(R.id.percent_bar_avatar, 3);
        sViewsWithIds.put(R.id.percent_label, 4);
    }

    public final ConstraintLayout mboundView0;

    public final View.OnClickListener mCallback1;

    /**
     * Bits: 0x1 label changed, 0x2 listener changed, 0x4 full rebind; it starts with all bits set,
     * so bindings count as pending until the constructor's invalidateAll.
     */
    public long mDirtyFlags = -1L;

    public PercentBarBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    public PercentBarBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (GlowingFrameLayout) bindings[1]
                , (AvatarView) bindings[3]
                , (FrameLayout) bindings[2]
                , (TextView) bindings[4]
        );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void setPercentData(ResultListener percentData) {
        this.mPercentData = percentData;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setPercentLabel(String percentLabel) {
        this.mPercentLabel = percentLabel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int callbackArg_0, View callbackArg_1) {
        // The fields are read at click time, so a label set after the listener was attached is
        // still the one delivered; with no listener the click does nothing.
        String percentDataLabel = mPercentLabel;
        ResultListener percentData = mPercentData;

        if (percentData != null) {
            percentData.onResult(percentDataLabel);
        }
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Only a full rebind attaches the click listener; bits 0x1 and 0x2 are cleared without
        // touching any view, since the click reads the fields directly.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mboundView0.setOnClickListener(mCallback1);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
