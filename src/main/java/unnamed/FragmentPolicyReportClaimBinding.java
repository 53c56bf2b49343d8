/*
 * Turns two text rows into buttons that hand the tapped view to ContactInfoViewModel. The call row
 * goes to loadPhoneNumber and the web row goes to loadAccountInfo.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.earnix.android.drive_it.R;

/** Binding for fragment_policy_report_claim: call the claims line or open the claim form. */
public class FragmentPolicyReportClaimBinding extends StaticBinding {

    public final TextView reportClaimCall;
    public final TextView reportClaimWeb;

    /**
     * Only read by the two listeners; while it is null, taps do nothing.
     */
    private ContactInfoViewModel mViewModel;

    public FragmentPolicyReportClaimBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        reportClaimCall = root.findViewById(R.id.report_claim_call);
        reportClaimWeb = root.findViewById(R.id.report_claim_web);
        // The model is read at tap time, so it can be set after construction.
        reportClaimCall.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.loadPhoneNumber(v);
        });
        reportClaimWeb.setOnClickListener(v -> {
            if (mViewModel != null) mViewModel.loadAccountInfo(v);
        });
        root.setTag(null);
    }

    public ContactInfoViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(ContactInfoViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Accepts null or a ContactInfoViewModel under any variableId; other types return false.
        if (variable == null || variable instanceof ContactInfoViewModel) {
            setViewModel((ContactInfoViewModel) variable);
            return true;
        }
        return false;
    }
}
