/*
 * Shows where the last trip ended on a Google map and opens navigation links. The view model is
 * bound in onCreateView and the map is requested in onActivityCreated. Only onMapReady starts
 * observing the view model, so updateMap never runs before map is set. Each trip update redraws
 * one marker and the toolbar subtitle. Each navigation URI goes through the app chooser, whose
 * pick is reported back by a broadcast and logged as an analytics event.
 */
package unnamed

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MarkerOptions
import unnamed.LastTripViewModel.LastTripUiModel

class HomeLastLocationFragment : BindingFragment<FragmentHomeLastLocationBinding>(), OnMapReadyCallback {

    companion object {
        const val TAG = "HomeLastLocationFragment"
    }

    /**
     * Assigned only in onMapReady, before any observer is attached; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var map: GoogleMap

    override val layoutId = R.layout.fragment_home_last_location
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The view model is looked up through ModuleDefinition for this fragment and stored in the
        // binding, where observeViewModel later reads it.
        binding.setViewModel(ModuleDefinition(this).get(LastTripViewModel::class.java))

        return view
    }

    override fun onActivityCreated(bundle: Bundle?) {
        // Let the embedded map fragment hand its map to this fragment once ready
        val fragment = childFragmentManager.findFragmentById(R.id.last_location_map_fragment) as SupportMapFragment?
        fragment?.getMapAsync(this)
        super.onActivityCreated(bundle)
    }

    override fun onMapReady(map: GoogleMap) {
        map.uiSettings.isZoomControlsEnabled = false
        this.map = map
        observeViewModel()
    }

    /**
     * Does nothing when the fragment has no activity or when no installed app handles ACTION_VIEW
     * for the URI. Since canShare always returns true, a resolvable URI always goes through the
     * chooser.
     */
    fun openUri(toUri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = toUri
        if (activity?.let { ctx -> intent.resolveActivity(ctx.packageManager) } != null) {
            if (ShareChooserReceiver.canShare()) {
                ShareChooserReceiver.launchChooser(activity, intent)
            } else {
                startActivity(intent)
            }
        }
    }

    private fun observeViewModel() {
        // The observers use viewLifecycleOwner, so they stop when the view is destroyed. If the
        // binding holds no view model, nothing is observed.
        binding.viewModel?.run {
            lastTripLiveData.observe(viewLifecycleOwner, ::onLocationChanged)
            navigationUriLiveData.observe(viewLifecycleOwner, ::onUriReceived)
        }
    }

    /**
     * A null trip is ignored, which leaves the previous marker and subtitle in place.
     */
    private fun onLocationChanged(trip: LastTripUiModel?) {
        trip?.run {
            updateMap(this)
        }
    }

    private fun onUriReceived(uri: Uri) {
        openUri(uri)
    }

    fun updateMap(trip: LastTripUiModel) {
        // Clears earlier markers so only the latest end location is shown, then centres the camera
        // there at zoom level 16 without animation.
        map.clear()
        map.addMarker(MarkerOptions().position(trip.endLocation).title(getString(R.string.home_screen_last_location_card_location_label)))
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(trip.endLocation, 16f))

        binding.toolbar.setSubTitle(trip.endTime)
    }

    // Reports which app the user picked from the chooser
    class ShareChooserReceiver : BroadcastReceiver() {

        /**
         * This state is shared by every launch in the process and guarded by lock, and at most one
         * receiver is registered at a time.
         */
        companion object Launcher {
            val lock = Object()
            var action: String? = null
            var receiver: ShareChooserReceiver? = null

            fun canShare(): Boolean {
                return true
            }

            fun launchChooser(activity: Activity?, sharingIntent: Intent) {
                synchronized(lock) {
                    if (action == null) {
                        // Built once from the package name and the class name, as
                        // "<package>/unnamed.HomeLastLocationFragment$ShareChooserReceiver_ACTION",
                        // and reused for every later launch.
                        action = "${activity!!.packageName}/${ShareChooserReceiver::class.java.name}_ACTION"
                    }
                    val context = activity!!.applicationContext
                    // A receiver left over from an earlier chooser that never reported back is
                    // unregistered before the new one replaces it.
                    if (receiver != null) {
                        context.unregisterReceiver(receiver)
                    }
                    receiver = ShareChooserReceiver()
                    // Registered on the application context so it can outlive the activity that
                    // opened the chooser.
                    context.registerReceiver(receiver, IntentFilter(action))
                }
                val intent = Intent(action).also {
                    it.setPackage(activity!!.packageName)
                    // The token ties the broadcast to this receiver; onReceive drops any intent
                    // whose token does not match its own hash code.
                    it.putExtra("receiver_token", receiver!!.hashCode())
                }
                // Request code 0 with FLAG_CANCEL_CURRENT cancels the pending intent of any
                // earlier launch. The intent is mutable so the system can add
                // EXTRA_CHOSEN_COMPONENT when a target is picked.
                val pendingIntent = PendingIntent.getBroadcast(activity, 0, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_MUTABLE)

                activity!!.startActivity(
                        Intent.createChooser(sharingIntent,
                                activity!!.getString(R.string.home_screen_last_location_map_selection_label),
                                pendingIntent.intentSender))
            }
        }

        /**
         * Only the current receiver handles a broadcast. Under the lock it unregisters itself and
         * clears the shared reference, so a second broadcast finds receiver !== this and returns.
         * The picked package is mapped through DeepLinkHandler.sourceOf and tracked as
         * "<source>_tapped".
         */
        override fun onReceive(context: Context, intent: Intent) {
            synchronized(lock) {
                if (receiver !== this) {
                    return
                }
                context.applicationContext.unregisterReceiver(receiver)
                receiver = null
            }
            if (!intent.hasExtra("receiver_token") || intent.getIntExtra("receiver_token", 0) != this.hashCode()) {
                return
            }
            val chosenComponent = intent.getParcelableExtra<ComponentName>(Intent.EXTRA_CHOSEN_COMPONENT)!!
            val source = DeepLinkHandler.sourceOf(chosenComponent.packageName)
            ServiceRegistry.instance.getAnalyticsService()
                    .trackEvent(AnalyticsEvent.Type.user_action, "home", "helpers", "tap", "${source}_tapped")
        }
    }

}
