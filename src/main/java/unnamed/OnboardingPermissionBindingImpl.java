/*
 * Data binding for the onboarding permission screen. It maps the inflated views, shows five
 * permission switches and three version-gated rows from a PermissionFragmentViewModel, and routes
 * clicks back to that model. A bit mask in mDirtyFlags records what changed: 0x1 to 0x10 for the
 * location, nearby, phone, activity and notification LiveData, 0x20 for a new model and 0x40 for a
 * full invalidate. The change handlers and setViewModel set bits and request a rebind;
 * executeBindings takes and clears the mask, then recomputes and applies only the parts whose bits
 * are set.
 */
package unnamed;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;

import com.earnix.android.drive_it.R;

public class OnboardingPermissionBindingImpl extends OnboardingPermissionBinding implements ClickHandler.ClickCallback {

    /**
     * With no included layouts, mapBindings resolves only views that sit in this layout itself.
     */
    public static final ViewDataBinding.IncludedLayouts includes = null;
    /**
     * Maps layout view ids to slots 16 to 36 of the bindings array, so those views are found by
     * id.
     */
    public static final SparseIntArray viewIdMap;

    /**
     * Bound from slot 15 only when that view exists in the layout, otherwise null.
     */
    public final ViewBindingHelper cardHelper;
    /**
     * Each listener is a ClickHandler that calls onCallbackClick with its own id from 1 to 7.
     */
    public final View.OnClickListener mCallback1;
    public final View.OnClickListener mCallback2;
    public final View.OnClickListener mCallback3;
    public final View.OnClickListener mCallback4;
    public final View.OnClickListener mCallback5;
    public final View.OnClickListener mCallback6;
    public final View.OnClickListener mCallback7;

    /**
     * Starts with every bit set; the constructor's invalidateAll then replaces it with 0x40.
     */
    public long mDirtyFlags = -1L;

    public final FrameLayout rootFrame;
    public final LinearLayout rootLayout;
    public final TextView descriptionText;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.location_permission_layout, 16);
        sparseIntArray.put(R.id.uper_lay, 17);
        sparseIntArray.put(R.id.bottom_lay, 18);
        sparseIntArray.put(R.id.preview_hint, 19);
        sparseIntArray.put(R.id.title_lay, 20);
        sparseIntArray.put(R.id.preview_hint_explanation_title, 21);
        sparseIntArray.put(R.id.mid_lay, 22);
        sparseIntArray.put(R.id.hint_layout_pre_q, 23);
        sparseIntArray.put(R.id.card_view_hint, 24);
        sparseIntArray.put(R.id.textView10, 25);
        sparseIntArray.put(R.id.textView20, 26);
        sparseIntArray.put(R.id.imageView7, 27);
        sparseIntArray.put(R.id.hint_layout_post_q, 28);
        sparseIntArray.put(R.id.l5, 29);
        sparseIntArray.put(R.id.l1, 30);
        sparseIntArray.put(R.id.l3, 31);
        sparseIntArray.put(R.id.textView21, 32);
        sparseIntArray.put(R.id.textView7, 33);
        sparseIntArray.put(R.id.textView8, 34);
        sparseIntArray.put(R.id.imageView12, 35);
        sparseIntArray.put(R.id.btn_lay, 36);
    }

    public OnboardingPermissionBindingImpl(DataBindingComponent bindingComponent, View root) {
        // The slot count of 37 covers indices 0 to 36: mapBindings fills 0 to 15 from the views'
        // binding tags and 16 to 36 from viewIdMap.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 37, includes, viewIdMap));
    }

    public OnboardingPermissionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes the mapped views in the superclass's parameter order; slot 16 is optional and is
        // bound through ViewBinder only when it is present.
        super(bindingComponent, root, 5, (SwitchCompat) bindings[6], (LinearLayout) bindings[7], (SwitchCompat) bindings[8],
                (LinearLayout) bindings[18], (LinearLayout) bindings[36], (Button) bindings[12], (CardView) bindings[24], (Button) bindings[14],
                (LinearLayout) bindings[28], (LinearLayout) bindings[23], (LinearLayout) bindings[13], (ImageView) bindings[35], (ImageView) bindings[27],
                (LinearLayout) bindings[30], (LinearLayout) bindings[31], (LinearLayout) bindings[29], bindings[16] != null ? ViewBinder.bind((View) bindings[16]) : null,
                (SwitchCompat) bindings[3], (RelativeLayout) bindings[22], (LinearLayout) bindings[9], (SwitchCompat) bindings[10],
                (SwitchCompat) bindings[4], (LinearLayout) bindings[5], (LinearLayout) bindings[19], (TextView) bindings[21], (TextView) bindings[25],
                (TextView) bindings[26], (TextView) bindings[32], (TextView) bindings[33], (TextView) bindings[34], (TextView) bindings[11],
                (LinearLayout) bindings[20], (LinearLayout) bindings[17]);

        // Clears the binding tags that mapBindings used to find these views.
        this.activitySwitch.setTag(null);
        this.nearbyDevicesLayout.setTag(null);
        this.nearbyDevicesSwitch.setTag(null);
        this.nextButton.setTag(null);
        this.dialogButton.setTag(null);
        this.promptLayout.setTag(null);
        this.locationSwitch.setTag(null);

        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.rootLayout = (LinearLayout) bindings[1];
        this.rootLayout.setTag(null);

        this.cardHelper = bindings[15] != null ? ViewBindingHelper.bind((View) bindings[15]) : null;

        this.descriptionText = (TextView) bindings[2];
        this.descriptionText.setTag(null);
        this.notificationLayout.setTag(null);
        this.notificationSwitch.setTag(null);
        this.phoneSwitch.setTag(null);
        this.activityLayout.setTag(null);
        this.popupDescriptionText.setTag(null);

        // Tags the root with this binding; the seven ClickHandlers are created before
        // invalidateAll schedules the first full bind.
        setRootTag(root);
        this.mCallback5 = new ClickHandler(this, 5);
        this.mCallback1 = new ClickHandler(this, 1);
        this.mCallback4 = new ClickHandler(this, 4);
        this.mCallback7 = new ClickHandler(this, 7);
        this.mCallback3 = new ClickHandler(this, 3);
        this.mCallback6 = new ClickHandler(this, 6);
        this.mCallback2 = new ClickHandler(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit, including the 0x40 set at construction, means executeBindings still has
        // work to do.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: every mask tested in executeBindings includes 0x40, so this
            // bit alone recomputes and reapplies everything.
            mDirtyFlags = 64L;
        }
        requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object observable, int fieldId) {
        // localFieldId is the slot given to updateLiveDataRegistration: 0 location, 1 nearby, 2
        // phone, 3 activity, 4 notification; any other id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeLiveData0((LiveData<Boolean>) observable, fieldId);
            case 1:
                return onChangeLiveData1((LiveData<Boolean>) observable, fieldId);
            case 2:
                return onChangeLiveData2((LiveData<Boolean>) observable, fieldId);
            case 3:
                return onChangeLiveData3((LiveData<Boolean>) observable, fieldId);
            case 4:
                return onChangeLiveData4((LiveData<Boolean>) observable, fieldId);
            default:
                return false;
        }
    }

    /**
     * Each LiveData handler reacts only to fieldId 0, sets its own bit (0x8 here, for activity,
     * read under mask 0x68) and returns true so the framework requests a rebind.
     */
    public final boolean onChangeLiveData3(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * 0x10 marks the notification LiveData, which is re-read under mask 0x70.
     */
    public final boolean onChangeLiveData4(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * 0x4 marks the phone LiveData, which is re-read under mask 0x64.
     */
    public final boolean onChangeLiveData2(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * 0x1 marks the location LiveData, which is re-read under mask 0x61.
     */
    public final boolean onChangeLiveData0(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * 0x2 marks the nearby-devices LiveData, which is re-read under mask 0x62.
     */
    public final boolean onChangeLiveData1(LiveData<Boolean> liveData, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void setViewModel(PermissionFragmentViewModel vm) {
        // The model is stored before 0x20 is set, so the next pass reads it. Every compute mask
        // includes 0x20, so all values are recomputed, while listeners and texts wait for 0x40.
        // Property id 3 is then notified.
        this.viewModel = vm;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    public void executeBindings() {
        long flags;
        int hintVisibility;
        int titleVisibility;
        int postQHintVisibility;
        boolean notifChecked;
        boolean notifUnchecked;
        boolean phoneChecked;
        boolean phoneUnchecked;
        boolean activityChecked;
        boolean activityUnchecked;
        boolean nearbyChecked;
        boolean nearbyUnchecked;
        boolean locationChecked;
        boolean locationUnchecked;

        synchronized (this) {
            // Takes and clears the mask under the lock; a change that arrives during binding sets
            // new bits and causes another pass instead of being lost.
            flags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // A null model is allowed: the switches then show unchecked and stay clickable, and the
        // three version-gated rows get visibility 8.
        PermissionFragmentViewModel vm = this.viewModel;

        // 0x7f is the union of every bit that gets set elsewhere; when none is set, all values
        // keep their defaults and nothing is applied.
        if ((flags & 0x7fL) != 0) {
            locationChecked = false;
            locationUnchecked = false;
            nearbyChecked = false;
            nearbyUnchecked = false;
            activityChecked = false;
            activityUnchecked = false;
            phoneChecked = false;
            phoneUnchecked = false;
            notifChecked = false;
            notifUnchecked = false;

            if ((flags & 0x61L) != 0) {
                // Re-registers slot 0 on each recompute, so the LiveData of a newly set model is
                // the one observed; safeUnbox turns a missing or null value into false.
                LiveData<Boolean> locationSwitchLive = vm != null ? vm.getLocationSwitch() : null;
                updateLiveDataRegistration(0, locationSwitchLive);
                locationChecked = ViewDataBinding.safeUnbox(
                        locationSwitchLive != null ? locationSwitchLive.getValue() : null);
                // The inverse drives clickability below: locationChecked true gives
                // locationUnchecked false, which makes the switch non-clickable.
                locationUnchecked = ViewDataBinding.safeUnbox(!locationChecked);
            }

            hintVisibility = 0;
            titleVisibility = 0;
            postQHintVisibility = 0;

            // The version checks run only on invalidate or on a new model; visibility 0 is
            // View.VISIBLE and 8 is View.GONE.
            if ((flags & 0x60L) != 0) {
                boolean android13Plus = false;
                boolean android10Plus = false;
                boolean android12Plus = false;
                if (vm != null) {
                    android13Plus = vm.isAndroid13OrHigher();
                    android10Plus = vm.isAndroid10OrHigher();
                    android12Plus = vm.isAndroid12OrHigher();
                }

                // Records in the local flags which branch each check took; these bits are never
                // written back to mDirtyFlags.
                if ((flags & 0x60L) != 0) {
                    flags |= android13Plus ? 0x400L : 0x200L;
                }
                if ((flags & 0x60L) != 0) {
                    flags |= android10Plus ? 0x1000L : 0x800L;
                }
                if ((flags & 0x60L) != 0) {
                    flags |= android12Plus ? 0x100L : 0x80L;
                }

                // The Android 13 check drives the notification row, the Android 10 check the
                // activity row, and the Android 12 check the nearby-devices row; a false check
                // gives 8 and hides that row.
                hintVisibility = android13Plus ? 0 : 8;
                titleVisibility = android10Plus ? 0 : 8;
                postQHintVisibility = android12Plus ? 0 : 8;
            }

            // The same pattern as location applies to nearby devices (0x2), phone (0x4), activity
            // (0x8) and notification (0x10), which register slots 1 to 4.
            if ((flags & 0x62L) != 0) {
                LiveData<Boolean> nearbySwitchLive = vm != null ? vm.getNearbySwitch() : null;
                updateLiveDataRegistration(1, nearbySwitchLive);
                nearbyChecked = ViewDataBinding.safeUnbox(
                        nearbySwitchLive != null ? nearbySwitchLive.getValue() : null);
                nearbyUnchecked = ViewDataBinding.safeUnbox(!nearbyChecked);
            }

            if ((flags & 0x64L) != 0) {
                LiveData<Boolean> phoneSwitchLive = vm != null ? vm.getPhoneSwitch() : null;
                updateLiveDataRegistration(2, phoneSwitchLive);
                phoneChecked = ViewDataBinding.safeUnbox(
                        phoneSwitchLive != null ? phoneSwitchLive.getValue() : null);
                phoneUnchecked = ViewDataBinding.safeUnbox(!phoneChecked);
            }

            if ((flags & 0x68L) != 0) {
                LiveData<Boolean> activitySwitchLive = vm != null ? vm.getActivitySwitch() : null;
                updateLiveDataRegistration(3, activitySwitchLive);
                activityChecked = ViewDataBinding.safeUnbox(
                        activitySwitchLive != null ? activitySwitchLive.getValue() : null);
                activityUnchecked = ViewDataBinding.safeUnbox(!activityChecked);
            }

            if ((flags & 0x70L) != 0) {
                LiveData<Boolean> notifSwitchLive = vm != null ? vm.getNotificationSwitch() : null;
                updateLiveDataRegistration(4, notifSwitchLive);
                notifChecked = ViewDataBinding.safeUnbox(
                        notifSwitchLive != null ? notifSwitchLive.getValue() : null);
                notifUnchecked = ViewDataBinding.safeUnbox(!notifChecked);
            }
        } else {
            locationChecked = false;
            locationUnchecked = false;
            nearbyChecked = false;
            nearbyUnchecked = false;
            activityChecked = false;
            activityUnchecked = false;
            phoneChecked = false;
            phoneUnchecked = false;
            notifChecked = false;
            notifUnchecked = false;
            hintVisibility = 0;
            titleVisibility = 0;
            postQHintVisibility = 0;
        }

        // Each view is updated only when its own bit, 0x20 or 0x40 is set; for example, a change
        // to only the notification LiveData (0x10) updates only notificationSwitch.
        if ((flags & 0x68L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.activitySwitch, activityChecked);
            // setOnClick sets the listener and makes the switch clickable only while it is
            // unchecked, so clicks reach the model only while the switch is off.
            ViewBindingAdapter.setOnClick(this.activitySwitch, this.mCallback3, activityUnchecked);
        }
        if ((flags & 0x60L) != 0) {
            this.nearbyDevicesLayout.setVisibility(postQHintVisibility);
            this.notificationLayout.setVisibility(hintVisibility);
            this.activityLayout.setVisibility(titleVisibility);
        }
        if ((flags & 0x62L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.nearbyDevicesSwitch, nearbyChecked);
            ViewBindingAdapter.setOnClick(this.nearbyDevicesSwitch, this.mCallback4, nearbyUnchecked);
        }
        // The button listeners and the two formatted texts are set only on a full invalidate; each
        // text puts the short app name into its string resource.
        if ((flags & 0x40L) != 0) {
            this.nextButton.setOnClickListener(this.mCallback6);
            this.dialogButton.setOnClickListener(this.mCallback7);
            TextView descView = this.descriptionText;
            TextViewBindingAdapter.setText(descView,
                    descView.getResources().getString(R.string.onboarding_permission_dscription_text,
                            this.descriptionText.getResources().getString(R.string.common_app_name_short)));
            TextView popupDescView = this.popupDescriptionText;
            TextViewBindingAdapter.setText(popupDescView,
                    popupDescView.getResources().getString(R.string.onboarding_permission_bg_location_explanation_popup_text,
                            this.popupDescriptionText.getResources().getString(R.string.common_app_name_short)));
        }
        if ((flags & 0x61L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.locationSwitch, locationChecked);
            ViewBindingAdapter.setOnClick(this.locationSwitch, this.mCallback1, locationUnchecked);
        }
        if ((flags & 0x70L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.notificationSwitch, notifChecked);
            ViewBindingAdapter.setOnClick(this.notificationSwitch, this.mCallback5, notifUnchecked);
        }
        if ((flags & 0x64L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.phoneSwitch, phoneChecked);
            ViewBindingAdapter.setOnClick(this.phoneSwitch, this.mCallback2, phoneUnchecked);
        }
    }

    /**
     * viewId is the id given to each ClickHandler: 1 location, 2 phone, 3 activity, 4 nearby
     * devices, 5 notification switch, 6 next button, 7 dialog button; a click is ignored while no
     * model is set.
     */
    @Override
    public final void onCallbackClick(int viewId, View v) {
        switch (viewId) {
            case 1: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.onFullLocationSwitch(v);
                }
                break;
            }
            case 2: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.onPhoneSwitch(v);
                }
                break;
            }
            case 3: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.onActivitySwitch(v);
                }
                break;
            }
            case 4: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.onNearbyDevicesSwitch(v);
                }
                break;
            }
            case 5: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.onPostNotificationSwitch(v);
                }
                break;
            }
            case 6: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.onResumed();
                }
                break;
            }
            case 7: {
                PermissionFragmentViewModel vm = this.viewModel;
                if (vm != null) {
                    vm.handleDialogState();
                }
                break;
            }
        }
    }
}
