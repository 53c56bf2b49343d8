/*
 * Shows one full-size text page per string in a ViewPager, copying the look of an existing text
 * view rather than inflating a layout. The pager keeps each page view as its item key:
 * instantiateItem creates and adds it, and destroyItem removes it.
 */
package unnamed

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter

/**
 * One page per rewards message; each page is a text view styled like [template] (size, colour,
 * gravity, padding).
 */
class RewardsPagerAdapter(
    private val pages: List<String>,
    private val template: TextView,
    private val context: Context
) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    /**
     * The key returned by instantiateItem is the page view itself, so identity is the whole match.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = TextView(context)
        // textSize is already in pixels, so setting it with COMPLEX_UNIT_PX keeps the template's
        // size. Using sp would scale it a second time.
        page.setTextSize(TypedValue.COMPLEX_UNIT_PX, template.textSize)
        page.setTextColor(template.textColors)
        page.gravity = template.gravity
        page.setPadding(template.paddingLeft, template.paddingTop, template.paddingRight, template.paddingBottom)
        page.text = pages[position]
        container.addView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The object is the TextView returned by instantiateItem for this position.
        container.removeView(`object` as View)
    }
}
