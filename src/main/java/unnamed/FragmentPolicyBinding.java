/*
 * Connects the policy row and the action button to two calls on PolicyViewModel. The model is only
 * held and never observed, so the views do not change when the model is replaced.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding for fragment_policy: the policy row and the accident report button call the view
 * model; the sections are child fragments of the layout.
 */
public class FragmentPolicyBinding extends StaticBinding {

    public final View viewPolicyRow;
    public final Button actionButton;

    /**
     * Read at tap time by both listeners; null until set, in which case taps are ignored.
     */
    private PolicyViewModel mViewModel;

    public FragmentPolicyBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        viewPolicyRow = root.findViewById(R.id.view_policy_row);
        actionButton = root.findViewById(R.id.action_button);
        // A tap on the row calls onPolicyClicked on the current model, if one is set.
        viewPolicyRow.setOnClickListener(v -> {
            PolicyViewModel vm = mViewModel;
            if (vm != null) {
                vm.onPolicyClicked();
            }
        });
        // The action button maps to onCrashKitClicked.
        actionButton.setOnClickListener(v -> {
            PolicyViewModel vm = mViewModel;
            if (vm != null) {
                vm.onCrashKitClicked();
            }
        });
        root.setTag(null);
    }

    public PolicyViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(PolicyViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variableId is accepted; only the type decides, with null clearing the model and
        // other types returning false.
        if (variable == null || variable instanceof PolicyViewModel) {
            setViewModel((PolicyViewModel) variable);
            return true;
        }
        return false;
    }
}
