/*
 * Data-binding base for the feedback screen. It exposes the toolbar and the feedback text field
 * the code reads, and carries the view model that a generated subclass stores and binds.
 */
package unnamed;

import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_send_feedback that the code reads, and its view model;
 * ActivitySendFeedbackBinding builds it.
 */
public abstract class SendFeedbackBinding extends ViewDataBinding {

    public final Toolbar toolbar;
    public final EditText feedbackInput;

    /**
     * This stays null until the subclass's setViewModel assigns it. getViewModel returns null
     * before then.
     */
    protected SendFeedbackViewModel mViewModel;

    protected SendFeedbackBinding(Object bindingComponent, View root, int localFieldCount, Toolbar toolbar,
                                  EditText feedbackInput) {
        super(bindingComponent, root, localFieldCount);
        this.toolbar = toolbar;
        this.feedbackInput = feedbackInput;
    }

    public SendFeedbackViewModel getViewModel() {
        return mViewModel;
    }

    /**
     * The generated subclass stores the model and schedules the layout's bindings to refresh.
     */
    public abstract void setViewModel(SendFeedbackViewModel viewModel);
}
