/*
 * Extends the AppCompat dialog builder so each setter returns this type, which lets the colour
 * setters sit anywhere in a chain. Colours are only stored until create attaches a show listener
 * that paints the button texts, since the buttons are reachable only once the dialog is shown.
 * show and build both go through create, so the colours apply on either path.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AlertDialog;

/**
 * AlertDialog builder whose setters keep its own type, so an accent colour for the buttons can be
 * set anywhere in a chain. With {@code accented} the buttons take the accent colour once shown.
 */
public class AlertDialogBuilder extends AlertDialog.Builder {

    /**
     * Fixed at construction. When false, setAccentColor has no effect and only the per-button
     * colours apply.
     */
    private final boolean accented;
    /**
     * Null means unset. Boxed Integers tell an unset colour apart from any real colour value,
     * including 0.
     */
    private Integer accentColor;
    private Integer positiveColor;
    private Integer negativeColor;

    public AlertDialogBuilder(Context context, boolean accented) {
        super(context);
        this.accented = accented;
    }

    public AlertDialogBuilder setAccentColor(@ColorInt int color) {
        accentColor = color;
        return this;
    }

    @Override
    public AlertDialog create() {
        final AlertDialog dialog = super.create();
        // The accent path needs both the flag and a colour. An accented builder without a colour
        // falls through to the per-button branch.
        if (accented && accentColor != null) {
            dialog.setOnShowListener(d -> {
                // All three buttons take the accent, including the neutral one, which has no
                // colour setter of its own.
                for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL}) {
                    Button button = dialog.getButton(which);
                    if (button != null) {
                        button.setTextColor(accentColor);
                    }
                }
                // Runs after the accent, so an explicit positive or negative colour overrides it
                // on that button. For example, accent blue with negative red gives blue positive
                // and neutral buttons and a red negative one.
                applyButtonColors(dialog);
            });
        } else if (positiveColor != null || negativeColor != null) {
            // Without the accent, a listener is attached only when a per-button colour is set. A
            // dialog with no colours gets no show listener from here.
            dialog.setOnShowListener(d -> applyButtonColors(dialog));
        }
        return dialog;
    }

    /**
     * Null colours and absent buttons are skipped, leaving those buttons in the theme's colour.
     */
    private void applyButtonColors(AlertDialog dialog) {
        Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (positiveColor != null && positive != null) {
            positive.setTextColor(positiveColor);
        }
        Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeColor != null && negative != null) {
            negative.setTextColor(negativeColor);
        }
    }

    @Override
    public AlertDialogBuilder setTitle(int titleId) {
        super.setTitle(titleId);
        return this;
    }

    @Override
    public AlertDialogBuilder setTitle(CharSequence title) {
        super.setTitle(title);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(int messageId) {
        super.setMessage(messageId);
        return this;
    }

    @Override
    public AlertDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public AlertDialogBuilder setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNegativeButton(text, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        super.setOnDismissListener(listener);
        return this;
    }

    public AlertDialogBuilder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(textId, listener);
        return this;
    }

    @Override
    public AlertDialogBuilder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setNeutralButton(text, listener);
        return this;
    }

    /** Colour of the positive button's text once the dialog is shown. */
    public AlertDialogBuilder setPositiveButtonColor(@ColorInt int color) {
        positiveColor = color;
        return this;
    }

    /** Colour of the negative button's text once the dialog is shown. */
    public AlertDialogBuilder setNegativeButtonColor(@ColorInt int color) {
        negativeColor = color;
        return this;
    }

    /** Creates and shows the dialog. */
    public AlertDialog build() {
        // Same as show: the dialog returned is already visible.
        return show();
    }

    @Override
    public AlertDialog show() {
        // Going through this class's create attaches the colour listener before show triggers it.
        AlertDialog dialog = create();
        dialog.show();
        return dialog;
    }
}
