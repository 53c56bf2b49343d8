/*
 * Shows a non-cancelable power-saving prompt whose text, optional custom view and buttons come
 * from a manufacturer-specific hint, and reports appearances and taps to analytics. The
 * AlertDialog is built on the first show() and kept, so later calls only re-show it if it is
 * hidden. Outcomes reach the caller through DialogPresenter.DialogListener, and the dismiss
 * listener calls onConfirm on every dismissal, including ones the buttons start.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import com.earnix.android.drive_it.R

class PsmDialog(
    private val device: AppBuildInfo,
) : DialogPresenter {
    private var dialog: AlertDialog? = null

    override fun show(
        activity: Activity?,
        listener: DialogPresenter.DialogListener?,
    ) {
        var dialogRef = activity ?: return

        // The dialog is built once with the first activity passed; later calls with another
        // activity reuse it, and their activity is ignored.
        dialog.let {
            if (it == null) {
                trackPromptAppeared()

                val builder = AlertDialogBuilder(dialogRef, true)
                builder.setCancelable(false)

                // Matched exactly against the manufacturer string, so any other value falls to
                // PowerSaveHintPopup.
                val hint: PowerSaveHintCallbacks =
                    when (device.manufacturer) {
                        "samsung" -> PowerSaveDialog(dialogRef, device)
                        "sony" -> SonyPowerSaveHint(dialogRef, device)
                        else -> PowerSaveHintPopup(dialogRef, device)
                    }
                builder.setTitle(hint.title)
                builder.setMessage(hint.message)

                hint.view?.let { builder.setView(it) }

                builder.setOnDismissListener {
                    listener?.onConfirm()
                    hint.onDismiss()
                }

                hint.primaryButtonText?.let { primaryText ->
                    builder.setPositiveButton(primaryText) { dlg: DialogInterface?, _: Int ->
                        hint.onPrimaryAction()
                        ServiceRegistry.instance.analyticsService.track(
                            AnalyticsEvent.Type.user_action,
                            "psm_dialog",
                            "app_assistance",
                            "tap",
                            "settings_tapped",
                        )
                        // Dismissing here fires the dismiss listener, so a tap on this button
                        // reaches the listener as both onConfirm and onCancel.
                        dlg?.dismiss()
                        device.openBatterySaverSettings(dialogRef)
                        listener?.onCancel()
                    }
                }

                // AlertDialog closes itself after a button click, so the dismiss listener also
                // calls onConfirm alongside onDismissed.
                hint.secondaryButtonText?.let { secondaryText ->
                    builder.setNegativeButton(secondaryText) { _: DialogInterface?, _: Int ->
                        hint.onSecondaryAction()
                        ServiceRegistry.instance.analyticsService.track(
                            AnalyticsEvent.Type.user_action,
                            "psm_dialog",
                            "app_assistance",
                            "tap",
                            "exit",
                        )
                        listener?.onDismissed()
                    }
                }

                // The custom view's next button follows the positive button's settings path but
                // skips hint.onPrimaryAction and the analytics event.
                hint.view?.findViewById<View>(R.id.button_next)?.setOnClickListener {
                    dialog?.dismiss()
                    device.openBatterySaverSettings(dialogRef)
                    listener?.onCancel()
                }

                dialog = builder.create()
                dialog?.show()
                dialog?.window?.let { it.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT) }
            } else if (!it.isShowing) {
                trackPromptAppeared()
                it.show()
            }
        }
    }

    /**
     * Hides without clearing dialog, so the next show() re-shows the same instance and logs
     * another appearance.
     */
    override fun dismiss() {
        dialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    private fun trackPromptAppeared() {
        ServiceRegistry.instance.analyticsService.track(
            AnalyticsEvent.Type.app_action,
            "psm_dialog",
            "app_assistance",
            "prompt",
            "psm_dialog_appeared",
        )
    }
}
