/*
 * Supplies the generic power save mode hint: its title, message, layout view and button labels all
 * come from app resources. Dismiss, primary and secondary actions each log a matching event tagged
 * generic.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import com.earnix.android.drive_it.R

class PowerSaveHintPopup(private val context: Context, private val device: AppBuildInfo) : PowerSaveHintCallbacks
{
    override val title: CharSequence
        get() = context.getText(R.string.power_save_mode_popup_generic_title)

    override fun onDismiss()
    {
        logDismiss("generic")
    }

    override fun onPrimaryAction()
    {
        logFix("generic")
    }

    override fun onSecondaryAction()
    {
        logNotNow("generic")
    }

    override fun createView(): View
    {
        val inflater = LayoutInflater.from(context)
        // Inflated with no parent, so the root's layout parameters are not applied and the view is
        // not attached to anything.
        return inflater.inflate(R.layout.psm_hint_1_layout, null)
    }

    // explanation text with the short app name filled in
    override val message: CharSequence
        get() = buildMessage(TextFormatter.format(
                context,
                R.string.power_save_mode_popup_generic_explanation_text,
                R.string.common_app_name_short
                ))

    override val primaryButtonText: String
        get() = context.getString(R.string.common_button_fix_now)
    override val secondaryButtonText: String
        get() = context.getString(R.string.common_not_now_button)
}
