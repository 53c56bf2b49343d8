/*
 * Renders qualifying-trip progress as a grid of punch views. Its view model is built with a
 * factory keyed by the current account id, and its State is observed on the view lifecycle. On
 * each state it sets the title and subtitle and marks the first completedCount punches complete.
 * For an incomplete state it also logs a develop ping message.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import com.earnix.android.drive_it.R

class QualifiedTripsFragment : BindingFragment<FragmentHomeQualifyingBinding>() {

    lateinit var model: QualifiedTripsViewModel

    private val TAG = QualifiedTripsFragment::class.java.simpleName

    override val layoutId: Int
        get() = R.layout.fragment_home_qualifying

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)

        // A null account id falls back to an empty string before reaching the factory.
        val factory = QualifiedTripsViewModel.Factory(AccountSession.currentId() ?: "")
        model = ModuleDefinition(this, factory).get(QualifiedTripsViewModel::class.java)
        return root
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeState()
    }

    private fun addTripViews(tripCount: Int) {
        // The grid is filled only while it is empty, so later states never add punches, even if
        // totalCount changes.
        if (binding.tripsGrid.childCount == 0) {
            val width = resources.getDimension(R.dimen.qualified_trip_punch_width).toInt()

            val height = resources.getDimension(R.dimen.qualified_trip_punch_height).toInt()

            val margin = resources.getDimension(R.dimen.qualified_trip_punch_margin).toInt()

            // 1..tripCount adds exactly tripCount views; 0 or a negative count adds none.
            for (tripIndex in 1..tripCount) {
                val tripView = QualifiedTripView(requireContext())
                val params = GridLayout.LayoutParams()
                params.height = height
                params.width = width
                params.setMargins(margin, margin, margin, margin)
                binding.tripsGrid.addView(tripView, params)
            }
        }
    }

    private fun bindState(state: QualifiedTripsViewModel.State) {

        binding.titleText.text = state.title

        binding.header.setSubTitle(state.subtitle)

        updateTripPunches(state.completedCount, state.totalCount)
        if(!state.isComplete) {
            PingManager.getInstance().logMessage(
                PingManager.EventType.develop, "UI - Tracker , " + "cnt : " + state.completedCount +
                        " , " + String.format(
                    resources.getString(R.string.home_screen_qualifying_card_completed_label),
                    state.completedCount, 10
                )
            )
        }
    }

    /**
     * Example: with completedCount 3 and 10 punches, indices 0 to 2 are set complete. The others
     * are left as they are, so a punch once marked complete is never reset here.
     */
    private fun updateTripPunches(completedCount: Int, totalCount: Int) {
        addTripViews(totalCount)
        var i = 0
        while (i < binding.tripsGrid.childCount) {
            // The cast expects every grid child to be a QualifiedTripView, as addTripViews creates
            // them.
            val tripView = binding.tripsGrid.getChildAt(i) as QualifiedTripView
            if (i < completedCount) {
                tripView.setTripComplete(true)

            }
            i += 1
        }
    }

    private fun onStateChanged(state: QualifiedTripsViewModel.State) {
        bindState(state)
    }

    private fun observeState() {
        model.getState().observe(viewLifecycleOwner, this::onStateChanged)
    }
}
