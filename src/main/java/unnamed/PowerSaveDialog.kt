/*
 * Builds the content of a power-save-mode hint when it is constructed, and exposes it through the
 * PowerSaveHintCallbacks properties. The Android version, whether the device has Samsung
 * Experience, and the One UI version together pick one of three layout, title and message sets.
 * The button labels start as "fix now" and "not now". Only the oldest One UI branch clears them.
 * Every click callback logs its action with the same "special" tag.
 */
package unnamed

import android.content.Context
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.earnix.android.drive_it.R

class PowerSaveDialog(
    private val context: Context,
    private val device: AppBuildInfo
) : PowerSaveHintCallbacks {

    private val supported: Boolean = SamsungDeviceHelper.hasSamsungExperience(context)
    private val oneUiVersion: Int = device.oneUiVersion()
    /**
     * The Int is compared with a Float through Kotlin's mixed compareTo: version 3 gives isOneUi3
     * true and isOneUi4 false.
     */
    private val isOneUi3: Boolean = oneUiVersion >= 3.0f
    private val isOneUi4: Boolean = oneUiVersion >= 4.0f

    override var positiveLabel: String? = context.getString(R.string.common_button_fix_now)
    override var negativeLabel: String? = context.getString(R.string.common_not_now_button)
    override var view: View? = null
    override var title: CharSequence? = null
    override var message: CharSequence? = null

    init {
        // Below Android P, or without Samsung Experience, the generic hint is shown, so the
        // Samsung branches need both P or newer and Samsung Experience.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || !supported) {
            view = LayoutInflater.from(context).inflate(R.layout.psm_hint_2_layout, null)
            title = context.getText(R.string.power_save_mode_popup_title) as String
            message = formatMessage(
                TextFormatter.format(
                    context,
                    R.string.power_save_mode_popup_explanation_text,
                    R.string.common_app_name_short
                )
            )
        } else if (isOneUi3) {
            view = LayoutInflater.from(context).inflate(R.layout.psm_hint_3_layout, null)
            title = context.getText(R.string.psm_samsung_oneui3_popup_title)
            message = formatMessage(context.getText(R.string.psm_samsung_oneui3_popup_explanation_text))
            // Only the inner hint label differs between One UI 3 and 4, so one layout serves both.
            view?.let {
                if (isOneUi4) {
                    (it.findViewById<View>(R.id.inner_hint) as TextView).setText(R.string.psm_samsung_oneui4_hint_button_label)
                } else {
                    (it.findViewById<View>(R.id.inner_hint) as TextView).setText(R.string.psm_samsung_oneui3_hint_button_label)
                }
            }
        } else {
            // This branch covers Samsung devices on P or newer whose One UI version is below 3.
            view = LayoutInflater.from(context).inflate(R.layout.samsung_one_ui_explanation_dialog, null)
            title = context.getText(R.string.psm_samsung_oneui2_popup_title)
            // Both button labels are cleared, so this variant supplies no positive or negative
            // label.
            positiveLabel = null
            negativeLabel = null
            // The spans cover the whole text, from 0 to its length, and make it gray at 90% size;
            // being exclusive at both ends, they do not extend over text inserted at either edge.
            message = SpannableStringBuilder(context.getText(R.string.psm_samsung_oneui2_popup_explanation_text)).apply {
                val len = this.length
                setSpan(ForegroundColorSpan(0xff888888.toInt()), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                setSpan(RelativeSizeSpan(0.9f), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    }

    /**
     * All three handlers pass the same "special" tag, so the variant shown is not told apart in
     * the logs.
     */
    override fun onPositiveClick() {
        logPositiveAction("special")
    }

    override fun onNegativeClick() {
        logNegativeAction("special")
    }

    override fun onHintClick() {
        logHintAction("special")
    }
}
