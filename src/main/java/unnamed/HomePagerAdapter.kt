/*
 * Supplies five fixed fragment pages to a ViewPager. It tracks the pages that are currently
 * instantiated by position in a SparseArray, so callers can look them up with get() and switch
 * their menu visibility with setSelectedPage().
 */
package unnamed

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class HomePagerAdapter(fm: FragmentManager?) : FragmentPagerAdapter(fm!!, 1) {
    private val fragments = SparseArray<BaseFragment>()

    override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
        // The page is removed before delegating, so the array holds only live pages.
        fragments.remove(i)
        super.destroyItem(container, i, obj)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as BaseFragment
        fragments.put(position, fragment)
        return fragment
    }

    override fun getItem(i: Int): Fragment {
        // Any index other than 0 to 4 falls back to a new HomeFragment.
        return when (i) {
            0 -> HomeFragment()
            1 -> Page1Fragment()
            2 -> VehiclesFragment()
            3 -> PolicyFragment()
            4 -> Page4Fragment()
            else -> HomeFragment()
        }
    }

    fun setSelectedPage(selectedPageIndex: Int) {
        // Only pages currently in the array are touched: the selected page gets menu visibility
        // true and every other page false.
        for (i in 0 until fragments.size()) {
            val fragmentId = fragments.keyAt(i)
            if (fragmentId == selectedPageIndex) {
                fragments[fragmentId].setMenuVisibility(true)
            } else {
                fragments[fragmentId].setMenuVisibility(false)
            }
        }
    }

    override fun getCount(): Int {
        return 5
    }

    override fun getItemPosition(`object`: Any): Int {
        return -2
    }

    /**
     * Returns null for a position that was never instantiated or has been destroyed.
     */
    operator fun get(position: Int): BaseFragment? {
        return fragments[position]
    }
}
