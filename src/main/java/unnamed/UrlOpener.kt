/*
 * Opens a URL from an Activity using case-insensitive substring tests. Anything containing
 * "mailto" goes to DeepLinkHandler.openEmail, anything containing ".pdf" goes through a chooser
 * with a PDF MIME type, and everything else gets a plain ACTION_VIEW intent. A missing handler is
 * caught and its stack trace printed, so openUrl returns true whenever it returns.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import java.util.Locale

class UrlOpener {

    val TAG = UrlOpener::class.java.simpleName

    fun openUrl(url: String, activity: Activity): Boolean {
        // The test matches "mailto" anywhere in the URL, not only as the scheme, and it runs
        // before the PDF check.
        if (url.lowercase(Locale.getDefault()).contains("mailto")) {
            DeepLinkHandler.openEmail(activity, Uri.parse(url))
            return true
        }
        if (url.lowercase(Locale.getDefault()).contains(".pdf")) {
            try {
                val target = Intent.createChooser(createPdfIntent(url), "")
                // Assigning flags replaces any flags the chooser intent already had, rather than
                // adding to them.
                target.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(target)
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        } else {
            try {
                activity.startActivity(createViewIntent(url))
            } catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }
        }
        return true
    }

    fun createViewIntent(url:String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    fun createPdfIntent(url:String): Intent {
        val uri = Uri.parse(url)
        val target = Intent(Intent.ACTION_VIEW)
        // Setting the type explicitly asks for a PDF-capable handler instead of letting the system
        // infer one from the URI.
        target.setDataAndType(uri, "application/pdf")
        return target
    }
}
