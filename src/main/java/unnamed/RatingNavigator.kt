/*
 * Drives the app-rating flow: showRateUsDialog opens the first dialog, whose listener sends the
 * user to the feedback screen, moves on to the store dialog, or defers through RateAppManager.
 * Choosing rate in the store dialog records the rating and opens the Play Store listing. Both
 * dialogs are shown through the given FragmentManager, and the context starts every activity.
 */
package unnamed

import ai.driveway.insurance.ui.activities.sendfeedback.SendFeedbackActivity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentManager

class RatingNavigator(
        val context: Context,
        val fragmentManager: FragmentManager
) {
    val rateOnStoreListener = object : RateOnStoreDialog.Listener {
        override fun onRate() {
            RateAppManager.getInstance().markRated()
            openStoreListing()
        }

        override fun onRemindLater() {
            RateAppManager.getInstance().scheduleRemindSoon()
        }
    }
    /**
     * Choosing feedback marks the user as never to be asked again before opening the feedback
     * screen, while choosing rate records nothing and only moves on to the store dialog.
     */
    val rateUsListener = object : RateUsDialog.Listener {
        override fun onFeedback() {
            RateAppManager.getInstance().markNeverRate()
            openSendFeedback()
        }

        override fun onRate() {
            showRateOnStoreDialog()
        }

        override fun onRemindLater() {
            RateAppManager.getInstance().scheduleRemindLater()
        }
    }

    fun openSendFeedback() {
        val feedbackIntent = Intent(context, SendFeedbackActivity::class.java)
        context.startActivity(feedbackIntent)
    }

    fun showRateOnStoreDialog() {
        val rateOnStoreDialog = RateOnStoreDialog()
        rateOnStoreDialog.setListener(rateOnStoreListener)
        rateOnStoreDialog.show(fragmentManager, "rate_on_store")
    }

    fun showRateUsDialog(dismissListener: DialogListener?) {
        val rateUsDialog = RateUsDialog()
        rateUsDialog.setListener(rateUsListener)
        rateUsDialog.setDismissListener(dismissListener)
        rateUsDialog.show(fragmentManager, "rate_us")
    }

    fun openStoreListing() {
        var appPackageName = context.packageName
        // Debug builds point to the release app's store listing
        if (appPackageName.contains(".debug"))
            // Cuts the name at the first .debug, so a.b.debug becomes a.b and any suffix after it
            // is dropped as well.
            appPackageName = appPackageName.substring(0, appPackageName.indexOf(".debug"))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName"))
        // Opens the store in a separate task and keeps it out of this app's back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")))
        }

    }
}
