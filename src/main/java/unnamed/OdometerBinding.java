/*
 * Abstract data binding for the odometer screen. The constructor stores the three views the code
 * reaches directly, and a concrete subclass implements setViewModel.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

/**
 * Views of activity_odometer_verification that the code reads, and its view model;
 * ActivityOdometerVerificationBinding builds it.
 */
public abstract class OdometerBinding extends ViewDataBinding {

    public final EditText odometerInput;
    public final TextView odometerError;
    public final Button actionButton;

    /**
     * Null until something assigns it; getViewModel returns it as stored.
     */
    protected OdometerViewModel mViewModel;

    /**
     * The first three arguments go to ViewDataBinding, where localFieldCount is the number of
     * observable fields the binding tracks; the views are kept unchanged.
     */
    protected OdometerBinding(Object bindingComponent, View root, int localFieldCount, EditText odometerInput,
                              TextView odometerError, Button actionButton) {
        super(bindingComponent, root, localFieldCount);
        this.odometerInput = odometerInput;
        this.odometerError = odometerError;
        this.actionButton = actionButton;
    }

    public OdometerViewModel getViewModel() {
        return mViewModel;
    }

    public abstract void setViewModel(OdometerViewModel viewModel);
}
