package ai.driveway.insurance;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityEstimateRenewalDiscountBinding;
import unnamed.ActivityLicensePlateEditBinding;
import unnamed.ActivityMainBinding;
import unnamed.ActivityOdometerVerificationBinding;
import unnamed.ActivityOnBoardingBinding;
import unnamed.ActivitySendFeedbackBinding;
import unnamed.ActivityVehicleDetailBinding;
import unnamed.AvatarDiscountBinding;
import unnamed.BaseFragmentHomeBinding;
import unnamed.CarConnectionCarListItemBinding;
import unnamed.CarConnectionLandingDialogMultipleBinding;
import unnamed.CarConnectionLandingDialogSingleBinding;
import unnamed.ContentHistoryBinding;
import unnamed.DialogProgressBinding;
import unnamed.FragmentGetStartedBinding;
import unnamed.FragmentHomeBinding;
import unnamed.FragmentHomeAlertsBinding;
import unnamed.FragmentHomeDistractionBinding;
import unnamed.FragmentHomeLastLocationBinding;
import unnamed.FragmentHomeMoreTripsNeededBinding;
import unnamed.FragmentHomeQualifyingBinding;
import unnamed.FragmentHomeRewardsBinding;
import unnamed.FragmentHomeScoreBinding;
import unnamed.FragmentInviteFamilyBinding;
import unnamed.HomeDiscountCardBinding;
import unnamed.OnboardingPermissionBindingImpl;
import unnamed.FragmentPolicyBinding;
import unnamed.FragmentPolicyAgentBinding;
import unnamed.FragmentPolicyContactUsLayoutBinding;
import unnamed.FragmentPolicyInsuranceCardBinding;
import unnamed.FragmentPolicyReportClaimBinding;
import unnamed.FragmentPolicyVehiclesBinding;
import unnamed.FragmentRenewalPreviewBinding;
import unnamed.FragmentRenewalQualifyingBinding;
import unnamed.FragmentRoundDiscountBinding;
import unnamed.FragmentSettingsBinding;
import unnamed.SettingsViewBinding;
import unnamed.FragmentSettingsPersonalBinding;
import unnamed.FragmentSettingsPersonalAvatarBinding;
import unnamed.FragmentTripsBinding;
import unnamed.FragmentVehicleBinding;
import unnamed.FragmentVehicleMaintenanceBinding2;
import unnamed.FragmentVehicleMaintenancesBinding;
import unnamed.VehicleDetailsBinding;
import unnamed.FragmentVehicleRecallBinding;
import unnamed.FragmentVehicleRecallsBinding;
import unnamed.FragmentVehiclesBinding;
import unnamed.FragmentTripsScoreBinding;
import unnamed.HistoryListItemBinding;
import unnamed.ListItemFamilyBinding;
import unnamed.MapLegendPopupBinding;
import unnamed.MapOverlayBinding;
import unnamed.PercentBarBinding;

/**
 * Maps this module's layout resources to their binding classes for the androidx data binding
 * library. Other mappers can be reached through collectDependencies().
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    // Maps layout resource ids to internal binding indices (1-based).
    public static final SparseIntArray layoutCodes = new SparseIntArray(53);

    static {
        // Indices must stay 1-based and unique. SparseIntArray.get returns 0 for an absent key, so
        // 0 is reserved to mean "not one of these layouts". Each index also picks its dispatch
        // group in getDataBinder(), so a new entry needs a matching case in bindFirstLayoutGroup or
        // bindSecondLayoutGroup.
        layoutCodes.put(R.layout.activity_estimate_renewal_discount, 1);
        layoutCodes.put(R.layout.activity_license_plate_edit, 2);
        layoutCodes.put(R.layout.activity_main, 3);
        layoutCodes.put(R.layout.activity_odometer_verification, 4);
        layoutCodes.put(R.layout.activity_on_boarding, 5);
        layoutCodes.put(R.layout.activity_send_feedback, 6);
        layoutCodes.put(R.layout.activity_vehicle_detail, 7);
        layoutCodes.put(R.layout.base_fragment_home, 8);
        layoutCodes.put(R.layout.car_connection_car_list_item, 9);
        layoutCodes.put(R.layout.car_connection_landing_dialog_multiple, 10);
        layoutCodes.put(R.layout.car_connection_landing_dialog_single, 11);
        layoutCodes.put(R.layout.content_history, 12);
        layoutCodes.put(R.layout.dialog_progress, 13);
        layoutCodes.put(R.layout.fragment_get_started, 14);
        layoutCodes.put(R.layout.fragment_home, 15);
        layoutCodes.put(R.layout.fragment_home_alerts, 16);
        layoutCodes.put(R.layout.fragment_home_distraction, 17);
        layoutCodes.put(R.layout.fragment_home_last_location, 18);
        layoutCodes.put(R.layout.fragment_home_more_trips_needed, 19);
        layoutCodes.put(R.layout.fragment_home_qualifying, 20);
        layoutCodes.put(R.layout.fragment_home_rewards, 21);
        layoutCodes.put(R.layout.fragment_home_score, 22);
        layoutCodes.put(R.layout.fragment_invite_family, 23);
        layoutCodes.put(R.layout.fragment_new_home_discount, 24);
        layoutCodes.put(R.layout.fragment_permissions, 25);
        layoutCodes.put(R.layout.fragment_policy, 26);
        layoutCodes.put(R.layout.fragment_policy_agent, 27);
        layoutCodes.put(R.layout.fragment_policy_contact_us_layout, 28);
        layoutCodes.put(R.layout.fragment_policy_insurance_card, 29);
        layoutCodes.put(R.layout.fragment_policy_report_claim, 30);
        layoutCodes.put(R.layout.fragment_policy_vehicles, 31);
        layoutCodes.put(R.layout.fragment_renewal_preview, 32);
        layoutCodes.put(R.layout.fragment_renewal_qualifying, 33);
        layoutCodes.put(R.layout.fragment_round_discount, 34);
        layoutCodes.put(R.layout.fragment_settings, 35);
        layoutCodes.put(R.layout.fragment_settings_additional, 36);
        layoutCodes.put(R.layout.fragment_settings_personal, 37);
        layoutCodes.put(R.layout.fragment_settings_personal_avatar, 38);
        layoutCodes.put(R.layout.fragment_trips, 39);
        layoutCodes.put(R.layout.fragment_vehicle, 40);
        layoutCodes.put(R.layout.fragment_vehicle_maintenance, 41);
        layoutCodes.put(R.layout.fragment_vehicle_maintenances, 42);
        layoutCodes.put(R.layout.fragment_vehicle_overview, 43);
        layoutCodes.put(R.layout.fragment_vehicle_recall, 44);
        layoutCodes.put(R.layout.fragment_vehicle_recalls, 45);
        layoutCodes.put(R.layout.fragment_vehicles, 46);
        layoutCodes.put(R.layout.fragmet_trips_score, 47);
        layoutCodes.put(R.layout.history_list_item, 48);
        layoutCodes.put(R.layout.list_item_family, 49);
        layoutCodes.put(R.layout.map_legend_popup, 50);
        layoutCodes.put(R.layout.map_overlay, 51);
        layoutCodes.put(R.layout.view_percentage_bar, 52);
        // This is entry 53, matching the initial capacity given above. More entries still work,
        // because SparseIntArray grows past its initial size.
        layoutCodes.put(R.layout.view_renewal_discount_avatar, 53);
    }

    /**
     * Returns the other mappers to consult alongside this one. Here that is only the base-adapters
     * mapper shipped with the androidx data binding library.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single mapper added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * Builds the binding for a single-root layout. Returns null when layoutId is not in
     * layoutCodes. Throws when the layout is known but the root view's tag is missing or does not
     * match.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // An unknown layoutId yields 0 here, because SparseIntArray.get defaults to 0.
        int localizedLayoutId = layoutCodes.get(layoutId);
        // The tag is read only after the lookup succeeds, so views of layouts not listed in this
        // table may have no tag at all.
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            // A known layout whose root has no tag fails here with a RuntimeException. It never
            // falls through to return null.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Bindings are dispatched in groups of 50 per method.
            switch((localizedLayoutId - 1) / 50) {
                // Worked example: index 50 gives (50 - 1) / 50 = 0, so it goes to the first group;
                // index 51 gives 50 / 50 = 1, so it goes to the second. An index of 101 or more
                // would give 2, match no case, and return null.
                case 0:
                    return bindFirstLayoutGroup(component, view, localizedLayoutId, tag);
                case 1:
                    return bindSecondLayoutGroup(component, view, localizedLayoutId, tag);
            }
        }
        // Reached only for layouts missing from layoutCodes, or for a group number with no case
        // above.
        return null;
    }

    /**
     * Variant for layouts whose binding spans several root views. A null or empty array returns
     * null before any lookup. For a known layout, only the first view's tag is checked. Every path
     * returns null. The only other outcome is the exception when that first tag is null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = layoutCodes.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only views[0] is inspected, so the array must be non-empty; the guard above ensures
            // that.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    /**
     * Handles indices 1 to 50. Each case accepts only the exact tag string "layout/<resource
     * name>_0". Any other tag, including one from a different layout, throws
     * IllegalArgumentException instead of returning null. The caller ensures tag is non-null.
     */
    public final ViewDataBinding bindFirstLayoutGroup(DataBindingComponent bindingComponent, View view,
            int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            case 1: {
                // The constant goes first in equals so that a tag of any type is compared without
                // a cast. A tag that is not an equal String is rejected.
                if ("layout/activity_estimate_renewal_discount_0".equals(tag)) {
                    return new ActivityEstimateRenewalDiscountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_estimate_renewal_discount is invalid. Received: " + tag);
            }
            case 2: {
                if ("layout/activity_license_plate_edit_0".equals(tag)) {
                    return new ActivityLicensePlateEditBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_license_plate_edit is invalid. Received: " + tag);
            }
            case 3: {
                if ("layout/activity_main_0".equals(tag)) {
                    return new ActivityMainBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
            }
            case 4: {
                if ("layout/activity_odometer_verification_0".equals(tag)) {
                    return new ActivityOdometerVerificationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_odometer_verification is invalid. Received: " + tag);
            }
            case 5: {
                if ("layout/activity_on_boarding_0".equals(tag)) {
                    return new ActivityOnBoardingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_on_boarding is invalid. Received: " + tag);
            }
            case 6: {
                if ("layout/activity_send_feedback_0".equals(tag)) {
                    return new ActivitySendFeedbackBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_send_feedback is invalid. Received: " + tag);
            }
            case 7: {
                if ("layout/activity_vehicle_detail_0".equals(tag)) {
                    return new ActivityVehicleDetailBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for activity_vehicle_detail is invalid. Received: " + tag);
            }
            case 8: {
                if ("layout/base_fragment_home_0".equals(tag)) {
                    return new BaseFragmentHomeBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for base_fragment_home is invalid. Received: " + tag);
            }
            case 9: {
                if ("layout/car_connection_car_list_item_0".equals(tag)) {
                    return new CarConnectionCarListItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for car_connection_car_list_item is invalid. Received: " + tag);
            }
            case 10: {
                if ("layout/car_connection_landing_dialog_multiple_0".equals(tag)) {
                    return new CarConnectionLandingDialogMultipleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for car_connection_landing_dialog_multiple is invalid. Received: " + tag);
            }
            case 11: {
                if ("layout/car_connection_landing_dialog_single_0".equals(tag)) {
                    return new CarConnectionLandingDialogSingleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for car_connection_landing_dialog_single is invalid. Received: " + tag);
            }
            case 12: {
                if ("layout/content_history_0".equals(tag)) {
                    return new ContentHistoryBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for content_history is invalid. Received: " + tag);
            }
            case 13: {
                if ("layout/dialog_progress_0".equals(tag)) {
                    return new DialogProgressBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for dialog_progress is invalid. Received: " + tag);
            }
            case 14: {
                if ("layout/fragment_get_started_0".equals(tag)) {
                    return new FragmentGetStartedBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_get_started is invalid. Received: " + tag);
            }
            case 15: {
                if ("layout/fragment_home_0".equals(tag)) {
                    return new FragmentHomeBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home is invalid. Received: " + tag);
            }
            case 16: {
                if ("layout/fragment_home_alerts_0".equals(tag)) {
                    return new FragmentHomeAlertsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_alerts is invalid. Received: " + tag);
            }
            case 17: {
                if ("layout/fragment_home_distraction_0".equals(tag)) {
                    return new FragmentHomeDistractionBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_distraction is invalid. Received: " + tag);
            }
            case 18: {
                if ("layout/fragment_home_last_location_0".equals(tag)) {
                    return new FragmentHomeLastLocationBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_last_location is invalid. Received: " + tag);
            }
            case 19: {
                if ("layout/fragment_home_more_trips_needed_0".equals(tag)) {
                    return new FragmentHomeMoreTripsNeededBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_more_trips_needed is invalid. Received: " + tag);
            }
            case 20: {
                if ("layout/fragment_home_qualifying_0".equals(tag)) {
                    return new FragmentHomeQualifyingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_qualifying is invalid. Received: " + tag);
            }
            case 21: {
                if ("layout/fragment_home_rewards_0".equals(tag)) {
                    return new FragmentHomeRewardsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_rewards is invalid. Received: " + tag);
            }
            case 22: {
                if ("layout/fragment_home_score_0".equals(tag)) {
                    return new FragmentHomeScoreBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_home_score is invalid. Received: " + tag);
            }
            case 23: {
                if ("layout/fragment_invite_family_0".equals(tag)) {
                    return new FragmentInviteFamilyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_invite_family is invalid. Received: " + tag);
            }
            // The binding class name does not follow the layout name here.
            // fragment_new_home_discount is bound by HomeDiscountCardBinding, so renaming either
            // side means updating this case.
            case 24: {
                if ("layout/fragment_new_home_discount_0".equals(tag)) {
                    return new HomeDiscountCardBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_new_home_discount is invalid. Received: " + tag);
            }
            // fragment_permissions is bound by OnboardingPermissionBindingImpl, not by a class
            // named after the layout.
            case 25: {
                if ("layout/fragment_permissions_0".equals(tag)) {
                    return new OnboardingPermissionBindingImpl(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_permissions is invalid. Received: " + tag);
            }
            case 26: {
                if ("layout/fragment_policy_0".equals(tag)) {
                    return new FragmentPolicyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_policy is invalid. Received: " + tag);
            }
            case 27: {
                if ("layout/fragment_policy_agent_0".equals(tag)) {
                    return new FragmentPolicyAgentBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_policy_agent is invalid. Received: " + tag);
            }
            case 28: {
                if ("layout/fragment_policy_contact_us_layout_0".equals(tag)) {
                    return new FragmentPolicyContactUsLayoutBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_policy_contact_us_layout is invalid. Received: " + tag);
            }
            case 29: {
                if ("layout/fragment_policy_insurance_card_0".equals(tag)) {
                    return new FragmentPolicyInsuranceCardBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_policy_insurance_card is invalid. Received: " + tag);
            }
            case 30: {
                if ("layout/fragment_policy_report_claim_0".equals(tag)) {
                    return new FragmentPolicyReportClaimBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_policy_report_claim is invalid. Received: " + tag);
            }
            case 31: {
                if ("layout/fragment_policy_vehicles_0".equals(tag)) {
                    return new FragmentPolicyVehiclesBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_policy_vehicles is invalid. Received: " + tag);
            }
            case 32: {
                if ("layout/fragment_renewal_preview_0".equals(tag)) {
                    return new FragmentRenewalPreviewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_renewal_preview is invalid. Received: " + tag);
            }
            case 33: {
                if ("layout/fragment_renewal_qualifying_0".equals(tag)) {
                    return new FragmentRenewalQualifyingBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_renewal_qualifying is invalid. Received: " + tag);
            }
            case 34: {
                if ("layout/fragment_round_discount_0".equals(tag)) {
                    return new FragmentRoundDiscountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_round_discount is invalid. Received: " + tag);
            }
            case 35: {
                if ("layout/fragment_settings_0".equals(tag)) {
                    return new FragmentSettingsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_settings is invalid. Received: " + tag);
            }
            // fragment_settings_additional is bound by SettingsViewBinding.
            case 36: {
                if ("layout/fragment_settings_additional_0".equals(tag)) {
                    return new SettingsViewBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_settings_additional is invalid. Received: " + tag);
            }
            case 37: {
                if ("layout/fragment_settings_personal_0".equals(tag)) {
                    return new FragmentSettingsPersonalBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_settings_personal is invalid. Received: " + tag);
            }
            case 38: {
                if ("layout/fragment_settings_personal_avatar_0".equals(tag)) {
                    return new FragmentSettingsPersonalAvatarBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_settings_personal_avatar is invalid. Received: " + tag);
            }
            case 39: {
                if ("layout/fragment_trips_0".equals(tag)) {
                    return new FragmentTripsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_trips is invalid. Received: " + tag);
            }
            case 40: {
                if ("layout/fragment_vehicle_0".equals(tag)) {
                    return new FragmentVehicleBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicle is invalid. Received: " + tag);
            }
            // fragment_vehicle_maintenance is bound by FragmentVehicleMaintenanceBinding2.
            // fragment_vehicle_maintenances, at index 42, uses a separate class.
            case 41: {
                if ("layout/fragment_vehicle_maintenance_0".equals(tag)) {
                    return new FragmentVehicleMaintenanceBinding2(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicle_maintenance is invalid. Received: " + tag);
            }
            case 42: {
                if ("layout/fragment_vehicle_maintenances_0".equals(tag)) {
                    return new FragmentVehicleMaintenancesBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicle_maintenances is invalid. Received: " + tag);
            }
            // fragment_vehicle_overview is bound by VehicleDetailsBinding.
            case 43: {
                if ("layout/fragment_vehicle_overview_0".equals(tag)) {
                    return new VehicleDetailsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicle_overview is invalid. Received: " + tag);
            }
            case 44: {
                if ("layout/fragment_vehicle_recall_0".equals(tag)) {
                    return new FragmentVehicleRecallBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicle_recall is invalid. Received: " + tag);
            }
            case 45: {
                if ("layout/fragment_vehicle_recalls_0".equals(tag)) {
                    return new FragmentVehicleRecallsBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicle_recalls is invalid. Received: " + tag);
            }
            case 46: {
                if ("layout/fragment_vehicles_0".equals(tag)) {
                    return new FragmentVehiclesBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragment_vehicles is invalid. Received: " + tag);
            }
            // The resource name, the tag string and the R.layout entry all use
            // fragmet_trips_score, and all three must stay identical for this case to match.
            case 47: {
                if ("layout/fragmet_trips_score_0".equals(tag)) {
                    return new FragmentTripsScoreBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for fragmet_trips_score is invalid. Received: " + tag);
            }
            case 48: {
                if ("layout/history_list_item_0".equals(tag)) {
                    return new HistoryListItemBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for history_list_item is invalid. Received: " + tag);
            }
            case 49: {
                if ("layout/list_item_family_0".equals(tag)) {
                    return new ListItemFamilyBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for list_item_family is invalid. Received: " + tag);
            }
            // Index 50 is the last one in this group. Index 51 belongs to bindSecondLayoutGroup,
            // per the (index - 1) / 50 split.
            case 50: {
                if ("layout/map_legend_popup_0".equals(tag)) {
                    return new MapLegendPopupBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for map_legend_popup is invalid. Received: " + tag);
            }
        }
        // With the current table, every index 1 to 50 has a case. This return is reached only if
        // layoutCodes gains an index in this range without a case here.
        return null;
    }

    /**
     * Handles indices 51 to 100; only 51 to 53 are used. The same exact-tag rule and
     * IllegalArgumentException apply as in the first group.
     */
    public final ViewDataBinding bindSecondLayoutGroup(DataBindingComponent bindingComponent, View view,
            int localizedLayoutId, Object tag) {
        switch(localizedLayoutId) {
            case 51: {
                if ("layout/map_overlay_0".equals(tag)) {
                    return new MapOverlayBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for map_overlay is invalid. Received: " + tag);
            }
            // view_percentage_bar is bound by PercentBarBinding.
            case 52: {
                if ("layout/view_percentage_bar_0".equals(tag)) {
                    return new PercentBarBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_percentage_bar is invalid. Received: " + tag);
            }
            // view_renewal_discount_avatar is bound by AvatarDiscountBinding.
            case 53: {
                if ("layout/view_renewal_discount_avatar_0".equals(tag)) {
                    return new AvatarDiscountBinding(bindingComponent, view);
                }
                throw new IllegalArgumentException("The tag for view_renewal_discount_avatar is invalid. Received: " + tag);
            }
        }
        // Reached for indices 54 to 100, which have no case yet. getDataBinder() passes such indices here and
        // returns this null.
        return null;
    }

    /**
     * Layout id for a root tag "layout/NAME_0", or 0 when the layout is not one of this module's.
     */
    @Override
    public int getLayoutId(String tag) {
        if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
            return 0;
        }
        String name = tag.substring("layout/".length(), tag.length() - 2);
        for (int i = 0; i < layoutCodes.size(); i++) {
            int layoutId = layoutCodes.keyAt(i);
            try {
                if (name.equals(unnamed.AppContainer.getInstance().getContext().getResources().getResourceEntryName(layoutId))) {
                    return layoutId;
                }
            } catch (android.content.res.Resources.NotFoundException ignored) {
                // not a layout of this package
            }
        }
        return 0;
    }

    /**
     * This module's bindings declare no observable variables, so only id 0 has a name.
     */
    @Override
    public String convertBrIdToString(int localId) {
        return localId == 0 ? "_all" : null;
    }
}
