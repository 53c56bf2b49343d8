/*
 * Text-field end-icon delegate whose reset removes the click listener, drawable and content
 * description from its TextInputLayout's end icon.
 */
package unnamed;

import com.google.android.material.textfield.TextInputLayout;

public class EndIconResetter extends TextFieldEndIconDelegate {
    public EndIconResetter(TextInputLayout textInputLayout) {
        super(textInputLayout, 0);
    }

    @Override
    public void reset() {
        textInputLayout.setEndIconOnClickListener(null);
        textInputLayout.setEndIconDrawable(null);
        textInputLayout.setEndIconContentDescription(null);
    }
}
