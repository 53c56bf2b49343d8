/*
 * Binds a discount card layout to a RenewalDiscountViewModel. The constructor maps the inflated
 * views, clears their tags, creates one click handler and schedules a rebind. mDirtyFlags records
 * pending work under the instance lock, and executeBindings swaps it out before acting. A click
 * forwards to openDiscountPopup on whichever view model is current at that moment and is ignored
 * while none is set.
 */
package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

public class HomeDiscountCardBinding extends FragmentNewHomeDiscountBinding implements ClickHandler.ClickCallback {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout mboundView0;
    public final android.view.View.OnClickListener mCallback;

    public HomeDiscountCardBinding(DataBindingComponent bindingComponent, View root) {
        // Five slots are used. The static block maps the card, count and explainer ids to slots 2
        // to 4. Slot 0 is the root FrameLayout, and slot 1 is the button, which has no entry
        // there.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public HomeDiscountCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DrivewayCardView) bindings[2]
            , (Button) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        this.discountButton.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Source id 1 travels back to onCallbackClick, which ignores it because this binding has
        // only one handler.
        mCallback = new ClickHandler(this, 1);
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Flags are copied and zeroed in one locked step, so bits set by another thread during
        // binding stay pending for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Flag 0x2 is set only by invalidateAll(), so the click listener is attached on a full rebind, not
        // when the view model changes.
        if ((dirtyFlags & 0x2L) != 0) {
            // The handler was created in the constructor, so reattaching it on every view model
            // change would add nothing. Here bit 0x1 alone leads to no view update.
            this.discountButton.setOnClickListener(mCallback);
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
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(RenewalDiscountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        // Updating under the lock keeps the OR from racing with executeBindings, which clears the
        // flags.
        synchronized(this) {
            // Sets 0x1 so hasPendingBindings() reports pending bindings.
            mDirtyFlags |= 0x1L;
        }
        // notifyPropertyChanged tells observers of this binding about the new view model before a
        // rebind is requested.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int sourceId, View callbackArg_0) {
        RenewalDiscountViewModel ViewModel = this.mViewModel;
        // The field is read once into a local, so the null check and the call both use the same
        // view model even if setViewModel runs meanwhile.
        boolean ViewModelJavaLangObjectNull = (ViewModel) != (null);
        if (ViewModelJavaLangObjectNull) {
            ViewModel.openDiscountPopup();
        }
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    static {
        // The slot numbers here must match the indexes cast in the constructor: card is slot 2
        // (DrivewayCardView), count is slot 3 and explainer is slot 4.
        sViewsWithIds.put(R.id.card, 2);
        sViewsWithIds.put(R.id.home_discount_num, 3);
        sViewsWithIds.put(R.id.home_discount_explainer, 4);
    }

}
