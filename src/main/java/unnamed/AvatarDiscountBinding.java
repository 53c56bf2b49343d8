package unnamed;

import ai.driveway.insurance.views.ArcProgress;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

/**
 * Flag bits: 0x1 discountName, 0x2 viewModel, 0x4 the one-time click listener setup. Only 0x4 acts
 * in executeBindings(), because the name and the view model are read at click time.
 */
public class AvatarDiscountBinding extends ViewBindingBase implements ClickHandler.ClickCallback {
@Nullable
public static final ViewDataBinding.IncludedLayouts sIncludes = null;
@Nullable
public static final SparseIntArray sViewsWithIds = new SparseIntArray();
static {
// These are indices into the bindings array. The count of 9 covers the root at 0 plus these 8
// views, and the indices must match the casts in the constructor.
sViewsWithIds.put(R.id.avatar_discount_first_name, 1);
sViewsWithIds.put(R.id.cn_1, 2);
sViewsWithIds.put(R.id.avatar_discount_arc_progress, 3);
sViewsWithIds.put(R.id.avatar_default_bg, 4);
sViewsWithIds.put(R.id.avatar_discount_avatar, 5);
sViewsWithIds.put(R.id.vi_icon_container, 6);
sViewsWithIds.put(R.id.imageView3, 7);
sViewsWithIds.put(R.id.active_icon, 8);
}
// views
@NonNull
public final RelativeLayout mRoot;
// listeners
public final View.OnClickListener mClickCallback;
@Override
public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are read and cleared under one lock, so a setter's bit is either seen here or
        // kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
            }
        // Bit 0x4 is set only by invalidateAll(), so the listener is attached once per reset rather than on
        // every property change.
        if ((dirtyFlags & 0x4L) != 0) {
            // batch finished
                this.mRoot.setOnClickListener(this.mClickCallback);
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // mDirtyFlags starts at all ones, so this is true until the first executeBindings().
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
    public AvatarDiscountBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    public AvatarDiscountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[4]
            , (ArcProgress) bindings[3]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[5]
            , (android.widget.TextView) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.FrameLayout) bindings[6]
            );
        this.mRoot = (RelativeLayout) bindings[0];
        this.mRoot.setTag(null);
        setRootTag(root);
        // listeners
        mClickCallback = new ClickHandler(this, 1);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: this drops any pending name or view model bits, which
                // executeBindings() would not act on anyway.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observable fields, so a field change never asks for a rebind.
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    public void setViewModel(@Nullable StringCallback ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setDiscountName(@Nullable String DiscountName) {
        this.mDiscountName = DiscountName;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    // callback impls
    @Override
    public final void onCallbackClick(int contextView, View callbackArg_0) {
        // localize variables for thread safety
        // discountName
        String discountName = mDiscountName;
        // viewModel
        StringCallback viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        // A click with no view model does nothing. A null discountName is still delivered.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {

            viewModel.deliver(discountName);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): discountName
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): null
    flag mapping end*/
}
