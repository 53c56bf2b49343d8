/*
 * Shows one trip on a Google map: route polylines, start, end and driving-event markers, phone-use
 * stretches, and a legend panel that holds the trip-type choice. onCreateView scales line widths
 * for density, builds the MapViewModel from the trip timestamp argument, fills the legend and asks
 * for the map. onMapReady stores the map and only then starts observing, so every draw finds the
 * map set. A content update flows through bindRouteData, drawRoute, drawMapLegend and
 * drawTripPolylines, with everything drawn kept in routePolylines and markers and wiped on the
 * next update. The host must be a BaseActionActivity, which gets this fragment as active on
 * resume.
 */
package unnamed

import androidx.core.content.ContextCompat

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import androidx.lifecycle.ViewModelProvider
import com.pririvia.sdk.model.TripType
import com.earnix.android.drive_it.R
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dash
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.LinkedList
import kotlin.math.roundToInt

/**
 * Also serves as the map-ready callback and as the host activity's active-fragment callback, whose
 * back press lands in onBackPressed below.
 */
class TripMapOverlayFragment : BindingFragment<MapOverlayBinding>(),
    OnMapReadyCallback,
    BaseActionActivity.Callback {
    private lateinit var mapFragment: SupportMapFragment
    private lateinit var map: GoogleMap
    private lateinit var theme: MapTheme
    private lateinit var wrapperLayout: View
    /**
     * True only while a panel is open; it is set together with wrapperLayout, so collapseLegend
     * never reads wrapperLayout before it is assigned.
     */
    private var isLegendExpanded: Boolean = false
    /**
     * These four serve as polyline widths in pixels; scaleForScreenDensity may shrink them before
     * the ViewModel factory receives the two offsets.
     */
    private var legendXOffset: Int = BASE_LEGEND_X_OFFSET
    private var legendYOffset: Int = BASE_LEGEND_Y_OFFSET
    /**
     * In drawTripPolylines these are the outer and inner phone-use line widths, 41 and 55 px
     * unscaled.
     */
    private var legendTopPadding: Float = BASE_COLLAPSED_HEIGHT.toFloat()
    private var legendBottomPadding: Float = BASE_EXPANDED_HEIGHT.toFloat()
    /**
     * Every polyline drawn for the current route; drawRoute removes them from the map and clears
     * the list before redrawing, and updateRouteColors resizes them.
     */
    private val routePolylines: MutableList<Polyline> = mutableListOf()
    /**
     * Wrapped for synchronized access; iterating it must lock on the collection, as clearMarkers
     * does.
     */
    private val markers: MutableCollection<Marker> = Collections.synchronizedCollection(mutableListOf())
    /**
     * Keeps showErrorDialog from opening a second dialog until the first is dismissed.
     */
    private var isErrorDialogShown: Boolean = false
    private lateinit var progressDialogHelper: SnackbarPresenter
    private lateinit var tripTypeSelectionHelper: TripTypeSelectionHelper
    /**
     * Icon per trip type for the legend's trip-type image; updateTripType falls back to the DRIVER
     * entry for a missing type.
     */
    private val tripTypeIcons: MutableMap<TripType, Int> = TripTypeIconMap()

    override val layoutId: Int get() = R.layout.map_overlay

    companion object {
        val TAG = TripMapOverlayFragment::class.java.simpleName

        /**
         * Argument key read as a Long and passed to the ViewModel factory as the travel id; a
         * missing value reads as 0.
         */
        val extraTripTsKey = "extra_trip_ts"
        val defaultTripId = 1

        /**
         * Factor applied to the widths below on screens at or under 320 dpi, e.g. 14 × 0.6 = 8.4
         * rounds to 8.
         */
        private const val SMALL_SCREEN_SCALE = 0.6f
        private const val BASE_LEGEND_X_OFFSET = 14
        private const val BASE_LEGEND_Y_OFFSET = 14
        private const val BASE_COLLAPSED_HEIGHT = 41
        private const val BASE_EXPANDED_HEIGHT = 55
        /**
         * Z-indices tag polylines so getLegendOffset can pick each one's width; drawTripPolylines
         * uses only the two OUTER values.
         */
        private const val OUTER_Z_INDEX_ROUTE = 0.98f
        private const val OUTER_Z_INDEX_LEGEND = 0.97f
        private const val INNER_Z_INDEX_ROUTE = 0.96f
        private const val INNER_Z_INDEX_LEGEND = 0.95f

        /**
         * Application context from AppContainer, looked up on each access.
         */
        private val appContext: Context
            get() = AppContainer.getInstance().context
    }

    /**
     * Opens a cancelable popup with the extended trip-type explanation;
     * onTransportationModeSelected wires it to the help link, and the view argument is not read.
     */
    fun onExplanationClick(view: View) {
        val popup = ExplanationPopup(this.activity, binding.root)
        popup.title = R.string.trip_type_selection_popup_extended_explanation_title
        popup.description = R.string.trip_type_selection_popup_extended_explanation_text
        popup.build()
        popup.isCancelable = true
        popup.show()
    }

    /**
     * Recomputes every tracked polyline's width from the current zoom via getLegendOffset; it sets
     * widths only, and a polyline whose z-index matches no case there gets width 0.
     */
    private fun updateRouteColors() {
        routePolylines
            .forEach { po: Polyline ->
                po.width = getLegendOffset(po, map.cameraPosition.zoom)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs first; everything below reads binding.
        val result = super.onCreateView(inflater, container, savedInstanceState)
        // Theme and the scaled offsets must both be ready before the factory below captures them.
        theme = MapTheme.getDefaultTheme(context)
        scaleForScreenDensity()

        // Without arguments no ViewModel is set, and observeViewModel then registers no observers.
        arguments?.let {
            val travelId = it.getLong(extraTripTsKey, 0L)
            binding.viewModel = ViewModelProvider(
                this, MapViewModel.Factory(
                    travelId,
                    theme,
                    legendXOffset,
                    legendYOffset
                )
            ).get(MapViewModel::class.java)
        }

        setupTripTypeSelection()
        // The legend's sample lines take the theme's four line colours.
        binding.mapLegendPopupLayout.legendLineA.setLineColor(theme.lineColor1)
        binding.mapLegendPopupLayout.legendLineB.setLineColor(theme.lineColor2)
        binding.mapLegendPopupLayout.legendLineC.setLineColor(theme.lineColor3)
        binding.mapLegendPopupLayout.legendLineD.setLineColor(theme.lineColor4)

        // The legend is always available; the badge marks it on the header.
        binding.featureBadge.visibility = View.VISIBLE

        addLegendMarkers()
        // Tints both header icons with the primary colour; skipped if no context is attached.
        context?.let {
            binding.leftIcon.setColorFilter(
                ContextCompat.getColor(it, R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP
            )
            binding.rightIcon.setColorFilter(
                ContextCompat.getColor(it, R.color.colorPrimary),
                PorterDuff.Mode.SRC_ATOP
            )
        }

        // The map is requested last; setup continues in onMapReady once it arrives.
        mapFragment = childFragmentManager.
        findFragmentById(R.id.map_fragment) as SupportMapFragment
        mapFragment.getMapAsync(this)

        return result
    }

    /**
     * Measures the view's full height, starts it at 1 px and visible, then animates it open to
     * that height.
     */
    fun expandView(v: View) {
        v.measure(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        val h = v.measuredHeight
        v.layoutParams.height = 1

        v.visibility = View.VISIBLE

        val a = ExpandAnimation(v, h)
        // Duration is the height in dp taken as milliseconds, e.g. 300 px at density 2.0 gives 150
        // ms.
        a.duration = (h / appContext.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(a)

        // Logs a legend screen view on every expand, whichever panel was opened.
        ServiceRegistry.getAnalyticsService().logEvent(
            AnalyticsEvent.Type.screen_view, "route_legend", "trip_tracking", "view", null
        )
    }

    /**
     * Animates down from the view's last measured height to hidden, using the same height-in-dp
     * duration as expandView.
     */
    fun collapseView(v: View) {
        val h = v.measuredHeight
        val a = CollapseAnimation(v, h)
        a.duration = (h / appContext.resources.displayMetrics.density).toInt().toLong()
        v.startAnimation(a)
    }

    /**
     * Converts dp to whole pixels at the screen's dpi, e.g. 16 dp at 480 dpi gives 48 px.
     */
    fun getRoundedDp(dp: Float): Int {
        val density = this.resources.displayMetrics.densityDpi
        val pixels = dp * (density / 160f)

        return pixels.roundToInt()
    }

    override fun onMapReady(googleMap: GoogleMap) {
        map = googleMap

        val size = screenSize()
        // Bottom padding of a tenth of the screen height, e.g. 2000 px gives 200 px, keeps the
        // camera centre and map controls above that strip.
        map.setPadding(0, 0, 0, (size.y * 0.1f).toInt())

        // No trip point yet, so the camera starts at 0,0, zoom 9.
        moveCameraToStart(null)
        // Widths are set once, when the map has loaded, from its zoom at that moment.
        map.setOnMapLoadedCallback { updateRouteColors() }

        // Observing starts only now, so every observer that draws finds map set.
        observeViewModel()
    }

    /**
     * On screens at or under 320 dpi all four widths shrink: 14 → 8, 41 → 25 (24.6) and 55 → 33;
     * denser screens keep the base values.
     */
    fun scaleForScreenDensity() {
        val density = appContext.resources.displayMetrics.densityDpi

        if (density <= 320) {

            legendXOffset = Math.round(BASE_LEGEND_X_OFFSET * SMALL_SCREEN_SCALE)
            legendYOffset = Math.round(BASE_LEGEND_Y_OFFSET * SMALL_SCREEN_SCALE)
            legendTopPadding = Math.round(BASE_COLLAPSED_HEIGHT * SMALL_SCREEN_SCALE).toFloat()
            legendBottomPadding = Math.round(SMALL_SCREEN_SCALE * BASE_EXPANDED_HEIGHT).toFloat()
        }
    }

    /**
     * Start and end rows are always added; acceleration, braking, cornering and phone-use rows
     * only when isEventEnabled allows them, and type 6 has no row of its own.
     */
    fun addLegendMarkers() {
        val gridLayout = binding.mapLegendPopupLayout.glWrapper

        gridLayout.addView(
            createLegendItem(
                context?.resources?.getText(R.string.map_legend_overlay_trip_start_label).toString(),
                R.drawable.marker_a_blue
            )
        )
        gridLayout.addView(
            createLegendItem(
                context?.resources?.getText(R.string.map_legend_overlay_trip_end_label).toString(),
                R.drawable.marker_b_blue
            )
        )

        if (isEventEnabled(1)) {
            gridLayout.addView(
                createLegendItem(
                    context?.resources?.getText(R.string.map_legend_overlay_acceleration_label).toString(),
                    R.drawable.marker_speeding_red
                )
            )
        }

        if (isEventEnabled(2)) {
            gridLayout.addView(
                createLegendItem(
                    context?.resources?.getText(R.string.map_legend_overlay_breaking_label).toString(),
                    R.drawable.marker_breaking_red
                )
            )
        }

        if (isEventEnabled(3)) {
            gridLayout.addView(
                createLegendItem(
                    context?.resources?.getText(R.string.map_legend_overlay_cornering_label).toString(),
                    R.drawable.marker_cornering_red
                )
            )
        }

        if (isEventEnabled(7)) {
            gridLayout.addView(
                createLegendItem(
                    context?.resources?.getText(R.string.map_legend_overlay_use_phone_label).toString(),
                    R.drawable.marker_red_phoneuse
                )
            )
        }
    }

    /**
     * Builds one legend row in grid column 1, stretched with weight 1, with 16 dp side and 12 dp
     * bottom margins, e.g. 48 and 36 px at 480 dpi.
     */
    fun createLegendItem(txt: String, img: Int): View {
        val lp = GridLayout.LayoutParams()
        lp.columnSpec = GridLayout.spec(1, GridLayout.FILL, 1.0f)
        lp.leftMargin = getRoundedDp(16f)
        lp.rightMargin = getRoundedDp(16f)
        lp.bottomMargin = getRoundedDp(12f)

        val inflater = LayoutInflater.from(context)
        // Inflated without a parent, so the layout params are set by hand before the grid adds the
        // row.
        val itemBinding = MapLegendItemBinding.inflate(inflater)
        itemBinding.legendItemLabel.text = txt
        itemBinding.legendItemIcon.setImageResource(img)
        itemBinding.root.layoutParams = lp

        return itemBinding.root
    }

    /**
     * Places a marker only for a non-null point and a type with an icon (1, 2, 3, 100 for start,
     * 300 for end); any other type, phone events 6 and 7 included, adds nothing.
     */
    fun addMarker(gc: GeoPoint?, type: Int, name: String, snippet: String?) {
        if (gc != null) {
            val options = MarkerOptions().position(LatLng(gc.latitude, gc.longitude))
            val img = when (type) {
                1 -> markerBitmap(R.drawable.marker_speeding_red)
                2 -> markerBitmap(R.drawable.marker_breaking_red)
                3 -> markerBitmap(R.drawable.marker_cornering_red)
                100 -> markerBitmap(R.drawable.marker_a_blue)
                300 -> markerBitmap(R.drawable.marker_b_blue)
                else -> null
            }

            img?.also {
                options.icon(BitmapDescriptorFactory.fromBitmap(it))

                // An empty name leaves the marker without a title.
                if (name.isNotEmpty()) {
                    options.title(name)
                }

                if (!snippet.isNullOrEmpty()) {
                    options.snippet(snippet)
                }

                val marker = map.addMarker(options)
                // Tracked so clearMarkers can remove it before the next draw.
                marker?.let { markers.add(it) }
            }
        }
    }

    /**
     * Holds the collection's lock for the whole loop, which manual iteration over a synchronized
     * collection requires.
     */
    fun clearMarkers() {
        synchronized(markers) {
            for (marker in markers) {
                marker.remove()
            }
            markers.clear()
        }
    }

    /**
     * Does nothing before onMapReady sets map; a null point centres on 0,0, and zoom is always 9.
     */
    fun moveCameraToStart(gc: GeoPoint?) {
        if (this::map.isInitialized) {
            val blankLocation = LatLng(0.0, 0.0)
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
                gc?.let { LatLng(it.latitude, it.longitude) }
                    ?: blankLocation,
                9f
            )
            map.moveCamera(cameraUpdate)
        }
    }

    // Line width for a polyline, picked by its z-index and reduced when zoomed out.
    fun getLegendOffset(po: Polyline, zoom: Float): Float {
        // Matches the z-index by exact Float equality. With unscaled widths, zoom under 10 gives
        // 13 for 2f, 11 for 1f, 21 and 32 for the OUTER pair, and for the INNER pair 41 × 1.3 = 53
        // → 33 and 55 × 1.3 = 71 → 48; any other z-index gives 0.
        val offset = when (po.zIndex) {
            2f -> {
                if (zoom < 10) legendYOffset - 1 else legendYOffset
            }
            1f -> {
                if (zoom < 10) legendXOffset - 3 else legendXOffset
            }
            OUTER_Z_INDEX_ROUTE -> {
                (if (zoom < 10) legendTopPadding - 20 else legendTopPadding).toInt()
            }
            OUTER_Z_INDEX_LEGEND -> {
                (if (zoom < 10) legendBottomPadding - 23 else legendBottomPadding).toInt()
            }
            INNER_Z_INDEX_ROUTE -> {
                if (zoom < 10) (legendTopPadding * 1.3).toInt() - 20 else (legendTopPadding * 1.3).toInt()
            }
            INNER_Z_INDEX_LEGEND -> {
                if (zoom < 10) (legendBottomPadding * 1.3).toInt() - 23 else (legendBottomPadding * 1.3).toInt()
            }
            else -> 0
        }

        return offset.toFloat()
    }

    // Extends overlapping call segments with phone-use segments and appends the non-overlapping ones.
    fun mergePhoneEvents(phoneCallEvents: ArrayList<RouteSegment>, phoneUseEvents: ArrayList<RouteSegment>): List<RouteSegment> {
        // The copy shares the call segment objects, so widening one below also changes it inside
        // phoneCallEvents.
        val mergedEvents = LinkedList(phoneCallEvents)
        val nonOverlappingEvents = LinkedList<RouteSegment>()

        for (useEvent in phoneUseEvents) {
            var isOverlapping = false
            for (callEvent in mergedEvents) {
                // Overlap is inclusive, so a use ending exactly when a call starts still counts;
                // each use widens every call it touches, e.g. call 10–20 with use 15–30 becomes
                // 10–30 and that use is dropped.
                if (callEvent.startTime <= useEvent.endTime
                    && useEvent.startTime <= callEvent.endTime) {
                    isOverlapping = true
                    if (useEvent.startTime < callEvent.startTime) {
                        callEvent.startTime = useEvent.startTime
                        callEvent.startIndex = useEvent.startIndex
                    }

                    if (useEvent.endTime > callEvent.endTime) {
                        callEvent.endTime = useEvent.endTime
                        callEvent.endIndex = useEvent.endIndex
                    }
                }
            }
            // Uses are checked only against calls, never against each other, so two overlapping
            // uses that touch no call are both kept.
            if (!isOverlapping) {
                nonOverlappingEvents.add(useEvent)
            }
        }
        // Result order: all calls, possibly widened, first, then the remaining uses in input
        // order.
        mergedEvents.addAll(nonOverlappingEvents)
        return mergedEvents
    }

    /**
     * Draws each segment twice along the same points: a legendBottomPadding-wide line in the
     * segment's colour at z 0.97 under a narrower legendTopPadding-wide line in colorFor(3) at z
     * 0.98, so the segment colour shows along both edges (41 over 55 px unscaled). Both go into
     * routePolylines for removal on the next drawRoute.
     */
    fun drawTripPolylines(list: List<RouteSegment>) {
        if (list.isEmpty()) {
            return
        }

        val outerWidth = legendTopPadding
        val innerWidth = legendBottomPadding

        val outerZIndexRoute = OUTER_Z_INDEX_ROUTE
        val outerZIndexLegend = OUTER_Z_INDEX_LEGEND

        list.forEach {
            val outerPolyline =
                PolylineOptions()
                    .add(*it.points)
                    .width(outerWidth)
                    .color(RouteSegment.colorFor(3, context))
                    .geodesic(true)
                    .zIndex(outerZIndexRoute)

            val polylineOuter = map.addPolyline(outerPolyline)
            routePolylines.add(polylineOuter)

            val innerPolyline =
                PolylineOptions()
                    .add(*it.points)
                    .width(innerWidth)
                    .color(it.defaultColor)
                    .geodesic(true)
                    .zIndex(outerZIndexLegend)

            val polylineInner = map.addPolyline(innerPolyline)
            routePolylines.add(polylineInner)
        }
    }

    /**
     * Replaces the whole route: removes old polylines, jumps to the start, draws background and
     * route lines, markers and phone segments, then the compensation pattern if any, and finally
     * animates over 700 ms to fit the bounds when given.
     */
    fun drawRoute(data: MapViewModel.MapViewUiModel) {
        routePolylines.forEach { it.remove() }
        routePolylines.clear()
        moveCameraToStart(data.startLocation)

        val bgRoute = map.addPolyline(data.bgRoute)
        routePolylines.add(bgRoute)

        data.lines.forEach {
            val line = map.addPolyline(it)
            routePolylines.add(line)
        }

        // Uses the map view's own size when the view exists, else the full display size from
        // screenSize.
        val screenSize = mapFragment.view?.let {
            Point(it.width, it.height)
        } ?: screenSize()

        drawMapLegend(data)

        if (data.compensation.lines.isNotEmpty()) {
            drawBoundRoute(data.compensation)
        }

        data.bounds?.let {
            // 280 px at 560 dpi, scaled to the screen's density, e.g. 420 dpi → 210 px padding around
            // the bounds.
            val zoomPaddingNormalized = (280f / (560.0 / resources.displayMetrics.densityDpi)).roundToInt()
            val update = CameraUpdateFactory.newLatLngBounds(it, screenSize.x, screenSize.y, zoomPaddingNormalized)
            map.animateCamera(update, 700, null)
        }
    }

    /**
     * Resets markers, adds start and end, then walks the events: types 1–3 get a labelled marker,
     * while 6 and 7 become call and use segments over data.locations, with duration multiplied by
     * 1000 (12 gives 12000).
     */
    fun drawMapLegend(data: MapViewModel.MapViewUiModel) {
        clearMarkers()
        addMarker(
            data.startLocation,
            100,
            getString(R.string.map_legend_overlay_trip_start_label),
            null
        )
        addMarker(
            data.endLocation,
            300,
            getString(R.string.map_legend_overlay_trip_end_label),
            null
        )
        // Reassigned in every branch before addMarker reads it.
        var name: String
        val phoneCallEvents = arrayListOf<RouteSegment>()
        val phoneUseEvents = arrayListOf<RouteSegment>()

        data.events.forEach {
            when (it.type) {
                1 -> {
                    name = getString(R.string.map_legend_overlay_acceleration_label)
                }
                2 -> {
                    name = getString(R.string.map_legend_overlay_breaking_label)
                }
                3 -> {
                    name = getString(R.string.map_legend_overlay_cornering_label)
                }
                6 -> {
                    name = ""
                    // Without locations no segment is built for the event.
                    if (!data.locations.isNullOrEmpty()) {
                        phoneCallEvents.add(
                            RouteSegment(data.locations!!, it.timestamp, it.duration * 1000L,
                                1
                            )
                        )
                    }
                }
                7 -> {
                    name = ""
                    if (!data.locations.isNullOrEmpty()) {
                        phoneUseEvents.add(
                            RouteSegment(data.locations!!, it.timestamp, it.duration * 1000L,
                                2
                            )
                        )
                    }
                }
                else -> {
                    name = ""
                }
            }
            // Types 6 and 7 pass this check too, but addMarker has no icon for them, so they place
            // no marker.
            if (isEventEnabled(it.type)) {
                addMarker(
                    GeoPoint(it.location[0], it.location[1]),
                    it.type,
                    name,
                    null
                )
            }
        }
        // The shared phone-use flag gates merging and drawing; segments are collected either way.
        if (isEventEnabled(6)) {
            val tripSegments : List<RouteSegment> = mergePhoneEvents(phoneCallEvents, phoneUseEvents)
            drawTripPolylines(tripSegments)
        }
    }

    /**
     * Draws each compensation line dashed, with the gap a tenth of dashLength, e.g. dashLength 50
     * gives a 5 gap then a 50 dash, repeating; lines are tracked for removal.
     */
    fun drawBoundRoute(b: MapViewModel.CompensationContainer) {
        var gap = Gap(b.dashLength.toFloat()/10);
        var dash = Dash(b.dashLength.toFloat());
        // Create a stroke pattern of a gap followed by a dash.
        var pattern = listOf<PatternItem>(
            gap, dash
        );

        b.lines.forEach { line ->
            val pb = map.addPolyline(line)
            pb.pattern = pattern
            routePolylines.add(pb)
        }
    }
    /**
     * Formats the start as date, the at-label string, then time, using tripStore's formatters, and
     * shows it in both the header and the legend.
     */
    fun setTripDateText(tripStartTime: Long) {
        val travelDate = ServiceRegistry.tripStore

        val dateText = travelDate.formatDate(Date(tripStartTime)) + " ${this.getString(R.string.common_date_formater_at_label)} " + travelDate.formatTime(Date(tripStartTime))
        binding.dateText.text = dateText
        binding.mapLegendPopupLayout.dateTextLegend.text = dateText
    }

    /**
     * Selects the type in the list and shows its icon, using the DRIVER icon for a type missing
     * from the map.
     */
    fun updateTripType(d: MapViewModel.MapUiRoleModel) {
        tripTypeSelectionHelper.select(d.type)
        binding.mapLegendPopupLayout.tripTypeIcon.visibility = View.VISIBLE
        binding.mapLegendPopupLayout.tripTypeIcon.setImageResource(
            tripTypeIcons[d.type] ?: tripTypeIcons[TripType.DRIVER]!!
        )

        // The hint is only shown here for a non-empty reason; nothing in this method hides it
        // again.
        if (!d.reason.isNullOrEmpty()) {
            binding.mapLegendPopupLayout.tripTypeHint.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the header title and legend summary, shows the empty view only when the trip has no
     * speed limits, then redraws the route.
     */
    fun bindRouteData(f: MapViewModel.MapViewUiModel) {
        binding.mapLegendPopupLayout.legendEmptyView.visibility =
            if (f.hasSpeedLimits) View.GONE
            else View.VISIBLE
        binding.titleText.text = f.businessTripText
        binding.mapLegendPopupLayout.legendSummary.text = f.tripScore

        drawRoute(f)
    }

    /**
     * Shows at most one error dialog at a time; it cannot be cancelled, and OK clears the flag and
     * sends a back press to the activity.
     */
    fun showErrorDialog() {
        if (isErrorDialogShown) return

        isErrorDialogShown = true

        val builder = AlertDialog.Builder(this.activity)
        builder.setMessage(R.string.map_screen_not_available_error_message)
            .setCancelable(false)
            .setNeutralButton(R.string.common_ok_button) { dialog: DialogInterface?, id: Int -> this.onErrorDialogDismiss(dialog, id) }
        builder.create().show()
    }

    private fun onErrorDialogDismiss(di: DialogInterface?, i: Int) {
        isErrorDialogShown = false
        // Leaves the screen through the activity's back handling.
        this.activity?.onBackPressed()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Consumes the Up button without acting on it.
        if (item.itemId == android.R.id.home) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Pairs with onResume registering the listener. This cast throws if the host activity is not
     * a BaseActionActivity.
     */
    override fun onPause() {
        super.onPause()
        (activity as BaseActionActivity<*>).setActiveFragment(null)
    }

    fun setupTripTypeSelection() {
        tripTypeSelectionHelper = TripTypeSelectionHelper(
            binding.mapLegendPopupLayout.drivingModesList.drivingModeListview,
            context,
            object : TripTypeSelectionHelper.TripTypeSelectionListener {
                override fun onTypeSelected(type: TripType) {
                    binding.viewModel?.onTripTypeChanged(type)
                }
            }
        )
    }

    /**
     * Registers this fragment as the host's active one while resumed.
     */
    override fun onResume() {
        super.onResume()
        (activity as BaseActionActivity<*>).setActiveFragment(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Screen tracking is logged once per fragment creation, not on each resume.
        trackScreen("route_details", "trip_tracking")
    }

    override fun onStart() {
        super.onStart()
        this.setHasOptionsMenu(true)
        // Shows Google's resolution dialog when Play services are missing and the error is fixable
        // by the user.
        this.checkPlayServices(activity, appContext)
    }

    override fun onStop() {
        super.onStop()
        // Clears the active fragment again on stop; skipped when the fragment has no activity.
        if (activity as BaseActionActivity<*>? != null) {
            (activity as BaseActionActivity<*>).setActiveFragment(null)
        }
    }

    /**
     * Returns true when Play services are available, and also when activity is null, since the
     * failure branch is then skipped; otherwise false, after showing the dialog when the error is
     * user-resolvable.
     */
    fun checkPlayServices(activity: Activity?, context: Context): Boolean {
        val apiAvailability = GoogleApiAvailability.getInstance()
        val resultCode = apiAvailability.isGooglePlayServicesAvailable(context)
        val errorHandled = resultCode != ConnectionResult.SUCCESS

        if (errorHandled && activity != null) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                val errorDialog = apiAvailability.getErrorDialog(
                    activity,
                    resultCode,
                    2404
                )

                errorDialog?.show()
            }
            return false
        }
        return true
    }

    /**
     * Collapses the open panel and flips the arrow up; returns whether anything was open, which
     * back press and selection handling rely on.
     */
    fun collapseLegend(): Boolean {
        if (isLegendExpanded) {
            binding.mapLegendPopupLayout.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp)
            collapseView(wrapperLayout)
            isLegendExpanded = false
            return true
        }
        return false
    }
    /**
     * Returns false when this press closed the legend, true when it was already closed.
     */
    override fun onBackPressed(): Boolean {
        return !collapseLegend()
    }

    /**
     * Called from onMapReady; the snackbar helper is created before the ViewModel check and bound
     * only when a ViewModel exists.
     */
    fun observeViewModel() {
        progressDialogHelper = SnackbarPresenter(requireActivity())
        val viewModel = binding.viewModel
        if (viewModel != null) {
            // Each content update sets the date and redraws the whole route.
            viewModel.contentState.observe(viewLifecycleOwner) { data ->
                setTripDateText(data.startTime)
                bindRouteData(data)
            }
            // Published alone when the trip has no drawable route, so the date still shows.
            viewModel.startTime.observe(viewLifecycleOwner) { ts ->
                setTripDateText(ts)
            }
            viewModel.roleLive.observe(viewLifecycleOwner) { roleModel ->
                updateTripType(roleModel)
            }
            viewModel.isBusinessLive.observe(viewLifecycleOwner) { state ->
                binding.overlayCheckBox.isChecked = state
            }
            // A bar selection opens its panel or, if a panel is open, just closes it.
            viewModel.typeSelected.observe(viewLifecycleOwner) { id ->
                onTransportationModeSelected(id)
            }
            viewModel.errorEvent.observe(viewLifecycleOwner) {
                showErrorDialog()
            }
            viewModel.switchLoadingLive.observe(viewLifecycleOwner) { value ->
                binding.progressBar.visibility = if (value) View.VISIBLE else View.GONE
            }
            // A saved trip type closes the legend it was picked in.
            viewModel.tripTypeLive.observe(viewLifecycleOwner) {
                collapseLegend()
            }
            progressDialogHelper.bindSecondary(viewModel, viewLifecycleOwner, binding.root)
        }
    }

    /** Event types shown on the map, as enabled in the app config's driving events. */
    private fun isEventEnabled(type: Int): Boolean {
        // Read from config on each call, so flag changes apply from the next draw; types 6 and 7
        // share the phone-use flag, and any other type is off.
        val events = AppContainer.getInstance().getConfigRepository().getConfig().drivingEvents
        return when (type) {
            1 -> events.acceleration.enabled
            2 -> events.braking.enabled
            3 -> events.cornering.enabled
            6, 7 -> events.phoneUse.enabled
            else -> false
        }
    }

    /**
     * Full display size in pixels, used for map padding and when the map view is not available.
     */
    private fun screenSize(): Point {
        val metrics = appContext.resources.displayMetrics
        return Point(metrics.widthPixels, metrics.heightPixels)
    }

    /** Marker art as a bitmap; vector and shape drawables are drawn into one. */
    private fun markerBitmap(resId: Int): Bitmap? {
        // Bitmap resources decode directly; decodeResource returns null for the others, which are
        // drawn below.
        BitmapFactory.decodeResource(appContext.resources, resId)?.let { return it }
        val drawable = ContextCompat.getDrawable(appContext, resId) ?: return null
        // Drawables without an intrinsic size use 24 dp, e.g. 72 px at 480 dpi.
        val size = getRoundedDp(24f)
        val w = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else size
        val h = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else size
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, w, h)
        drawable.draw(canvas)
        return bitmap
    }

    /**
     * If a panel is open, any selection only closes it. Otherwise the transportation-mode bar
     * opens the mode list, underlining its help link and wiring it to the explanation popup, while
     * any other id opens the legend content; the arrow flips down and expandView animates the
     * chosen panel.
     */
    fun onTransportationModeSelected(id: Int) {
        if (!collapseLegend()) {
            if (id == R.id.transportation_mode_bar_view) {
                wrapperLayout = binding.mapLegendPopupLayout.transportationModesWrapper
                val infoLine = binding.mapLegendPopupLayout.drivingModesList.helpLink
                infoLine.paintFlags = infoLine.paintFlags or Paint.UNDERLINE_TEXT_FLAG
                infoLine.setOnClickListener {
                    onExplanationClick(it)
                }
            } else {
                wrapperLayout = binding.mapLegendPopupLayout.legendContentWrapperLayout
            }

            binding.mapLegendPopupLayout.arrowIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp)
            isLegendExpanded = true
            expandView(wrapperLayout)
        }
    }
}
