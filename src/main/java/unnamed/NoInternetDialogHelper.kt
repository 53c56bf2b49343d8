/*
 * Shows the shared awareness dialog with the no-internet title and explanation strings. A null
 * activity shows nothing.
 */
package unnamed

import android.app.Activity
import com.earnix.android.drive_it.R

class NoInternetDialogHelper : AwarenessDialogHelper() {

    fun showNoInternetDialog(activity: Activity?) {
        activity?.let {
            val title = it.getString(R.string.no_internet_error_message_title)
            val explanation = it.getString(R.string.no_internet_error_explanantion_text)
            super.showDialog(it, title, explanation)
        }
    }

}
