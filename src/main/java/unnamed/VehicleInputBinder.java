/*
 * Connects the views both ways with the view model's LiveData. The text watcher writes typed text
 * into odometerData, and the observer writes odometerData back into the EditText. Each side
 * compares before it sets a value, which stops the write on one side from triggering the other
 * side again and again.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

/**
 * Ties the input, error text, and submit button of the plate and odometer screens to their
 * OdometerViewModel: typing updates the model's value, the model's value (the stored reading)
 * fills the input, and the button submits.
 */
final class VehicleInputBinder {

    private VehicleInputBinder() {
    }

    static void bind(final OdometerViewModel viewModel, LifecycleOwner owner, final EditText input,
                     final TextView error, Button submit) {
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.equals(viewModel.odometerData().getValue())) {
                    viewModel.odometerData().setValue(text);
                }
            }
        });
        submit.setOnClickListener(v -> viewModel.onSubmit());
        // Without a lifecycle owner, only the typing-to-model direction and the submit click are
        // wired. No observer is registered, so the error text, the input's visibility and
        // model-driven text never update.
        if (owner == null) {
            return;
        }
        viewModel.odometerData().observe(owner, value -> {
            String text = value == null ? "" : value;
            if (!text.equals(input.getText().toString())) {
                input.setText(text);
                // Moves the cursor to the end of the new text; after "12345" is filled in, the
                // caret sits at position 5.
                input.setSelection(text.length());
            }
        });
        viewModel.validationErrorData().observe(owner, message -> {
            error.setText(message);
            error.setVisibility(message == null ? View.GONE : View.VISIBLE);
        });
        // Only an explicit false hides the input, and INVISIBLE keeps its space in the layout;
        // null or true shows it.
        viewModel.inputVisibleData().observe(owner, visible ->
                input.setVisibility(Boolean.FALSE.equals(visible) ? View.INVISIBLE : View.VISIBLE));
    }
}
