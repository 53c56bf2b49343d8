/*
 * Binds a settings layout that has no view model or binding expressions. The constructor maps six
 * views, hands five of them to the base class, clears the root's tag and schedules a rebind.
 * executeBindings only clears the dirty flags. As a result, hasPendingBindings is true from
 * construction until the first executeBindings, and again after each invalidateAll.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

public class SettingsViewBinding extends FragmentSettingsAdditionalBinding {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout mboundView0;

    public SettingsViewBinding(DataBindingComponent bindingComponent, View root) {
        // Six slots are used. Slot 0 is the root FrameLayout, and slots 1 to 5 come from the ids
        // registered in the static block.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public SettingsViewBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[2]
            , (RelativeLayout) bindings[3]
            , (RelativeLayout) bindings[1]
            , (RelativeLayout) bindings[5]
            , (RelativeLayout) bindings[4]
            );
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Replaces the all-ones initial flag value with 0x1 and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Nothing is bound, so execution just zeroes the flags under the same lock that
        // hasPendingBindings reads.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only flag; any non-zero value makes hasPendingBindings() report pending work.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    static {
        // Each id-to-slot pairing must match the cast at that index in the constructor; for
        // example, the FAQ wrapper is slot 1 (RelativeLayout) and hec is slot 2 (ImageView).
        sViewsWithIds.put(R.id.settings_view_faq_wrapper, 1);
        sViewsWithIds.put(R.id.hec, 2);
        sViewsWithIds.put(R.id.settings_send_feedback_wrapper, 3);
        sViewsWithIds.put(R.id.settings_view_terms_of_use_wrapper, 4);
        sViewsWithIds.put(R.id.settings_view_privacy_policy_wrapper, 5);
    }

}
