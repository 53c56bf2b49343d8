/*
 * Supplies the title, explanation, button labels, layout and actions for a power-saving hint
 * popup, each action passing the key special to its handler.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.earnix.android.drive_it.R

/**
 * Hints and actions that are specific to Sony power-saving experience.
 */
public class SonyPowerSaveHint(
    private val context: Context,
    private val device: AppBuildInfo
) : PowerSaveHintCallbacks {
    override val title: CharSequence
        get() = context.getText(R.string.power_save_mode_popup_sony_title)
    /**
     * Inserts the short app name into the explanation text before turning it into a spannable.
     */
    override val explanation: CharSequence
        get() = buildSpannable(TextFormatter.format(context, R.string.power_save_mode_popup_sony_explanation_text, R.string.common_app_name_short))
    override val primaryButtonText: String
        get() = context.getString(R.string.common_button_fix_now)
    override val secondaryButtonText: String
        get() = context.getString(R.string.common_not_now_button)
    /**
     * Each read inflates a new view; with a null root, the layout's own root layout parameters are
     * not applied.
     */
    override val view: View
        get() = LayoutInflater.from(context).inflate(R.layout.psm_hint_3_layout, null)

    override fun onPrimaryAction() {
        handlePrimaryAction("special")
    }

    override fun onSecondaryAction() {
        handleSecondaryAction("special")
    }

    override fun onTertiaryAction() {
        handleTertiaryAction("special")
    }
}
