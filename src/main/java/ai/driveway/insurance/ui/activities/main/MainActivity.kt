/*
 * Hosts the signed-in app's five tabs in a non-swipeable ViewPager that a bottom navigation bar
 * drives. Every page change updates currentTab and redraws the shared header. The view model
 * created in onCreate feeds LiveData observers that show dialogs, open deep links or the in-trip
 * screen, and finish the activity. onStart and onNewIntent act on notification extras for the
 * update prompt and the discount screen. onResume attaches UI controllers to the fnol and car
 * connection managers and refreshes them. The view model must exist before any header refresh that
 * can read it.
 */
package ai.driveway.insurance.ui.activities.main

import ai.driveway.insurance.ui.tabs.home.renewal.EstimateRenewalDiscountActivity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.viewpager.widget.ViewPager
import com.pririvia.bestdriver.app.receiver.NotificationActionReceiver
import com.pririvia.bestdriver.ui.screen.InTripScreen
import com.pririvia.sdk.ValraZoSDK
import com.earnix.android.drive_it.R
import com.google.android.material.bottomnavigation.BottomNavigationView
import unnamed.ActivityRegistry
import unnamed.AlertConfig
import unnamed.AlertDialogBuilder
import unnamed.AnalyticsEvent
import unnamed.AppContainer
import unnamed.AppResumeTracker
import unnamed.BaseActionActivity
import unnamed.CarConnectionHandler
import unnamed.ConnectionConfirmPresenter
import unnamed.ContextColors
import unnamed.ContextWrapperProvider
import unnamed.DeepLinkHandler
import unnamed.DialogCoordinator
import unnamed.DialogDetails
import unnamed.DialogListener
import unnamed.ExplanationPopup
import unnamed.ExportDataDialog
import unnamed.HomePagerAdapter
import unnamed.MainTabsBinding
import unnamed.ModuleDefinition
import unnamed.PermissionManager2
import unnamed.ScreenEvents
import unnamed.ScreenRouter
import unnamed.ServiceRegistry
import unnamed.TripRecordingManager
import unnamed.UpdateDialogData
import unnamed.VehicleData

/**
 * Several members read the lateinit model, so they may only run after initViewModel in onCreate.
 * The controller fields are created at the end of onCreate and first used in onResume, which
 * always runs later.
 */
internal class MainActivity : BaseActionActivity<MainTabsBinding>() {
    /**
     * Changed only by onPageSelected. An unknown page position falls back to HOME.
     */
    private var currentTab: Tab = Tab.HOME
    private lateinit var mAdapter: HomePagerAdapter
    /**
     * Public and lateinit. Reading it before onCreate has finished throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFnolUiController: ConnectionConfirmPresenter
    lateinit var mCarConnectionUiController: CarConnectionHandler

    private lateinit var model: MainActivityViewModel

    override fun attachBaseContext(base: Context?) {
        // The wrapped context replaces the base before the superclass stores it, so resources this
        // activity loads come through the wrapper.
        super.attachBaseContext(ContextWrapperProvider.getInstance().wrapContext(base))
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * Returns the id of the first checked menu item, or 0 when none is checked.
     */
    private val selectedMenuItemId: Int
        get() {
            val lbn = binding.bottomNavigation
            val menu = lbn.menu
            for (i in 0 until lbn.menu.size()) {
                val item = menu.getItem(i)
                if (item.isChecked) {
                    return item.itemId
                }
            }
            return 0
        }

    /**
     * The bottom bar checks the tapped item only after this listener returns true.
     * selectedMenuItemId therefore still gives the previous tab, and tapping the current tab
     * neither moves the pager nor refires onPageSelected. An open fragment back stack is popped
     * first, on every tap, even a repeated one.
     */
    private val listenerBottomNav = BottomNavigationView.OnNavigationItemSelectedListener { item ->
        // Pop fragments if there are on back stack.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        // Unlisted item ids fall through, yet the listener still returns true and the item is
        // shown as selected.
        when (item.itemId) {
            R.id.action_home -> if (selectedMenuItemId != R.id.action_home) {
                selectTab(Tab.HOME)
            }
            R.id.action_trips -> if (selectedMenuItemId != R.id.action_trips) {
                selectTab(Tab.TRIPS)
            }
            R.id.action_cars -> if (selectedMenuItemId != R.id.action_cars) {
                selectTab(Tab.VEHICLE)
            }

            R.id.action_policy -> if (selectedMenuItemId != R.id.action_policy) {
                selectTab(Tab.POLICY)
            }

            R.id.action_settings -> if (selectedMenuItemId != R.id.action_settings) {
                selectTab(Tab.SETTINGS)
            }
        }
        true
    }

    /**
     * Built on first use, which is an activity result, a permission result or a dialog from the
     * model. By then supportFragmentManager is ready.
     */
    private val mainCoordinator by lazy {
        val surveyActivityController = AppContainer.getInstance().buildInfo
        val bz1 = AppContainer.getInstance().resourceManager
        DialogCoordinator(this, supportFragmentManager, surveyActivityController, bz1)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // setupHeader calls updateHeader before the model exists. This is safe only because it
        // passes false for the tab root flag, so the && never reads model.isDrivingEnabled.
        setupViewPager()
        setupBottomNavigation()
        setupHeader()

        // pop the fragment if there are any on back stack
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStack()
        }
        // Must come after the view setup, because observers registered here can fire at once and
        // touch the bindings.
        initViewModel()

        NotificationActionReceiver.handleOpenAppAction(
            intent
        )

        mFnolUiController = ConnectionConfirmPresenter(this, AppContainer.getInstance().fnolManager)
        mCarConnectionUiController = CarConnectionHandler(this, AppContainer.getInstance().carConnectionManager)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The observer was added to the process-wide lifecycle in initViewModel. That lifecycle
        // outlives this activity, so the observer is removed here to stop it holding a destroyed
        // screen.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(model.screenObserver)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // The extras of a new intent are handled here. onStart keeps reading getIntent(), which
        // onNewIntent does not replace here.
        handleDiscountNotification(intent)
        NotificationActionReceiver.handleOpenAppAction(
            intent
        )
    }

    private fun setupViewPager() {
        binding.viewPager.setPagingEnabled(false) // disable swipe between fragments
        // With five pages, a limit of 5 on each side keeps every page alive. From page 0 the range
        // reaches page 5, so pages 1 to 4 are never destroyed when the user switches tabs.
        binding.viewPager.setOffscreenPageLimit(5)
        mAdapter = HomePagerAdapter(supportFragmentManager)
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                mAdapter.setSelectedPage(position)

                // The pager position is the Tab value, 0 to 4. fromValue returns null for anything
                // else, and that maps to HOME.
                val tab = Tab.fromValue(position)
                currentTab = tab ?: Tab.HOME
                updateTabUi()

                // Reports the fragment at the new position as shown. Tab switches made by
                // selectTab also arrive here, since they only move the pager.
                ScreenEvents.onPageShown(mAdapter.get(position))
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
        binding.viewPager.setAdapter(mAdapter)
    }

    private fun setupHeader() {
        // A logo header with no title and both action icons hidden is the HOME layout. updateTabUi
        // shows the same layout later for HOME.
        updateHeader(true, "", false, false)
        // The Trips tab's header action e-mails the driver's data.
        binding.tabRoot.setOnClickListener { ExportDataDialog(this, binding.tabRoot).show() }
        binding.secondIcon.setOnClickListener {

            // Only the VEHICLE tab reacts to the second icon. On every other tab the click does
            // nothing, and updateHeader also hides the icon there.
            when (currentTab) {

                MainActivity.Tab.VEHICLE -> {
                    val vehicles = model.vehicles
                    // An empty or null list shows no popup. Otherwise the email subject is built
                    // from the first vehicle's displayName plus the localized suffix, which needs
                    // that element to be a VehicleData.
                    if (vehicles != null && !vehicles.isEmpty()) {
                        val title =
                            getString(R.string.vehicles_screen_explanation_popup_title)
                        val text =
                            getString(R.string.vehicles_screen_explanation_popup_text)
                        val emailSubject =
                            (vehicles[0] as VehicleData).displayName + " " + getString(R.string.vehicles_screen_vehicle_info_email_subject)
                        showExplanationPopup(title, text, emailSubject)
                    }
                }
                else -> {}
            }
        }
    }

    private fun initViewModel() {
        // The model must be assigned first, because each of the following steps reads it.
        model = ModuleDefinition(this).get(MainActivityViewModel::class.java)
        ProcessLifecycleOwner.get().lifecycle.addObserver(model.screenObserver)
        observeModel()
        ActivityRegistry.register(this)
        setupLogoToolbar()
        // Loading runs after observeModel, so values emitted while loading reach observers that
        // are already attached.
        loadModelData()
    }

    private fun loadModelData() {
        model.observeTrips()
        model.observeDrivingEvents()
        val qualificationService =
            AppContainer.getInstance().configRepository.config.uiFeatures.qualificationService
        // Driver statistics are observed only when the qualification service feature is on in the
        // current config. The other streams are observed every time.
        if (qualificationService.isEnabled) {
            model.observeDriverStatistics()
        }
        model.observeHistory()
        model.syncLiveData()
        model.observeDrivingStatistics()
        ServiceRegistry.discountsStore.refresh()
    }

    private fun showExplanationPopup(title: String?, text: String?, emailSubject: String?) {
        // The popup is anchored to the tab label view, which is the header title shown on non-HOME
        // tabs.
        val popupController = ExplanationPopup(this, binding.tabLabel)
        popupController.setTitle(title)

        popupController.setText(text, emailSubject)

        popupController.prepare()
        popupController.setDismissible(true)
        popupController.show()
    }

    private fun selectTab(tab: Tab) {
        // Jumps without smooth scrolling. The header and currentTab change through onPageSelected,
        // not here.
        binding.viewPager.setCurrentItem(tab.value, false)
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The coordinator gets first claim on the result. Only when it reports the result
        // unprocessed does each attached fragment get it, including fragments that did not start
        // the request.
        val processed = mainCoordinator.handleActivityResult(requestCode, resultCode, data)
        if (!processed) {
            val fragments = supportFragmentManager.fragments
            for (fragment in fragments) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onBackPressed() {

        if (supportFragmentManager.backStackEntryCount > 0) {
            // When a fragment is popped on the Trips tab, the Trips page becomes visible again. It
            // is reported as shown again before the superclass pops it.
            if (currentTab == Tab.TRIPS) {
                ScreenEvents.onPageShown(mAdapter.get(currentTab.value))
            }
        }
        super.onBackPressed()
    }

    public override fun onResume() {
        super.onResume()

        AppContainer.getInstance().fnolManager.attachUiController(mFnolUiController)

        // The fnol state is refreshed only while no trip is recording. The car connection manager
        // below is refreshed on every resume.
        if (!TripRecordingManager.getInstance().isTripActive()) {
            AppContainer.getInstance().fnolManager
                .refresh()
        }

        AppContainer.getInstance().carConnectionManager.attachUiController(mCarConnectionUiController)
        AppContainer.getInstance().carConnectionManager.refresh()

        // Redraws the header for the current tab, since trip data, vehicles or feature flags may
        // have changed while the screen was hidden.
        updateTabUi()

        AppResumeTracker.onAppResumed()
    }

    public override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // PermissionManager2 gets the grant results before the coordinator, and only the
        // coordinator gets the request code.
        PermissionManager2.getInstance().onRequestPermissionsResult(permissions, grantResults)
        mainCoordinator.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    public override fun onStart() {
        super.onStart()
        // Both handlers run on every start with the same intent. They avoid repeat work by
        // clearing their own markers: the stored preference here and the intent extra for the
        // discount handler.
        handleUpNotification(intent)
        handleDiscountNotification(intent)
    }

    private fun handleUpNotification(intent: Intent?) {
        // Runs only while the stored preference value is non-empty. It is cleared first, so the
        // prompt or store launch happens once per stored value.
        if (!TextUtils.isEmpty(storedUpVersion)) {
            storeUpVersion(null)

            val managerCompat =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Cancels the notification posted under this fixed id before acting on it.
            managerCompat.cancel(3958391)
            val upNotificationWasNotFired =
                intent != null && intent.getBooleanExtra(
                    "extra_up_not_fired",
                    false
                )
            // The boolean extra picks the path. When it is true the store opens directly; when it
            // is missing or false the in-app update dialog is shown.
            if (upNotificationWasNotFired) {
                openPlayStore()
            } else {
                showUpdatePrompt()
            }
        }
    }

    private fun handleDiscountNotification(intent: Intent?) {
        // The extra must be present and also true. A present false value is left in the intent and
        // launches nothing.
        if (intent != null && intent.hasExtra("notif_extra_qlf_discnt")) {
            val hasDiscountNotification =
                intent.getBooleanExtra("notif_extra_qlf_discnt", false)
            if (hasDiscountNotification) {
                val discountIntent = Intent(
                    this,
                    EstimateRenewalDiscountActivity::class.java
                )
                try {
                    // The extra is removed before launching, so a later onStart with the same
                    // intent does not open the discount screen again. It is gone even if
                    // startActivity then throws, and that exception is only printed.
                    intent.removeExtra("notif_extra_qlf_discnt")
                    startActivity(discountIntent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun updateTabUi() {
        binding.selectorLine.setSelectedItem(currentTab.value)

        when (currentTab) {
            Tab.HOME -> updateHeader(true, "", false, false)
            // The tab root action is shown only when the SDK trip list is non-empty and the trips
            // feature is enabled. For example, an empty list makes the argument !(true || …),
            // which is false. updateHeader also requires driving to be enabled.
            Tab.TRIPS -> {
                val title = getString(R.string.main_screen_trips_title)
                val tripList =
                    ValraZoSDK.getTripList()

                updateHeader(
                    false,
                    title,
                    !(tripList.isEmpty() || !AppContainer.getInstance()
                        .configRepository
                        .config
                        .uiFeatures
                        .tripsFeature
                        .isEnabled),
                    false
                )
            }
            Tab.VEHICLE -> {
                val title = getString(R.string.main_screen_vehicles_title)
                // The second icon is visible only when there is at least one vehicle, matching the
                // check in its click handler.
                updateHeader(false, title, false, model.vehicles.isNotEmpty())
            }
            Tab.POLICY -> {
                val title = getString(R.string.main_screen_policy_title)
                updateHeader(false, title, false, false)
            }
            Tab.SETTINGS -> {
                val title = getString(R.string.main_screen_settings_title)
                updateHeader(false, title, false, false)
            }

            else -> {}
        }
    }

    private fun updateHeader(
        isLogoVisible: Boolean,
        titleText: String?,
        shouldTabRootVisible: Boolean,
        isSecondIconVisible: Boolean
    ) {
        // The logo and the title label take turns. INVISIBLE rather than GONE keeps their space in
        // the layout, so the header does not shift between tabs.
        if (isLogoVisible) {
            binding.thirdIcon.visibility = View.VISIBLE
            binding.tabLabel.visibility = View.INVISIBLE
        } else {
            binding.thirdIcon.visibility = View.INVISIBLE
            binding.tabLabel.visibility = View.VISIBLE
            binding.tabLabel.text = titleText
        }

        // Both conditions must hold. Because of short-circuiting, a false first flag means the
        // model is never read, which setupHeader depends on.
        binding.tabRoot.visibility =
            if (shouldTabRootVisible && model.isDrivingEnabled) View.VISIBLE else View.INVISIBLE
        binding.secondIcon.visibility =
            if (isSecondIconVisible) View.VISIBLE else View.INVISIBLE
    }

    private fun openPlayStore() {
        val packageName =
            this.packageName
        // Tries the store app's market scheme first. If no activity handles it, the same package
        // is opened through the web address instead.
        try {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName")
            )
            // Sets NEW_TASK in both attempts, replacing any other flags on the intent.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    private fun setupLogoToolbar() {
        val layoutWithToolbar =
            findViewById<RelativeLayout>(R.id.layout_with_logo_toolbar)
        layoutWithToolbar.setFocusable(true)
        layoutWithToolbar.setLongClickable(true)
        layoutWithToolbar.setOnLongClickListener { v ->
            onToolbarLongClick(v)
        }
    }

    private fun setupBottomNavigation() {
        binding.bottomNavigation.setBackgroundColor(
            ContextColors.getColor(
                this,
                R.color.colorPrimaryDark
            )
        )
        binding.bottomNavigation.setOnNavigationItemSelectedListener(listenerBottomNav)
    }

    private fun onToolbarLongClick(view: View): Boolean {
        return false
    }

    private val storedUpVersion: String?
        private get() = AppContainer.getInstance().preferences.getString(
            "app_up_av",
            null
        )

    private fun storeUpVersion(version: String?) {
        // Writing null clears the value under the same key that storedUpVersion reads.
        AppContainer.getInstance().preferences.putString(
            "app_up_av",
            version,
            false
        )
    }

    /**
     * Negative and cancel both report onDismiss, and only positive reports onAction. Every button
     * also dismisses the dialog.
     */
    private fun showSignalPrompt(config: AlertConfig, listener: DialogListener?) {
        // Not cancelable by back or an outside touch, so in normal use the listener gets a
        // callback from one of the two buttons.
        AlertDialogBuilder(this, true)
            .setTitle(config.alertTitle)
            .setMessage(config.alertBody)
            .setCancelable(false).setOnCancelListener { dialog ->
                onPopupCancelled(
                    listener,
                    dialog
                )
            }.setNegativeButton(
                config.negButton
            ) { dialog, which ->
                onDismissNegativeClicked(
                    listener,
                    dialog,
                    which
                )
            }.setPositiveButton(
                config.posButton
            ) { dialog: DialogInterface, which: Int ->
                onPositiveClicked(
                    listener,
                    dialog,
                    which
                )
            }
            .show()
        // The analytics event is logged once the dialog is shown, whichever button is later
        // pressed.
        model.logAnalytics(
            AnalyticsEvent.Type.app_action,
            "home",
            "info",
            "prompt",
            "sgnl2_pop_appeared"
        )
    }

    private fun onDismissNegativeClicked(
        listener: DialogListener?,
        dialog: DialogInterface,
        which: Int
    ) {
        listener?.onDismiss()
        dialog.dismiss()
    }

    private fun onPositiveClicked(
        listener: DialogListener?,
        dialog: DialogInterface,
        which: Int
    ) {
        listener?.onAction()
        dialog.dismiss()
    }

    private fun onPopupCancelled(listener: DialogListener?, dialog: DialogInterface) {
        listener?.onDismiss()
        dialog.dismiss()
    }

    private fun showUpdatePrompt() {
        AlertDialogBuilder(this, true).setTitle(
            resources.getString(
                R.string.notification_new_version_title
            )
        ).setMessage(
            resources.getString(
                R.string.new_version_popup_text
            )
        ).setCancelable(true).setOnDismissListener { dialog: DialogInterface? -> }
            .setPositiveButton(R.string.new_version_update_popup_positive_button) { dialog: DialogInterface?, which: Int ->
                openPlayStore()
            }.setNegativeButton(
                R.string.new_version_update_popup_negative_button
            ) { dialog: DialogInterface?, which: Int -> }
            .show()
    }

    private fun onHomeStateChanged(details: DialogDetails) {
        mainCoordinator.showDialog(details)
    }

    private fun observeModel() {
        // Every stream is observed with this activity as owner, so callbacks stop once it is
        // destroyed and only arrive while it is started.
        model.observeCriticalProperty().observe(this) { details: DialogDetails ->
            onHomeStateChanged(
                details
            )
        }
        // Only a true value acts. False values are ignored by onLogoutObserved.
        model.getLogoutSignal().observe(
            this
        ) { isLogged: Boolean ->
            onLogoutObserved(
                isLogged
            )
        }
        model.getInTripState().observe(
            this
        ) { isTripRunning: Boolean ->
            onTripStateObserved(
                isTripRunning
            )
        }
        // The emitted value is ignored. Any emission closes the activity.
        model.finishState.observe(this) { ignore: Boolean ->
            onFinishObserved(
                ignore
            )
        }

        model.getDialogEvent().observe(this) { options: UpdateDialogData ->
            onSignalChanged(
                options
            )
        }

        model.getMessage().observe(this) { url: String ->
            onUrlReceived(
                url
            )
        }
    }

    private fun onLogoutObserved(loggedOut: Boolean) {
        if (loggedOut) {
            // Routes to screen 0 of ScreenRouter and then finishes this activity, so back does not
            // return to the signed-in tabs.
            ScreenRouter.navigateToScreen(
                this,
                0
            )
            finish()
        }
    }

    private fun onTripStateObserved(tripRunning: Boolean) {
        if (tripRunning) {
            openInTripScreen()
        }
    }

    private fun onFinishObserved(ignore: Boolean) {
        // The close is reported before finish(), while the activity is still valid.
        ScreenEvents.onActivityClosed(this)
        finish()
    }

    private fun onSignalChanged(options: UpdateDialogData) {
        showSignalPrompt(options.config, options.listener)
    }

    private fun onUrlReceived(url: String) {
        openUrl(url)
    }

    private fun openUrl(url: String) {
        DeepLinkHandler.handle(
            url,
            this
        )
    }

    private fun openInTripScreen() {
        // The recording manager is checked again before launching, so a stale true from the model
        // does not open the in-trip screen after the trip has ended. The trip start time is passed
        // along as an extra.
        if (TripRecordingManager.getInstance().isTripActive()) {
            val intent = Intent(this, InTripScreen::class.java)
            intent.putExtra(
                "t_st_t",
                TripRecordingManager.getInstance().tripStartTime
            )
            startActivity(intent)
        }
    }

    /**
     * Each value is both the pager position and the selector line index, so the order must match
     * the pages in HomePagerAdapter.
     */
    private enum class Tab(val value: Int) {
        HOME(0), TRIPS(1), VEHICLE(2), POLICY(3), SETTINGS(4);

        companion object {
            /**
             * An exact inverse of value for 0 to 4. Anything else returns null, which callers must
             * handle.
             */
            fun fromValue(value: Int): Tab? {
                when (value) {
                    0 -> return HOME
                    1 -> return TRIPS
                    2 -> return VEHICLE
                    3 -> return POLICY
                    4 -> return SETTINGS
                }

                return null
            }
        }
    }
}
