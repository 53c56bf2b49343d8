package unnamed

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View

/**
 * One device family's power-save hint for PsmDialog: its title, explanation, optional custom
 * view and button texts, and what each button does. The hints name these parts differently
 * (message or explanation, primary button text or positive label, ...); each name falls back to
 * the other so that a hint only gives one of them.
 */
interface PowerSaveHintCallbacks {

    val title: CharSequence?

    val explanation: CharSequence?
        get() = null

    val message: CharSequence?
        get() = explanation

    val view: View?
        get() = createView()

    fun createView(): View? = null

    val positiveLabel: String?
        get() = null

    val negativeLabel: String?
        get() = null

    val primaryButtonText: String?
        get() = positiveLabel

    val secondaryButtonText: String?
        get() = negativeLabel

    fun onPrimaryAction() = onPositiveClick()

    fun onSecondaryAction() = onNegativeClick()

    fun onTertiaryAction() = onHintClick()

    fun onPositiveClick() {}

    fun onNegativeClick() {}

    fun onHintClick() {}

    fun onDismiss() {}

    /** Records which hint led the user to the settings. */
    fun logFix(kind: String) = logAction("fix", kind)

    fun logNotNow(kind: String) = logAction("not_now", kind)

    fun logDismiss(kind: String) = logAction("dismiss", kind)

    fun logPositiveAction(kind: String) = logFix(kind)

    fun logNegativeAction(kind: String) = logNotNow(kind)

    fun logHintAction(kind: String) = logAction("hint", kind)

    fun handlePrimaryAction(kind: String) = logFix(kind)

    fun handleSecondaryAction(kind: String) = logNotNow(kind)

    fun handleTertiaryAction(kind: String) = logHintAction(kind)

    fun logAction(action: String, kind: String) {
        ServiceRegistry.pinger.logMessage(PingManager.EventType.psm, "$action:$kind")
    }

    /** The explanation in the hint's grey, slightly smaller style. */
    fun buildMessage(text: CharSequence): CharSequence = buildSpannable(text)

    fun formatMessage(text: CharSequence): CharSequence = buildSpannable(text)

    fun buildSpannable(text: CharSequence): CharSequence =
        SpannableStringBuilder(text).apply {
            setSpan(ForegroundColorSpan(0xff888888.toInt()), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(RelativeSizeSpan(0.9f), 0, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
}
