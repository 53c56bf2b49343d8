/*
 * Shows a full-screen dialog with no title that the user cannot cancel, asking them to confirm a
 * car connection, and forwards each button tap to a TripEventListener. The dialog and its
 * data-bound layout are built once in init. Each show call refills the message, rewires the click
 * handlers and toggles the fix button. Disconnect and fix dismiss the dialog, while confirm and
 * retry leave it open.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import androidx.databinding.DataBindingUtil
import com.earnix.android.drive_it.R

class CarConnectionDialog(private val context: Context, private val carConnectionManager: TripEventListener) {

    val dialog: Dialog
    private val binding: CarConnectionLandingDialogSingleBinding

    init {
        val theme = android.R.style.Theme_DeviceDefault_DialogWhenLarge_NoActionBar
        dialog = Dialog(context, theme)
        binding = DataBindingUtil.inflate(LayoutInflater.from(context), R.layout.car_connection_landing_dialog_single, null, false)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        // With cancelable off, back presses and outside taps do not close it, so only the
        // disconnect and fix handlers dismiss it here.
        dialog.setCancelable(false)
        dialog.setContentView(binding.root)
        val window = dialog.getWindow()!!
        // A transparent window background removes the default dialog frame, so only the inflated
        // layout is drawn.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun show(connectionName: String, carName: String, showFixButton: Boolean) {
        binding.messageText.setText(TextFormatter.format(context, R.string.connection_confirmation_screen_single_car_text, connectionName, carName))
        binding.confirmButton.setOnClickListener(View.OnClickListener { onConfirmClicked(it) })
        binding.retryButton.setOnClickListener(View.OnClickListener { onRetryClicked(it) })
        binding.disconnectButton.setOnClickListener(View.OnClickListener { onDisconnectClicked(it) })
        if (showFixButton) {
            binding.fixButton.setVisibility(View.VISIBLE)
            binding.fixButton.setOnClickListener(View.OnClickListener { onFixClicked(it) })
        } else {
            // GONE also frees the button's layout space, unlike INVISIBLE.
            binding.fixButton.setVisibility(View.GONE)
        }
        dialog.show()
    }

    private fun onConfirmClicked(view: View?) {
        // Confirm reports a score of 0 to the listener and does not dismiss the dialog.
        carConnectionManager.onScoreChanged(0)
    }

    private fun onRetryClicked(view: View?) {
        carConnectionManager.onResume()
    }

    private fun onDisconnectClicked(view: View?) {
        carConnectionManager.onPause()
        dialog.dismiss()
    }

    private fun onFixClicked(view: View?) {
        carConnectionManager.onFinish()
        dialog.dismiss()
    }
}
