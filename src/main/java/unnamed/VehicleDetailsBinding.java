/*
 * Binds a vehicle overview layout to a VehicleOverviewViewModel that exposes its vehicle state as
 * LiveData. mDirtyFlags holds three bits: 0x1 when that LiveData changes, 0x2 when a view model is
 * set and 0x4 from invalidateAll. executeBindings takes and clears the flags under the lock,
 * observes the current LiveData, reads VehicleData and its DetailsData, and writes seven text
 * views through TextViewBinder. A null anywhere in that chain writes null text. Three click
 * handlers, attached only on a full rebind, dispatch by source id to the view model's icon, row
 * and button handlers.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.earnix.android.drive_it.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class VehicleDetailsBinding extends VehicleOverviewBinding implements ClickHandler.ClickCallback {
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ScrollView mboundView0;
    public final android.view.View.OnClickListener mCallback3;
    public final android.view.View.OnClickListener mCallback1;
    public final android.view.View.OnClickListener mCallback2;

    public VehicleDetailsBinding(DataBindingComponent bindingComponent, View root) {
        // Twenty-three slots are used. Slot 0 is the root ScrollView, slots 11 to 22 come from the
        // ids in the static block, and slots 1 to 10 are views with no entry there.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 23, sIncludes, sViewsWithIds));
    }
    public VehicleDetailsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (ImageView) bindings[1]
            , (TextView) bindings[19]
            , (TextView) bindings[9]
            , (TextView) bindings[18]
            , (ImageView) bindings[14]
            , (ImageView) bindings[16]
            , (RelativeLayout) bindings[4]
            , (TextView) bindings[17]
            , (LinearLayout) bindings[15]
            , (TextView) bindings[20]
            , (TextView) bindings[8]
            , (TextView) bindings[7]
            , (SimpleDraweeView) bindings[13]
            , (PercentRelativeLayout) bindings[12]
            , (CardView) bindings[11]
            , (TextView) bindings[5]
            , (CardView) bindings[21]
            , (RelativeLayout) bindings[22]
            , (TextView) bindings[2]
            , (TextView) bindings[3]
            , (TextView) bindings[6]
            , (Button) bindings[10]
            );
        this.actionIcon.setTag(null);
        this.detailsHeader.setTag(null);
        this.actionRow.setTag(null);
        this.mboundView0 = (ScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.detailsSecondary.setTag(null);
        this.detailsPrimary.setTag(null);
        this.vehicleSubtitle.setTag(null);
        this.vehicleDescription.setTag(null);
        this.vehicleSummary.setTag(null);
        this.vehicleTitle.setTag(null);
        this.actionButton.setTag(null);
        setRootTag(root);
        // These source ids are what onCallbackClick switches on: 1 for the icon, 2 for the row and
        // 3 for the button, matching the listeners set in executeBindings.
        mCallback3 = new ClickHandler(this, 3);
        mCallback1 = new ClickHandler(this, 1);
        mCallback2 = new ClickHandler(this, 2);
        // This sets 0x4, so the first executeBindings attaches the listeners and, because 0x4 lies
        // inside the 0x7 mask, also reads the view model.
        invalidateAll();
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        VehicleOverviewViewModel viewModel = this.mViewModel;
        // The 0x7 mask covers all three bits, so a LiveData change, a new view model or a full
        // rebind each refresh the texts. For example, flags of 0x1 update the texts but leave the
        // listeners untouched.
        long viewModelFlags = dirtyFlags & 0x7L;
        String detailsHeaderValue = null;
        String vehicleTitleValue;
        String vehicleSubtitleValue;
        String vehicleDescriptionValue;
        String vehicleSummaryValue;
        String detailsPrimaryValue;
        String detailsSecondaryValue;
        if (viewModelFlags != 0) {
            LiveData<VehicleOverviewViewModel.VehicleData> ViewModelGetVehicleOverviewState;
            if (viewModel != null) {
                ViewModelGetVehicleOverviewState = viewModel.getVehicleOverviewState();
            } else {
                ViewModelGetVehicleOverviewState = null;
            }
            // Registering on every pass moves observation of field 0 onto the current view model's
            // LiveData, and a null value drops the observation.
            this.updateLiveDataRegistration(0, ViewModelGetVehicleOverviewState);
            VehicleOverviewViewModel.VehicleData vehicleData;
            if (ViewModelGetVehicleOverviewState != null) {
                // getValue returns the latest VehicleData set on the LiveData, or null if none has
                // been set yet.
                vehicleData = ViewModelGetVehicleOverviewState.getValue();
            } else {
                vehicleData = null;
            }
            VehicleOverviewViewModel.DetailsData details;
            // Missing VehicleData clears all seven texts instead of leaving stale values on
            // screen.
            if (vehicleData != null) {
                vehicleTitleValue = vehicleData.getTitle();
                vehicleSubtitleValue = vehicleData.getSubtitle();
                details = vehicleData.getDetails();
                vehicleDescriptionValue = vehicleData.getDescription();
                vehicleSummaryValue = vehicleData.getSummary();
            } else {
                vehicleSummaryValue = null;
                vehicleTitleValue = null;
                vehicleSubtitleValue = null;
                details = null;
                vehicleDescriptionValue = null;
            }
            // detailsHeaderValue already starts as null, so only the other two details values need
            // resetting in the else branch.
            if (details != null) {
                detailsHeaderValue = details.getHeader();
                detailsPrimaryValue = details.getPrimary();
                detailsSecondaryValue = details.getSecondary();
            } else {
                detailsSecondaryValue = null;
                detailsPrimaryValue = null;
            }
        } else {
            // These nulls are never written, because the setText block below is guarded by the
            // same mask.
            vehicleSummaryValue = null;
            vehicleTitleValue = null;
            vehicleSubtitleValue = null;
            detailsSecondaryValue = null;
            vehicleDescriptionValue = null;
            detailsPrimaryValue = null;
        }
        // The listeners depend only on handlers fixed at construction, so they are set on a full
        // rebind alone.
        if ((dirtyFlags & 0x4L) != 0) {
            this.actionIcon.setOnClickListener(this.mCallback1);
            this.actionRow.setOnClickListener(this.mCallback2);
            this.actionButton.setOnClickListener(this.mCallback3);
        }
        // Only the values captured above are written; the view model is not read again.
        if (viewModelFlags != 0) {
            TextViewBinder.setText(this.detailsHeader, detailsHeaderValue);
            TextViewBinder.setText(this.detailsSecondary, detailsSecondaryValue);
            TextViewBinder.setText(this.detailsPrimary, detailsPrimaryValue);
            TextViewBinder.setText(this.vehicleSubtitle, vehicleSubtitleValue);
            TextViewBinder.setText(this.vehicleDescription, vehicleDescriptionValue);
            TextViewBinder.setText(this.vehicleSummary, vehicleSummaryValue);
            TextViewBinder.setText(this.vehicleTitle, vehicleTitleValue);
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
            // This assigns 0x4 rather than ORing it in, dropping 0x1 or 0x2 if they were pending.
            // Since 0x4 falls within the 0x7 mask, the view model is still read.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field 0 is the only observed field, so any other id reports no change.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelVehicleOverviewState((LiveData<VehicleOverviewViewModel.VehicleData>) object, fieldId);
        }
        return false;
    }
    public final boolean onChangeViewModelVehicleOverviewState(LiveData<VehicleOverviewViewModel.VehicleData> ViewModelGetVehicleOverviewState, int fieldId) {
        // Only fieldId 0 sets 0x1. Returning true tells the binding framework that a rebind is
        // needed.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(VehicleOverviewViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 makes the next executeBindings() reread the LiveData from the new view model.
            mDirtyFlags |= 0x2L;
        }
        // notifyPropertyChanged tells observers of this binding about the new view model before a
        // rebind is requested.
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public final void onCallbackClick(int sourceId, View callbackArg_0) {
        // Each case reads mViewModel once and skips the call when it is null, so clicks before a
        // view model is set do nothing. Unknown ids fall through without action.
        switch(sourceId) {
        case 1: {
            VehicleOverviewViewModel viewModel = this.mViewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.onIconClick();
            }
            break;
        }
        case 2: {
            VehicleOverviewViewModel viewModel1 = this.mViewModel;
            boolean viewModelJavaLangObjectNull1 = (viewModel1) != (null);
            if (viewModelJavaLangObjectNull1) {
                viewModel1.onRowClick();
            }
            break;
        }
        case 3: {
            VehicleOverviewViewModel viewModel2 = this.mViewModel;
            boolean viewModelJavaLangObjectNull2 = (viewModel2) != (null);
            if (viewModelJavaLangObjectNull2) {
                viewModel2.onButtonClick();
            }
            break;
        }
    }}
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
    static {
        // Slots 11 to 22 must match the casts at those indexes in the constructor; for example,
        // vehicle_image is slot 13, cast to SimpleDraweeView, and vehicle_mileage_card is slot 21,
        // cast to CardView.
        sViewsWithIds.put(R.id.vehicle_inner_card, 11);
        sViewsWithIds.put(R.id.vehicle_image_wrapper, 12);
        sViewsWithIds.put(R.id.vehicle_image, 13);
        sViewsWithIds.put(R.id.imageView5, 14);
        sViewsWithIds.put(R.id.vehicle_attributes, 15);
        sViewsWithIds.put(R.id.licens_plate_pencil, 16);
        sViewsWithIds.put(R.id.license_label, 17);
        sViewsWithIds.put(R.id.digital_glovebox_vehicle_vin_label, 18);
        sViewsWithIds.put(R.id.digital_glovebox_vehicle_chassis_label, 19);
        sViewsWithIds.put(R.id.vehicle_chassis, 20);
        sViewsWithIds.put(R.id.vehicle_mileage_card, 21);
        sViewsWithIds.put(R.id.vehicle_mileage_wrapper, 22);
    }

}
