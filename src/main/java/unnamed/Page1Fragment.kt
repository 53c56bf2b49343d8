/*
 * Builds the Trips tab from two layouts and a child fragment. onCreateView inflates the main
 * layout, inflates the score header straight into its container and adds the history list once.
 * onViewCreated then feeds the header from TripsScoreViewModel's summary. scoreBinding lives only
 * between onCreateView and onDestroyView, and setMenuVisibility passes the tab's visibility on to
 * the history fragment.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import ai.driveway.insurance.ui.tabs.trips.history.HistoryFragment
import com.earnix.android.drive_it.R

/**
 * The Trips tab: the trip-score header (fragmet_trips_score) above the trip history list.
 */
class Page1Fragment : BaseFragment() {

    private lateinit var binding: FragmentTripsBinding
    /**
     * Nullable because onDestroyView clears it, so the fragment does not hold the destroyed header
     * views; the observer's ?. then does nothing.
     */
    private var scoreBinding: FragmentTripsScoreBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_trips, container, false)
        binding.lifecycleOwner = this

        // attachToRoot is true here, so the header joins tripsScoreContainer at once, unlike the
        // main layout, which is returned for the framework to attach.
        val header: FragmentTripsScoreBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragmet_trips_score, binding.tripsScoreContainer, true)
        scoreBinding = header

        // The history list lives in a child fragment, added once; on re-creation the manager restores it.
        if (childFragmentManager.findFragmentByTag(HistoryFragment.TAG) == null) {
            childFragmentManager.beginTransaction()
                .replace(R.id.trips_history_container, HistoryFragment(), HistoryFragment.TAG)
                .commit()
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, so the model outlives configuration changes of the tab;
        // AndroidViewModelFactory supplies the Application its constructor may take.
        val model = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().application))
            .get(TripsScoreViewModel::class.java)
        model.summaryData.observe(viewLifecycleOwner, Observer { summary ->
            scoreBinding?.setSummary(summary)
        })
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        // The tab's visibility reaches the history list, which collapses its sections when shown.
        if (isAdded) {
            // isAdded matters because the child fragment manager cannot be used before the
            // fragment is attached, and visibility can be set earlier than that.
            childFragmentManager.findFragmentByTag(HistoryFragment.TAG)?.setMenuVisibility(menuVisible)
        }
    }

    override fun onDestroyView() {
        scoreBinding = null
        super.onDestroyView()
    }
}
