package unnamed;

import ai.driveway.insurance.views.DrivewayCardView;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

public class HomeDiscountCardBinding extends HomeDiscountCardBindingBase implements ClickHandler.ClickCallback {
    public static final ViewDataBinding.i sIncludes = null;
    /**
     * Maps layout ids to binding slots 2 to 4. Slot 0 is the root and slot 1 the button, both
     * found without ids.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout mboundView0;
    public final android.view.View.OnClickListener mCallback;

    public HomeDiscountCardBinding(BindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.B(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    public HomeDiscountCardBinding(BindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (DrivewayCardView) bindings[2]
            , (Button) bindings[1]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            );
        // Tags are cleared only on the views located without an id; the id-mapped views keep
        // theirs.
        this.discountButton.setTag(null);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        L(root);
        mCallback = new ClickHandler(this, 1);
        y();
    }

    @Override
    public void n() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Read and clear under the lock, so a flag set during this pass is kept for the next
            // one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Flag 0x2 is set only by y(), so the click listener is attached on a full rebind, not
        // when the view model changes.
        if ((dirtyFlags & 0x2L) != 0) {
            this.discountButton.setOnClickListener(mCallback);
        }
    }
    @Override
    public boolean x() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void y() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
        }
        G();
    }

    @Override
    public boolean C(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(RenewalDiscountViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Sets 0x1 so x() reports pending bindings.
            mDirtyFlags |= 0x1L;
        }
        e(3);
        super.G();
    }

    @Override
    public final void onCallbackClick(int sourceId, View callbackArg_0) {
        RenewalDiscountViewModel ViewModel = this.mViewModel;
        // Clicks before a view model is set are ignored. sourceId is not checked because there is
        // only one callback.
        boolean ViewModelJavaLangObjectNull = (ViewModel) != (null);
        if (ViewModelJavaLangObjectNull) {
            ViewModel.onDiscountButtonClick();
        }
    }

    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    static {
        sViewsWithIds.put(R.id.card, 2);
        sViewsWithIds.put(R.id.home_discount_num, 3);
        sViewsWithIds.put(R.id.home_discount_explainer, 4);
    }

}
