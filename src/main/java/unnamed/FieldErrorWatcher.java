/*
 * Clears an EditText's error on the first text change after it was set; the before and after
 * callbacks do nothing.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Clears a field's error as soon as the user edits it. */
public class FieldErrorWatcher implements TextWatcher {

    private final EditText field;

    public FieldErrorWatcher(EditText field) {
        this.field = field;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The check skips a setError call on later keystrokes once the error is gone.
        if (field.getError() != null) {
            field.setError(null);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
