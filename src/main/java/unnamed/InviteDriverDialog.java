/*
 * Shows an invited driver's name and phone number. onViewCreated calls populateInviteUser, which
 * rebuilds the driver from the JSON argument when the field is empty, fills in the name and wires
 * the support buttons. It then either switches to the missing-phone state or shows the formatted
 * number and wires the invite button. The invite button opens an SMS app addressed to the driver,
 * with a message from DeepLinkHandler. Either support button logs an analytics event, opens the
 * dialer with the configured support number and dismisses the dialog.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.earnix.android.drive_it.R;
import com.google.gson.Gson;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

/**
 * Dialog showing an invited driver, with an SMS invite and call-support buttons. setInviteUser
 * must be called before the dialog is shown; the driver is kept in the arguments, so a dialog
 * that the system recreates shows it again.
 */
public class InviteDriverDialog extends BaseDialogFragment {

    /**
     * Null after the system recreates the fragment, because only the arguments survive;
     * populateInviteUser then refills it from "invite_user".
     */
    private DriverData inviteUser;

    public InviteDriverDialog() {
    }

    public static InviteDriverDialog newInstance() {
        return new InviteDriverDialog();
    }

    public void setInviteUser(DriverData driverData) {
        this.inviteUser = driverData;
        Bundle args = new Bundle();
        // The driver is stored as Gson JSON, so a later fromJson into DriverData can rebuild it.
        // Any earlier arguments are replaced.
        args.putString("invite_user", new Gson().toJson(driverData));
        setArguments(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs every time the view is created, so a recreated dialog logs the screen again.
        trackScreen("invite_driver", "feedback", "invite_driver");

        // A transparent window background means only the inflated layout's own drawing is visible.
        requireDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return inflater.inflate(R.layout.dialog_invite_driver, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        populateInviteUser();
    }

    private void populateInviteUser() {
        // Every lookup below needs the inflated view. Before onViewCreated or after the view is
        // destroyed, the method returns without touching anything.
        if (getView() == null) {
            return;
        }

        // The JSON is read only when the field is empty. If there are no arguments either,
        // inviteUser stays null and is passed to InviteUserDisplay as it is.
        if (inviteUser == null && getArguments() != null) {
            inviteUser = new Gson().fromJson(getArguments().getString("invite_user"), DriverData.class);
        }
        InviteUserDisplay inviteUserDisplay = new InviteUserDisplay(inviteUser);

        TextView nameTextView = (TextView) getView().findViewById(R.id.invite_user_name);
        if (nameTextView != null) {
            nameTextView.setText(inviteUserDisplay.getName());
        }

        // Support buttons are wired before the phone check, so the generic support button that
        // showMissingPhoneState reveals already responds to taps.
        bindSupportButtons();

        // A null phone and an empty phone both count as missing. In that case the number is not
        // shown and the invite button is never wired.
        if (inviteUserDisplay.getPhone() == null || inviteUserDisplay.getPhone().equals("")) {
            showMissingPhoneState();
            return;
        }

        TextView phoneNumberTextView = (TextView) getView().findViewById(R.id.invite_user_phone_number);
        if (phoneNumberTextView != null) {
            phoneNumberTextView.setText(inviteUserDisplay.getFormattedPhone());
        }

        bindInviteButton(inviteUserDisplay);
    }

    private void bindSupportButtons() {
        if (getView() == null) {
            return;
        }

        View invalidNumberSupportButton = getView().findViewById(R.id.invite_user_dialog_invalid_number_call_support_button);
        if (invalidNumberSupportButton != null) {
            invalidNumberSupportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSupport();
                }
            });
        }

        View genericSupportButton = getView().findViewById(R.id.invite_user_dialog_generic_call_support_button);
        if (genericSupportButton != null) {
            genericSupportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callSupport();
                }
            });
        }
    }

    private void bindInviteButton(final InviteUserDisplay inviteUserDisplay) {
        if (getView() == null) {
            return;
        }

        Button inviteNowButton = (Button) getView().findViewById(R.id.invite_user_dialog_invite_now_button);
        inviteNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackAction("tap", "invite_tapped");

                // The smsto: scheme with ACTION_SENDTO targets SMS apps. The raw phone is used
                // here, not the formatted text shown in the dialog.
                Uri uri = Uri.parse("smsto:" + inviteUserDisplay.getPhone());
                String message = buildInviteMessage(inviteUserDisplay);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

                intent.putExtra("sms_body", message);

                // resolveActivity checks that some app handles the intent; without this check,
                // startActivity would throw ActivityNotFoundException when no SMS app exists.
                if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                    InviteDriverDialog.this.startActivity(intent);
                } else {
                    Log.d("HomeInviteUserDialog", "No SMS application available");
                }
            }
        });
    }

    /**
     * INVISIBLE hides the number but keeps its space, while GONE removes the invalid-number button
     * from the layout; the missing-phone label and the generic support button are then shown.
     */
    private void showMissingPhoneState() {
        setViewVisibility(R.id.invite_user_phone_number, View.INVISIBLE);
        setViewVisibility(R.id.invite_user_dialog_invalid_number_call_support_button, View.GONE);
        setViewVisibility(R.id.invite_user_dialog_missing_phone_label, View.VISIBLE);
        setViewVisibility(R.id.invite_user_dialog_generic_call_support_button, View.VISIBLE);
    }

    private void callSupport() {
        ServiceRegistry.INSTANCE.getAnalyticsService().logEvent(AnalyticsEvent.Type.user_action, "invite_driver", "feedback", "tap", "call_support_tapped");

        // The support number comes from the remote config. It is formatted in PhoneNumberUtil
        // NATIONAL style and trimmed before the tel: URI is built.
        String dialUri = "tel:" + DeepLinkHandler.formatPhoneNumber(AppContainer.getInstance().getConfigRepository().getConfig().getUiComponents().getCallSupportButton().getSupportPhoneNum(), PhoneNumberUtil.PhoneNumberFormat.NATIONAL).trim();
        Intent callIntent = new Intent(Intent.ACTION_DIAL);

        callIntent.setData(Uri.parse(dialUri));

        // The dialer starts only if an app can handle it, but the dialog is dismissed in both
        // cases.
        if (callIntent.resolveActivity(requireContext().getPackageManager()) != null) {
            startActivity(callIntent);
        }

        dismiss();
    }

    private String buildInviteMessage(InviteUserDisplay inviteUserDisplay) {
        return DeepLinkHandler.createInviteMessage(inviteUserDisplay.getInviteDetails());
    }

    /**
     * A missing id is logged instead of throwing, so a layout without one of these views still
     * works.
     */
    private void setViewVisibility(int viewId, int visibility) {
        if (getView() == null) {
            return;
        }

        View view = getView().findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        } else {
            Log.d("HomeInviteUserDialog", "Unable to set visibilty - view does not exist");
        }
    }
}
