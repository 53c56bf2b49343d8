/*
 * Supplies the three vehicle tabs of a ViewPager (overview, service, recalls), each built for the
 * same vehicleId. A fragment is created on the first request for its page and kept in
 * fragmentCache, so later getItem calls for that page return the same instance.
 */
package unnamed

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.earnix.android.drive_it.R

class DigitalGloveboxPagerAdapter(fm: FragmentManager, val context: Context, val vehicleId: String) : androidx.fragment.app.FragmentStatePagerAdapter(fm, 1) {

    val fragmentCache = LinkedHashMap<Int, BaseFragment>()

    override fun getPageTitle(page: Int): CharSequence {
        return when (page) {
            TAB_OVERVIEW -> context.getString(R.string.digital_glovebox_tab_overview_label)
            TAB_SERVICE -> context.getString(R.string.digital_glovebox_tab_service_label)
            TAB_RECALLS -> context.getString(R.string.digital_glovebox_tab_recalls_label)

            else -> context.getString(R.string.digital_glovebox_tab_overview_label)
        }
    }

    /**
     * An unknown index gets an overview fragment cached under that index, though getCount of 3
     * keeps the pager to pages 0 to 2.
     */
    override fun getItem(page: Int): Fragment {
        if (fragmentCache[page] == null) {
            fragmentCache[page] = when(page) {
                TAB_OVERVIEW -> VehicleOverviewFragment.newInstance(vehicleId)
                TAB_SERVICE -> VehicleMaintenancesFragment.newInstance(vehicleId)
                TAB_RECALLS -> VehicleRecallsFragment.newInstance(vehicleId)
                // Fallback
                else -> VehicleOverviewFragment.newInstance(vehicleId)
            }
        }
        // Cannot be null here, because the branch above stores a fragment for any page that was
        // missing.
        return fragmentCache[page]!!
    }

    override fun getCount() = 3

   companion object {
       const val TAB_OVERVIEW = 0
       const val TAB_SERVICE = 1
       const val TAB_RECALLS = 2
   }
}
