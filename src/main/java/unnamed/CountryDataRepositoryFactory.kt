/*
 * Builds a SessionStore whose country list is computed once, on first use, from libphonenumber's
 * supported regions with names in the device's current language. Its default pick comes from the
 * SIM country, or else from the device locale.
 */
package unnamed

import android.content.Context
import android.telephony.TelephonyManager
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.util.Locale

/**
 * Builds the country list from libphonenumber's supported regions, sorted by name in the
 * device's language.
 */
object CountryDataRepositoryFactory {

    @JvmStatic
    fun create(context: Context): SessionStore {
        val appContext = context.applicationContext ?: context
        return object : SessionStore {
            /**
             * Lazy, so PhoneNumberUtil is loaded and the list sorted on the first getCountries or
             * getDefaultIndex call, not in create. Sorting by the localized name puts Germany
             * under D on a German device.
             */
            private val countryList: List<SessionStore.CountryItem> by lazy {
                val util = PhoneNumberUtil.getInstance()
                util.supportedRegions
                    .map { region -> SessionStore.CountryItem(region, Locale("", region).displayCountry, util.getCountryCodeForRegion(region)) }
                    .sortedBy { it.name }
            }

            override fun getCountries(): List<SessionStore.CountryItem> = countryList

            override fun getDefaultIndex(): Int {
                val telephony = appContext.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
                // An empty SIM country falls back to the locale's country. The value is uppercased
                // because region codes are upper case, such as "US".
                val region = (telephony?.simCountryIso?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country).uppercase(Locale.US)
                val index = countryList.indexOfFirst { it.isoCode == region }
                // An unknown region, or an empty locale country, gives index 0, the first country
                // alphabetically.
                return if (index >= 0) index else 0
            }
        }
    }
}
