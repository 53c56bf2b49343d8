/*
 * Looks up the agent card's views once and forwards the call and e-mail taps to whichever
 * AgentViewModel is set when the tap happens. setViewModel stores the model and, when a lifecycle
 * owner is present, observes four values on it. Those values fill the name, phone and e-mail texts
 * and show or hide the whole card. If no owner is present at that moment, nothing is observed and
 * the texts stay as they were, so the owner has to be set before the model.
 */
package unnamed;

import ai.driveway.insurance.views.AvatarView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LifecycleOwner;
import com.earnix.android.drive_it.R;

/** Binding for fragment_policy_agent: the agent card with call and e-mail buttons. */
public class FragmentPolicyAgentBinding extends StaticBinding {

    public final LinearLayout agentCard;
    public final AvatarView agentAvatar;
    public final TextView agentName;
    public final TextView agentPhone;
    public final TextView agentEmail;
    public final Button callButton;
    public final Button emailButton;

    /**
     * Read by both click listeners at tap time; while it is null, taps on the buttons do nothing.
     */
    private AgentViewModel mViewModel;

    public FragmentPolicyAgentBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        agentCard = root.findViewById(R.id.agent_card);
        agentAvatar = root.findViewById(R.id.agent_avatar);
        agentName = root.findViewById(R.id.agent_name);
        agentPhone = root.findViewById(R.id.agent_phone);
        agentEmail = root.findViewById(R.id.agent_email);
        callButton = root.findViewById(R.id.agent_call_button);
        emailButton = root.findViewById(R.id.agent_email_button);
        // The field is copied into a local so that the null check and the call act on the same
        // model even if setViewModel runs in between.
        callButton.setOnClickListener(v -> {
            AgentViewModel vm = mViewModel;
            if (vm != null) {
                vm.onCallClicked();
            }
        });
        emailButton.setOnClickListener(v -> {
            AgentViewModel vm = mViewModel;
            if (vm != null) {
                vm.onEmailClicked();
            }
        });
        // Clears the layout tag that the data binding layout leaves on the root view.
        root.setTag(null);
    }

    public AgentViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(AgentViewModel viewModel) {
        mViewModel = viewModel;
        LifecycleOwner owner = getLifecycleOwner();
        // Both the model and the owner are required; setViewModel(null) only clears the field and
        // leaves the texts and card as they were.
        if (viewModel != null && owner != null) {
            viewModel.getAgentName().observe(owner, value -> agentName.setText(value));
            viewModel.getAgentPhone().observe(owner, value -> agentPhone.setText(value));
            viewModel.getAgentEmail().observe(owner, value -> agentEmail.setText(value));
            // Only Boolean.TRUE shows the card; false or null hides it with GONE, so it takes no
            // space.
            viewModel.getAgentVisible().observe(owner, value -> agentCard.setVisibility(Boolean.TRUE.equals(value) ? View.VISIBLE : View.GONE));
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variableId is not checked: null or any AgentViewModel is accepted and returns true,
        // and other types return false.
        if (variable == null || variable instanceof AgentViewModel) {
            setViewModel((AgentViewModel) variable);
            return true;
        }
        return false;
    }
}
