/*
 * Shows rewards from a RewardsViewModel as a swipeable pager with a dot indicator. The view model
 * is created in onCreateView and set on the binding; onViewCreated then starts observing its
 * rewards LiveData, and each emission rebuilds the pager through showPages. While the fragment is
 * resumed, a receiver for a location-state broadcast resets the view model. Becoming the visible
 * page also resets it.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.earnix.android.drive_it.R

class RewardsFragment : BindingFragment<FragmentHomeRewardsBinding>() {
    private val locationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Only the expected action triggers a reset; a null intent or a null viewModel does
            // nothing.
            if (intent != null && "com.pririvia.sdk.LOC_STATE" == intent.action) {
                binding.viewModel?.reset()
            }
        }
    }


    private val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            // Each page selection moves the indicator to that position.
            binding.pageIndicator.onPageScrolled(position, 2f)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // Set after the superclass call, because binding is assigned during that call.
        binding.viewModel = ModuleDefinition(this).get(RewardsViewModel::class.java)
        return v
    }

    override fun onPause() {
        super.onPause()
        try {
            // Any exception from unregistering is ignored, so onPause carries on even if
            // registration in onResume had failed.
            BroadcastSender.getInstance(requireContext()).unregisterReceiver(locationReceiver)
        } catch (ex: Exception) {
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume and removed on each pause, so the receiver reacts only while
        // the fragment is resumed.
        val intentFilter = IntentFilter()
        intentFilter.addAction("com.pririvia.sdk.LOC_STATE")
        try {
            BroadcastSender.getInstance(requireContext()).registerReceiver(locationReceiver, intentFilter)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override val layoutId: Int
        get() = R.layout.fragment_home_rewards

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        observeRewards()
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // Becoming the visible page asks the view model to reset.
        if (menuVisible) {
            binding.viewModel?.reset()
        }
    }

    fun showPages(pages: List<String>?) {
        // A null or empty list leaves the current pager content unchanged.
        if (!pages.isNullOrEmpty()) {
            val adapter = RewardsPagerAdapter(pages, binding.rewardsContent, requireContext())
            binding.rewardsPager.adapter = adapter
            binding.pageIndicator.setPageCount(pages.size)
            binding.pageIndicator.setChangeColor(false)
            binding.pageIndicator.setDotColor(Color.GRAY)
            binding.pageIndicator.setDotSelectedColor(ThemeColors.getPrimaryColor(requireContext()))
            // Removing the listener before adding it keeps a single copy, even though showPages
            // runs on every emission.
            binding.rewardsPager.removeOnPageChangeListener(pageChangeListener)
            binding.rewardsPager.addOnPageChangeListener(pageChangeListener)
        }
    }

    fun observeRewards() {
        binding.viewModel?.let { vm ->
            vm.observeLifecycle(lifecycle)
            // Observing with viewLifecycleOwner ties the observer to the view, so it stops when
            // the view is destroyed.
            vm.getRewardsLiveData().observe(viewLifecycleOwner,
                Observer { rewards: List<String>? ->
                    onRewardsChanged(
                        this,
                        rewards
                    )
                })
        }
    }

    companion object {
        private val TAG = RewardsFragment::class.java.simpleName
        private fun onRewardsChanged(fragment: RewardsFragment, rewards: List<String>?) {
            fragment.showPages(rewards)
        }
    }
}
