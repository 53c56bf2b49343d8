/*
 * Shows a swipeable score card made of a view pager, a page indicator, a score ring and a rank
 * header. The view model, attached in onViewCreated, supplies summaryData; each update is stored
 * in pagerData and bound to the views, with currentPageIndex clamped to the new page count. During
 * a swipe, onPageScrolled redraws header, indicator and ring drag offset for the pager's target
 * page, and when a settling scroll reaches idle the ring and rank animate for that page. A
 * one-shot global layout listener sizes the score ring from the scroll view's measured size.
 */
package unnamed

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import com.pririvia.bestdriver.ui.view.VirtualScrollView
import com.pririvia.bestdriver.ui.view.VirtualViewPager
import com.earnix.android.drive_it.R

class ScoreCardFragment : BindingFragment<FragmentHomeScoreBinding>(), ViewPager.OnPageChangeListener {

    /**
     * Raised on SETTLING and cleared on the next IDLE, so the ring re-animates once per swipe that
     * settles onto a page.
     */
    private var isScrolling = false
    /**
     * Kept across data updates; bindPagerData clamps it to the new page count.
     */
    private var currentPageIndex = 0
    private var pagerData: TripsScoreViewModel.TripsScoreUiModel? = null
    /**
     * Passed to the pager in setupViews, so it takes effect only if assigned before onCreateView
     * runs.
     */
    var pagerAdapter: VirtualViewPager.SwipeCallback? = null

    override val layoutId: Int
        get() = R.layout.fragment_home_score

    override fun onDestroyView() {
        binding.viewModel?.onInit()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        binding.lifecycleOwner = this
        setupViews()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = ModuleDefinition(this).get(TripsScoreViewModel::class.java)

        observeViewModel()
    }

    private fun setupViews() {
        binding.viewPager.setOnPageChangeListener(this)
        binding.viewPager.setSwipeCallback(pagerAdapter, false)

        // The root must be a VirtualScrollView or this cast throws.
        val v = binding.root as VirtualScrollView
        v.setViewPager(binding.viewPager)
        val btnText = getString(R.string.trips_screen_scores_card_collapse_button)
        val btnContent = SpannableString(btnText)
        btnContent.setSpan(UnderlineSpan(), 0, btnContent.length, 0)
        binding.cardHeader.collapseButton.text = btnContent

        binding.cardHeader.titleText.setTextColor(ThemeColors.getTextColor(requireContext()))

        // Ring sizing waits for the first layout pass, when measured sizes are available.
        v.viewTreeObserver.addOnGlobalLayoutListener(GlobalLayoutListener(v, this))

        binding.scoreRing.setMainTextColor(ThemeColors.getTextColor(requireContext()))
        binding.scoreRing.setRingColor1(ContextColors.getColor(
            binding.root.context,
            R.color.scoreColorGreen
        ))
        binding.scoreRing.setRingColor2(ContextColors.getColor(
            binding.root.context,
            R.color.scoreColorGreen
        ))
        binding.scoreRing.setInnerRingColor1(ContextColors.getColor(
            binding.root.context,
            R.color.scoreColorRed
        ))
        binding.scoreRing.setInnerRingColor2(ContextColors.getColor(
            binding.root.context,
            R.color.scoreColorRed
        ))
        binding.pageIndicator.setDotSelectedColor(ThemeColors.getTextColor(requireContext()))
    }

    private fun observeViewModel() {
        // observeViewModel is called only after the view model is attached in onViewCreated;
        // without one nothing is observed.
        val viewModel = binding.viewModel ?: return
        viewModel.summaryData.observe(viewLifecycleOwner) { data -> onDataChanged(data) }
    }

    private fun onDataChanged(data: TripsScoreViewModel.TripsScoreUiModel) {
        setPagerData(data)
    }

    private fun setPagerData(data: TripsScoreViewModel.TripsScoreUiModel) {
        pagerData = data
        bindPagerData()
    }

    private fun bindPagerData() {
        val data = pagerData ?: return

        val itemCount = data.pagerItems.size
        // Pager and indicator get the same count so dot positions match pages.
        binding.viewPager.setPageCount(itemCount)
        binding.pageIndicator.setPageCount(itemCount)

        binding.summaryText.text = data.summary
        binding.headingText.text = getString(R.string.trips_screen_scores_card_based_label)
        binding.headingText.visibility = View.VISIBLE
        binding.summaryText.visibility = View.VISIBLE

        // Keeps the index in range for the new data: an index of 4 with 3 new pages becomes 2.
        currentPageIndex = Math.min(itemCount - 1, currentPageIndex)

        val item = data.pagerItems[currentPageIndex]

        // Empty data overwrites the heading and summary set above with the no-score texts and puts
        // the ring in its no-data state; the current item still drives the header and rank.
        if (data.empty) {
            binding.scoreRing.setNoData(true)
            binding.headingText.text = getString(R.string.trips_screen_scores_card_no_score_title)
            binding.summaryText.text = getString(R.string.trips_screen_scores_card_no_score_text)
        } else {
            binding.scoreRing.setNoData(false)
            binding.scoreRing.setScoreUI(item.scoreColor)
            binding.scoreRing.animateScore(item.percent, item.percentAvg)
        }

        // Offset 0 and direction 0 draw the page at rest.
        updatePageDetails(currentPageIndex, 0f, 0, item)
        binding.cardHeader.rankView.startAnimation(item.rank)
    }

    private fun updatePageDetails(index: Int, offset: Float, direction: Int, item: ScorePagerDataItem) {
        binding.pageIndicator.onPageScrolled(index, offset)
        binding.cardHeader.detailsView.setTitleAndBody(item.title, item.subtitle)
        binding.cardHeader.titleText.text = item.title

        binding.scoreRing.setDragOffset(offset, direction)
    }

    override fun onPageScrolled(i: Int, v: Float, vi: Int) {
        // Details fade out towards the middle of a swipe and back in after it
        var alpha1 = if (v >= .5f) 2f * v else 1f
        var alpha2 = if (v >= .5f) 1f else 2f * v
        // Net alpha is 1 - 2v below half a page and 2v - 1 from half on: v = 0.25 gives 0.5, v =
        // 0.5 gives 0, v = 0.75 gives 0.5.
        binding.cardHeader.detailsView.alpha = alpha1 - alpha2

        // The item comes from the pager's targetPageIndex rather than the position i, and
        // currentPageIndex follows it on every scroll callback.
        currentPageIndex = binding.viewPager.targetPageIndex
        val targetPageIndex = currentPageIndex
        val data = pagerData
        data?.run {
            val direction = binding.viewPager.direction
            val item = this.pagerItems[currentPageIndex]

            updatePageDetails(targetPageIndex, v, direction, item)
        }
    }

    override fun onPageSelected(i: Int) {
        val d = pagerData
        // The size check skips selections of pages the current data does not have; only items with
        // a tag send the analytics event "<tag>_score_appeared".
        if (d != null && d.pagerItems.size > i) {
            val di = d.pagerItems[i]
            if (di.tag != null) {
                ServiceRegistry.analyticsService.logEvent(
                    AnalyticsEvent.Type.user_action,
                    "trips",
                    "score",
                    "scroll",
                    di.tag + "_score_appeared"
                )
            }
        }
    }

    override fun onPageScrollStateChanged(i: Int) {
        val data = pagerData ?: return

        // With empty data, every scroll state change just replays the rank animation for the
        // current page and leaves the ring in its no-data state.
        if (data.empty) {
            val item = data.pagerItems[currentPageIndex]
            binding.cardHeader.rankView.startAnimation(item.rank)
            return
        }
        when (i) {
            ViewPager.SCROLL_STATE_IDLE -> {
                if (isScrolling) {
                    isScrolling = false
                    updateScoreCard()
                }
            }
            ViewPager.SCROLL_STATE_DRAGGING -> {
            }
            ViewPager.SCROLL_STATE_SETTLING -> isScrolling = true
            else -> {
            }
        }
    }

    private fun updateScoreCard() {
        binding.viewModel?.onInit()

        // Animates rank and ring for the page the swipe settled on.
        pagerData?.run {
            val item = this.pagerItems[currentPageIndex]
            binding.cardHeader.rankView.startAnimation(item.rank)
            binding.scoreRing.setScoreUI(item.scoreColor)
            binding.scoreRing.animateScore(item.percent, item.percentAvg)
        }
    }

    private class GlobalLayoutListener(
        private val scrollView: VirtualScrollView,
        private val fragment: ScoreCardFragment
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removed first so sizing happens on the first layout pass only.
            scrollView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            // Size the score ring only once, when it has not been measured yet
            val viewHeight = fragment.binding.scoreRing.measuredHeight
            if (viewHeight == 0) {
                val scrollViewHeight = scrollView.measuredHeight
                val otherViewsHeight = fragment.binding.bottomBar.measuredHeight

                val maxHeight = (scrollView.measuredWidth * 0.5f).toInt()
                val minHeight = (scrollView.measuredWidth * 0.35f).toInt()
                // Space left after the bottom bar, clamped to 35–50% of the width: with width
                // 1000, height 1800 and bar 1000, 800 is clamped to 500; with a bar of 1600, 200
                // is raised to 350.
                val height = Math.max(minHeight, Math.min(maxHeight, scrollViewHeight - otherViewsHeight))

                val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
                // The cast requires the ring's current params to be MarginLayoutParams.
                BaseCustomView.copyLayoutParams(fragment.binding.scoreRing.layoutParams as ViewGroup.MarginLayoutParams, params)
                fragment.binding.scoreRing.layoutParams = params
            }
        }
    }
}
