/*
 * Abstract data binding for the onboarding permission screen. The constructor takes every view the
 * code reaches and keeps each in a public final field. A concrete subclass implements
 * setViewModel. setVariable is the generic entry data binding uses to set layout variables by id:
 * it routes the viewModel id to setViewModel and reports any other id as unknown by returning
 * false.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding of fragment_permissions: the permission switches with their rows, the continue
 * button and the prompt overlay (title, location preview, compliance panel, dialog button).
 * viewModel is written through setViewModel.
 */
public abstract class OnboardingPermissionBinding extends ViewDataBinding {

    /** Variable id of viewModel (the id setViewModel announces). */
    public static final int VIEW_MODEL_ID = 3;

    /**
     * Every view field is final and set once in the constructor, so the binding offers no way to
     * swap a view afterwards.
     */
    public final SwitchCompat activitySwitch;
    public final LinearLayout activityLayout;
    public final SwitchCompat notificationSwitch;
    public final LinearLayout bottomBar;
    public final LinearLayout btnLay;
    public final Button nextButton;
    public final CardView cardViewHint;
    public final Button dialogButton;
    public final LinearLayout compliancePrompt;
    public final LinearLayout bgRow;
    public final LinearLayout promptLayout;
    public final ImageView imageView12;
    public final ImageView imageView7;
    public final LinearLayout l1;
    public final LinearLayout l3;
    public final LinearLayout l5;
    /**
     * Unlike its neighbours, this field holds a ViewBinder rather than an Android view.
     */
    public final ViewBinder compliancePanel;
    public final SwitchCompat locationSwitch;
    public final RelativeLayout locationRow;
    public final LinearLayout nearbyDevicesLayout;
    public final SwitchCompat nearbyDevicesSwitch;
    public final SwitchCompat phoneSwitch;
    public final LinearLayout notificationLayout;
    public final LinearLayout previewRow;
    public final TextView titleView;
    public final TextView textView10;
    public final TextView textView20;
    public final TextView textView21;
    public final TextView textView7;
    public final TextView textView8;
    public final TextView popupDescriptionText;
    public final LinearLayout titleLay;
    public final LinearLayout uperLay;

    /**
     * getViewModel returns this field as stored; it is null until assigned.
     */
    public PermissionFragmentViewModel viewModel;

    /**
     * Arguments arrive in field order and are stored unchanged. bindingComponent, root and
     * localFieldCount go to ViewDataBinding, where localFieldCount is the number of observable
     * fields the binding tracks.
     */
    public OnboardingPermissionBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                       SwitchCompat activitySwitch, LinearLayout activityLayout, SwitchCompat notificationSwitch,
                                       LinearLayout bottomBar, LinearLayout btnLay, Button nextButton, CardView cardViewHint, Button dialogButton,
                                       LinearLayout compliancePrompt, LinearLayout bgRow, LinearLayout promptLayout, ImageView imageView12, ImageView imageView7,
                                       LinearLayout l1, LinearLayout l3, LinearLayout l5, ViewBinder compliancePanel,
                                       SwitchCompat locationSwitch, RelativeLayout locationRow, LinearLayout nearbyDevicesLayout, SwitchCompat nearbyDevicesSwitch,
                                       SwitchCompat phoneSwitch, LinearLayout notificationLayout, LinearLayout previewRow, TextView titleView, TextView textView10,
                                       TextView textView20, TextView textView21, TextView textView7, TextView textView8, TextView popupDescriptionText,
                                       LinearLayout titleLay, LinearLayout uperLay) {
        super(bindingComponent, root, localFieldCount);
        this.activitySwitch = activitySwitch;
        this.activityLayout = activityLayout;
        this.notificationSwitch = notificationSwitch;
        this.bottomBar = bottomBar;
        this.btnLay = btnLay;
        this.nextButton = nextButton;
        this.cardViewHint = cardViewHint;
        this.dialogButton = dialogButton;
        this.compliancePrompt = compliancePrompt;
        this.bgRow = bgRow;
        this.promptLayout = promptLayout;
        this.imageView12 = imageView12;
        this.imageView7 = imageView7;
        this.l1 = l1;
        this.l3 = l3;
        this.l5 = l5;
        this.compliancePanel = compliancePanel;
        this.locationSwitch = locationSwitch;
        this.locationRow = locationRow;
        this.nearbyDevicesLayout = nearbyDevicesLayout;
        this.nearbyDevicesSwitch = nearbyDevicesSwitch;
        this.phoneSwitch = phoneSwitch;
        this.notificationLayout = notificationLayout;
        this.previewRow = previewRow;
        this.titleView = titleView;
        this.textView10 = textView10;
        this.textView20 = textView20;
        this.textView21 = textView21;
        this.textView7 = textView7;
        this.textView8 = textView8;
        this.popupDescriptionText = popupDescriptionText;
        this.titleLay = titleLay;
        this.uperLay = uperLay;
    }

    public PermissionFragmentViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Implemented by the concrete binding; setVariable forwards the viewModel id here.
     */
    public abstract void setViewModel(PermissionFragmentViewModel viewModel);

    /**
     * For example, setVariable(3, model) casts model to PermissionFragmentViewModel, passes it to
     * setViewModel and returns true, while setVariable(5, x) changes nothing and returns false. A
     * non-null object of another type under id 3 throws ClassCastException, whereas null passes
     * the cast and reaches setViewModel as null.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        if (variableId == VIEW_MODEL_ID) {
            setViewModel((PermissionFragmentViewModel) variable);
            return true;
        }
        return false;
    }
}
