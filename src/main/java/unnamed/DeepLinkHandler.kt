package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import com.google.android.gms.maps.model.LatLng
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Opens links the app receives (web pages, mail, phone numbers) and formats phone numbers and
 * points for display.
 */
object DeepLinkHandler {

    /**
     * [number] in [format] for the device's region; the number as given when it cannot be parsed,
     * null when there is none.
     */
    @JvmStatic
    fun formatPhone(number: String?, format: PhoneNumberUtil.PhoneNumberFormat): String? {
        if (number.isNullOrBlank()) return null
        val util = PhoneNumberUtil.getInstance()
        return try {
            util.format(util.parse(number, Locale.getDefault().country.ifEmpty { "US" }), format)
        } catch (e: NumberParseException) {
            number
        }
    }

    @JvmStatic
    fun formatPhoneNumber(number: String?, format: PhoneNumberUtil.PhoneNumberFormat): String? =
        formatPhone(number, format)

    @JvmStatic
    fun formatNumber(number: String?, format: PhoneNumberUtil.PhoneNumberFormat): String? =
        formatPhone(number, format)

    @JvmStatic
    fun toLatLng(point: GeoPoint): LatLng = LatLng(point.latitude, point.longitude)

    @JvmStatic
    fun toLatLng(location: Location): LatLng = LatLng(location.latitude, location.longitude)

    @JvmStatic
    fun toLatLng(latLng: LatLng): LatLng = latLng

    /** Opens [url] from a screen: mail links in a mail app, anything else in its viewer. */
    @JvmStatic
    fun handle(url: String, activity: Activity) {
        val uri = Uri.parse(url)
        if ("mailto".equals(uri.scheme, ignoreCase = true)) {
            openEmail(activity, uri)
        } else {
            open(url, activity)
        }
    }

    /** Opens [link] in the app that handles it; from a non-activity context it starts a new task. */
    @JvmStatic
    fun open(link: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Nothing can show the link.
        }
    }

    @JvmStatic
    fun openEmail(activity: Activity, uri: Uri) {
        try {
            activity.startActivity(Intent(Intent.ACTION_SENDTO, uri))
        } catch (e: ActivityNotFoundException) {
            // No mail app.
        }
    }

    /**
     * The analytics source name of an app picked in a chooser: the last part of its package name,
     * e.g. "maps" for com.google.android.apps.maps, "waze" for com.waze.
     */
    @JvmStatic
    fun sourceOf(packageName: String): String = packageName.substringAfterLast('.')

    /**
     * The SMS text inviting [driver] to the app, addressed by first name when there is one.
     */
    @JvmStatic
    fun createInviteMessage(driver: DriverData?): String {
        val context = AppContainer.getInstance().appContext
        val firstName = driver?.firstName?.trim()
        return if (firstName.isNullOrEmpty()) {
            context.getString(com.earnix.android.drive_it.R.string.invite_sms_body)
        } else {
            context.getString(com.earnix.android.drive_it.R.string.invite_driver_sms_body_format, firstName)
        }
    }

    /**
     * Opens the SMS app with an invitation to [recipients] (cell numbers joined by ';'), for a
     * result with [requestCode]. Without an SMS app nothing opens.
     */
    @JvmStatic
    fun launchInviteIntent(activity: Activity, recipients: String, requestCode: Int) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(recipients, ";")))
        intent.putExtra("sms_body", activity.getString(com.earnix.android.drive_it.R.string.invite_sms_body))
        try {
            activity.startActivityForResult(intent, requestCode)
        } catch (e: ActivityNotFoundException) {
            android.util.Log.w("DeepLinkHandler", "no SMS app for the invite")
        }
    }
}
