/*
 * Binds the contact card's five buttons to HelpViewModel handlers, passing the tapped view to
 * each. The listeners read the field at tap time, so the model can be set after construction.
 * setViewModel is the only place where the WhatsApp button's visibility changes. The button shows
 * only when a model is present and its isWhatsAppEnabled returns true at that moment.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import ai.driveway.insurance.views.DrivewayCardView;

import com.earnix.android.drive_it.R;

/**
 * Binding for fragment_policy_contact_us_layout: the contact card's buttons call the view model;
 * the WhatsApp button shows only when the app config offers it.
 */
public class FragmentPolicyContactUsLayoutBinding extends StaticBinding {

    public final DrivewayCardView card;
    public final Button chatButton;
    public final Button supportButton;
    public final Button fraudButton;
    public final Button emergencyButton;
    public final Button whatsAppButton;

    /**
     * Null until setViewModel runs; every listener checks it and ignores taps while it is null.
     */
    private HelpViewModel mViewModel;

    public FragmentPolicyContactUsLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        card = root.findViewById(R.id.contact_us_card);
        chatButton = root.findViewById(R.id.contact_us_chat_button);
        supportButton = root.findViewById(R.id.contact_us_support_button);
        fraudButton = root.findViewById(R.id.contact_us_fraud_button);
        emergencyButton = root.findViewById(R.id.contact_us_emergency_button);
        whatsAppButton = root.findViewById(R.id.contact_us_whatsapp_button);
        // Each handler receives the clicked view v itself, not the button field.
        chatButton.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.onChatClick(v);
        });
        supportButton.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.onSupportClick(v);
        });
        fraudButton.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.onFraudClick(v);
        });
        emergencyButton.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.onEmergencyClick(v);
        });
        whatsAppButton.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.onWhatsAppClick(v);
        });
        root.setTag(null);
    }

    public HelpViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(HelpViewModel viewModel) {
        mViewModel = viewModel;
        // Checked once per call: a later change to isWhatsAppEnabled is not seen until
        // setViewModel runs again. A null model hides the button with GONE, so the other buttons
        // close the gap.
        whatsAppButton.setVisibility(viewModel != null && viewModel.isWhatsAppEnabled() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variableId is ignored: null or any HelpViewModel is taken and returns true, and
        // other types return false.
        if (variable == null || variable instanceof HelpViewModel) {
            setViewModel((HelpViewModel) variable);
            return true;
        }
        return false;
    }
}
