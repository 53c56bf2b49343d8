/*
 * Data binding for the send-feedback screen that wires the feedback input to the view model
 * through a text watcher. Every edit is pushed into the view model. The model must therefore be
 * set through setViewModel or setVariable before typing reaches it; until then edits are ignored.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding for activity_send_feedback: the typed text goes to the view model's feedbackText and
 * onTextChanged (which enables Send).
 */
public class ActivitySendFeedbackBinding extends SendFeedbackBinding {

    public ActivitySendFeedbackBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, root.findViewById(R.id.toolbar), root.findViewById(R.id.feedback_input));
        // Only onTextChanged acts. The before and after callbacks are left empty because the model
        // needs just the resulting text.
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                SendFeedbackViewModel vm = mViewModel;
                if (vm != null) {
                    // The new text is stored before onTextChanged is called with the same edit.
                    vm.getFeedbackText().update(s.toString());
                    vm.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // The root's tag is cleared before setRootTag stores the binding's own tag on it.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void setViewModel(SendFeedbackViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The variable id is not checked. A null or a SendFeedbackViewModel becomes the view
        // model, so passing null detaches it. Anything else is refused.
        if (variable == null || variable instanceof SendFeedbackViewModel) {
            setViewModel((SendFeedbackViewModel) variable);
            return true;
        }
        return false;
    }
}
