/*
 * Wraps an AlertDialog.Builder: every text, button and cancel setter passes straight through and
 * returns this builder for chaining, while the two colour setters only record values in fields of
 * this class. create turns the wrapped builder into a dialog and attaches a show listener that
 * reads those fields; show is create followed by showing the dialog. The listener reads the fields
 * when the dialog is shown, not when it is created, so a colour set after create still reaches a
 * dialog that has not been shown yet.
 */
package unnamed

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.ColorInt
import androidx.appcompat.app.AlertDialog

/**
 * Builds the app's prompt dialogs: title, message, up to two buttons, optional button colours
 * applied once the dialog is shown. [accented] colours the positive button with the app's primary
 * colour unless another colour is set.
 */
class PromptDialogBuilder(private val context: Context, private val accented: Boolean) {

    private val builder = AlertDialog.Builder(context)
    /**
     * Null means no colour was chosen: the negative button keeps its themed colour, and so does
     * the positive one unless accented is true.
     */
    @ColorInt private var positiveColor: Int? = null
    @ColorInt private var negativeColor: Int? = null

    fun setTitle(title: CharSequence?): PromptDialogBuilder = apply { builder.setTitle(title) }

    fun setTitle(titleId: Int): PromptDialogBuilder = apply { builder.setTitle(titleId) }

    fun setMessage(message: CharSequence?): PromptDialogBuilder = apply { builder.setMessage(message) }

    fun setMessage(messageId: Int): PromptDialogBuilder = apply { builder.setMessage(messageId) }

    fun setCancelable(cancelable: Boolean): PromptDialogBuilder = apply { builder.setCancelable(cancelable) }

    fun setOnCancelListener(listener: DialogInterface.OnCancelListener?): PromptDialogBuilder =
        apply { builder.setOnCancelListener(listener) }

    fun setPositiveButton(text: CharSequence, listener: DialogInterface.OnClickListener?): PromptDialogBuilder =
        apply { builder.setPositiveButton(text, listener) }

    fun setPositiveButton(textId: Int, listener: DialogInterface.OnClickListener?): PromptDialogBuilder =
        apply { builder.setPositiveButton(textId, listener) }

    fun setNegativeButton(text: CharSequence, listener: DialogInterface.OnClickListener?): PromptDialogBuilder =
        apply { builder.setNegativeButton(text, listener) }

    fun setNegativeButton(textId: Int, listener: DialogInterface.OnClickListener?): PromptDialogBuilder =
        apply { builder.setNegativeButton(textId, listener) }

    fun setPositiveColor(@ColorInt color: Int): PromptDialogBuilder = apply { positiveColor = color }

    fun setNegativeColor(@ColorInt color: Int): PromptDialogBuilder = apply { negativeColor = color }

    /** The dialog, not shown yet; the button colours apply when it shows. */
    fun create(): AlertDialog {
        val dialog = builder.create()
        // Colouring waits for the show listener, where the dialog's buttons can be fetched; the ?.
        // skips a button getButton returns as null, such as one never added with a setter.
        dialog.setOnShowListener {
            // Example: accented with no colour set gives colorPrimary; not accented with no colour
            // gives null, so the positive button is left as themed; a colour set through
            // setPositiveColor wins in both cases.
            val positive = positiveColor
                ?: if (accented) androidx.core.content.ContextCompat.getColor(context, com.earnix.android.drive_it.R.color.colorPrimary) else null
            positive?.let { dialog.getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(it) }
            negativeColor?.let { dialog.getButton(DialogInterface.BUTTON_NEGATIVE)?.setTextColor(it) }
        }
        return dialog
    }

    fun show(): AlertDialog {
        val dialog = create()
        dialog.show()
        return dialog
    }
}
