/*
 * Shows the trip history list and a bottom sheet for choosing a trip type, both driven by a
 * TripHistoryViewModel. onCreateView builds the list and the hidden sheet, then onViewCreated
 * fetches the view model and subscribes to its LiveData. History updates build or refresh the
 * sectioned list, trip type events open the sheet, loading events close it, and elapsedTime values
 * open a trip detail screen. While resumed, the fragment registers itself with the host
 * BaseActionActivity, and its back handler closes an open sheet before anything else. Row swipes
 * flip a shared flag that freezes vertical scrolling of the list.
 */
package ai.driveway.insurance.ui.tabs.trips.history

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.pririvia.bestdriver.ui.view.VirtualViewPager
import com.pririvia.sdk.model.TripType
import com.earnix.android.drive_it.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import unnamed.AnalyticsEvent
import unnamed.BaseActionActivity
import unnamed.BindingFragment
import unnamed.ContentHistoryBinding
import unnamed.ModuleDefinition
import unnamed.Navigation
import unnamed.SectionAdapter
import unnamed.ServiceRegistry
import unnamed.SnackbarPresenter
import unnamed.TooltipBuilder
import unnamed.TripHistoryAdapter
import unnamed.TripHistoryViewModel
import unnamed.TripMapOverlayFragment
import unnamed.TripTypeSelector

class HistoryFragment : BindingFragment<ContentHistoryBinding>(),
                        BaseActionActivity.Callback
{
    companion object
    {
        val TAG = HistoryFragment::class.java.simpleName
    }

    // Set in setupViews during onCreateView; onResume, onBackPressed and the observers all read
    // it, so as a lateinit it must be assigned before any of them run.
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    // Created in observeViewModel each time a view is created, then bound to the view model.
    private lateinit var progressDialogMangingHelper: SnackbarPresenter

    // Built lazily on the first history update; while it is null, the next update builds it
    // instead of refreshing it.
    private var sectionAdapter: SectionAdapter? = null
    // Kept in a field so that the selector's listener reads the updater from the most recent event
    // at tap time.
    private var tripTypeData: TripHistoryViewModel.TripTypeUpdater? = null

    // Read on every call to the list's canScrollVertically; a row swipe clears it and the end of
    // the swipe sets it again.
    private var scrollingEnabled = true


    override val layoutId = R.layout.content_history


    override fun onCreateView( inflater:           LayoutInflater,
                               container:          ViewGroup?,
                               savedInstanceState: Bundle? ): View
    {
        // The adapter does not exist yet, so the collapseAll branch of the override does nothing
        // here.
        setMenuVisibility(false)
        super.onCreateView( inflater,
                            container,
                            savedInstanceState )
        // Lets binding expressions observe LiveData for this fragment's lifecycle.
        binding.lifecycleOwner = this

        // Must run before onViewCreated, because the observers attached there touch
        // bottomSheetBehavior.
        setupViews()
        return binding.root
    }


    override fun onDestroyView()
    {
        super.onDestroyView()
        // The next view gets a freshly built adapter.
        sectionAdapter = null
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean
    {
        var consuming = true

        when (item.itemId)
        {
            android.R.id.home ->
            {
                // Back handling goes to the activity, yet the item is reported as not consumed.
                activity?.onBackPressed()
                consuming = false
            }

            else ->
            {
                consuming = super.onOptionsItemSelected(item)
            }
        }
        return consuming
    }


    override fun onPause()
    {
        // Clears the active fragment that onResume set; the cast throws if the host is not a
        // BaseActionActivity.
        super.onPause()
        (activity as BaseActionActivity<*>).setActiveFragment(null)
    }


    override fun onResume()
    {
        super.onResume()
        (activity as BaseActionActivity<*>).setActiveFragment(this)
        // Each resume starts with the sheet hidden, whatever state it was left in.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        binding.viewModel?.stopTracking()
    }


    override fun onViewCreated( view:               View,
                                savedInstanceState: Bundle? )
    {
        super.onViewCreated( view,
                             savedInstanceState )

        // Assigned after onCreateView, so setupViews cannot use the view model; observeViewModel
        // depends on it being set here.
        binding.viewModel = ModuleDefinition(this).get(TripHistoryViewModel::class.java)
        observeViewModel()
    }


    override fun setMenuVisibility(menuVisible: Boolean)
    {
        super.setMenuVisibility(menuVisible)

        // Sections collapse only when the menu becomes visible; a null adapter is skipped.
        if (menuVisible)
        {
            sectionAdapter?.collapseAll()
        }
    }


    override fun onBackPressed() : Boolean
    {
        // Returns true to let the parent handle back; false means the press only closed the sheet.
        // Example: sheet expanded → set to hidden, returns false.
        var letParentHandle = true

        // If the bottom sheet is open, close it
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN)
        {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            letParentHandle = false
        }

        return letParentHandle
    }


    private fun showTripTypes(tripTypeData: TripHistoryViewModel.TripTypeUpdater)
    {
        // Stored before the activity check, so the latest updater is kept even when detached.
        this.tripTypeData = tripTypeData

        if (activity != null)
        {
            // An already expanded sheet means a repeat event, so no tracking is sent and no new
            // selector is built.
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED)
            {
                val registry = ServiceRegistry.instance
                registry.analyticsService.track( AnalyticsEvent.Type.user_action,
                                                 "trips",
                                                 "trip_tracking",
                                                 "tap",
                                                 "trip_type_tapped" )

                val tripTypeSelector = TripTypeSelector(binding.drivingModesList.drivingModeListview,
                                                        activity,
                                                        object : TripTypeSelector.Listener
                                                        {
                                                            override fun onTripTypeSelected(type: TripType)
                                                            {
                                                                // Goes through the field rather than the parameter,
                                                                // so it uses the latest updater.
                                                                this@HistoryFragment.tripTypeData?.updateTripType(type)
                                                            }
                                                        })

                // Preselects the type the updater currently holds.
                tripTypeSelector.setTypes(tripTypeData.tripType)

                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED

                registry.analyticsService.track( AnalyticsEvent.Type.screen_view,
                                                 "trip_type_select",
                                                 "trip_tracking",
                                                 "view",
                                                 null )
            }
        }
    }


    private fun openTripDetail(tripId: Long)
    {
        val tripMapFragment = TripMapOverlayFragment()
        val args = Bundle().apply {
            // The trip id is stored as a Long under the overlay's key.
            putLong(TripMapOverlayFragment.extraTripTsKey, tripId)
        }
        tripMapFragment.arguments = args
        Navigation.showFragment(activity, tripMapFragment)
    }


    private fun setupViews()
    {
        binding.tripsList.isNestedScrollingEnabled = false
        // The override checks the flag on each call, so toggling it takes effect without
        // rebuilding the layout manager.
        binding.tripsList.layoutManager = object : LinearLayoutManager( activity ) {
            override fun canScrollVertically() = scrollingEnabled
        }

        bottomSheetBehavior = BottomSheetBehavior.from<View>(binding.tripsBehaviorView)

        // Hide by default
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN

        // ORs in the underline flag so the existing paint flags stay.
        binding.drivingModesList.helpLink.paintFlags =
            binding.drivingModesList.helpLink.paintFlags or Paint.UNDERLINE_TEXT_FLAG

        binding.drivingModesList.helpLink.setOnClickListener {
            // A fresh tooltip is built on every tap, anchored to the help anchor view.
            val helpTooltip = TooltipBuilder( activity,
                                              binding.drivingModesList.helpAnchor )

            helpTooltip.setTitle(R.string.trip_type_selection_popup_extended_explanation_title)
            helpTooltip.setText(R.string.trip_type_selection_popup_extended_explanation_text)
            helpTooltip.setArrowEnabled()
            helpTooltip.setCancelable(true)

            helpTooltip.show()
        }
    }


    private fun updateSections(historyModel: TripHistoryViewModel.HistoryUiModel)
    {
        // First update: builds the adapter, sets sections, attaches it, then sets items. Later
        // updates reuse it and only replace sections and items.
        if (sectionAdapter == null)
        {
            // With no view model the adapter stays null, and the next update tries again.
            binding.viewModel?.let {
                val adapter = TripHistoryAdapter(it.timeListener,
                                                 it.durationListener)
                sectionAdapter = SectionAdapter(R.layout.section,R.id.section_text,adapter,this).apply {
                    setSections(historyModel.sections.toTypedArray())
                    setSwipeCallback(object : VirtualViewPager.SwipeCallback{
                        override fun onSwipeEnded()
                        {
                            scrollingEnabled = true
                        }

                        override fun onSwipeBegan()
                        {
                            scrollingEnabled = false
                        }
                    })
                }
                // Items are set only after the section adapter is attached to the list.
                binding.tripsList.adapter = sectionAdapter

                adapter.setItems( historyModel.items )
            }
        }
        else
        {
            sectionAdapter?.setSections(historyModel.sections.toTypedArray())

            // The items are replaced only when the inner adapter is a TripHistoryAdapter.
            val adapt = sectionAdapter?.getInnerAdapter() as? TripHistoryAdapter
            adapt?.setItems( historyModel.items )
        }
    }


    private fun observeViewModel()
    {
        progressDialogMangingHelper = SnackbarPresenter(requireActivity())

        binding.viewModel?.let {
            // Called before any observer is attached.
            it.releaseResources()

            // Each emitted value is treated as a trip id and opens its detail screen.
            it.elapsedTime.observe(viewLifecycleOwner,
                                   Observer { tripId -> openTripDetail(tripId) })

            it.tripTypeEvents.observe(viewLifecycleOwner,
                                      Observer { data -> showTripTypes(data) })

            it.history.observe(viewLifecycleOwner, Observer { history -> updateSections(history) })

            // Any emitted loading value closes an expanded sheet, whatever its content.
            it.loading.observe(viewLifecycleOwner, Observer { // Close the bottom sheet if it is open
                if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED)
                {
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
                }
            })

            progressDialogMangingHelper.bindPrimary(it, viewLifecycleOwner, binding.root)
        }
    }
}
