/*
 * Runs the onboarding flow by showing one fragment at a time in R.id.container and keeping
 * fragmentStack in step with what is on screen. onCreate picks the first fragment from the screen
 * state saved through ScreenRouter. It then observes ActivityEventViewModel, so fragments request
 * the next step by posting a Step with optional data, and handleModelEvent sends each one to a
 * show method. Replace-style steps save a new screen state and reset the stack to one fragment.
 * Add-style steps (login, code) push on top and hide the fragments beneath.
 */
package com.pririvia.bestdriver.ui.screen.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import com.earnix.android.drive_it.R
import unnamed.ActivityEventViewModel
import unnamed.ActivityHelper
import unnamed.AnalyticsEvent
import unnamed.BaseFragment
import unnamed.BindingActivity
import unnamed.CodeFragment
import unnamed.ContainerBinding
import unnamed.ContextWrapperProvider
import unnamed.InviteDriversFragment
import unnamed.FragmentNavigator
import unnamed.LocationUtils
import unnamed.ModuleDefinition
import unnamed.PermissionsFragment
import unnamed.PhoneNumberFragment
import unnamed.ScreenRouter
import unnamed.ServiceRegistry
import unnamed.TermsFragment

/**
 * Activity to control onboarding flow. Manages what screen to show and
 * how to navigate to other screens from an onboarding screen.<br/>
 * Any onboarding screen can invoke a method on ActivityEventViewModel
 * to tell this class to switch to specific fragment.
 * <br/>Each onboarding screen is a fragment.
 */
class OBActivity : BindingActivity<ContainerBinding>() {

    /**
     * Fragments this activity has placed, newest last. Back handling and result forwarding rely on
     * it, and every replace-style step clears it.
     */
    val fragmentStack = ArrayList<BaseFragment>()
    /**
     * Assigned in onCreate before observeModel reads it; touching it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var model: ActivityEventViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        model = ModuleDefinition(this).get(ActivityEventViewModel::class.java)

        showInitialScreen()

        observeModel()

        LocationUtils.init()
    }

    override fun getLayoutId(): Int = R.layout.activity_on_boarding

    /**
     * Shows the current onboarding screen for the user
     */
    fun showInitialScreen() {
        // Cleared first so nothing from an earlier run survives the choice below.
        fragmentStack.clear()
        // State 5 hands off to ScreenRouter and finishes without placing any fragment.
        if (ScreenRouter.getScreenState() == 5) {
            ScreenRouter.navigateToScreen(this@OBActivity, 5)
            finish()
        } else {
            var fragmentToTransact: BaseFragment? = null
            // Only states 0 to 3 map to a fragment. Any other value, for example 4, leaves
            // fragmentToTransact null and takes the else branch below.
            if (ScreenRouter.getScreenState() == 0) {
                fragmentToTransact = ServiceRegistry.flavorSourceRepository.createStartFragment()
            } else if (ScreenRouter.getScreenState() == 1) {
                // Only the terms path refreshes ContextWrapperProvider with this activity before
                // its fragment is shown.
                ContextWrapperProvider.getInstance().update(this)
                fragmentToTransact = TermsFragment()
            } else if (ScreenRouter.getScreenState() == 2) {
                fragmentToTransact = PermissionsFragment()
            } else if (ScreenRouter.getScreenState() == 3) {
                fragmentToTransact = InviteDriversFragment()
            }

            if (fragmentToTransact != null) {
                supportFragmentManager.beginTransaction()
                        .replace(R.id.container, fragmentToTransact).commit()
                fragmentStack.add(fragmentToTransact)
            } else {
                // Unknown state: leave the onboarding flow
                ScreenRouter.navigateToScreen(this, 5)
                finish()
            }
        }
    }

    /**
     * Wraps the base context before the activity uses it, so every context this activity hands out
     * derives from the wrapped one.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(ContextWrapperProvider.getInstance().wrap(newBase))
    }

    fun observeModel() {
        model.eventData.observe(this, androidx.lifecycle.Observer { event -> handleModelEvent(event) })
    }

    /**
     * The TERMS step needs Boolean data and the CODE step needs a Bundle. A null or wrongly typed
     * value for these throws on the cast.
     */
    fun handleModelEvent(event: ActivityEventViewModel.ActivityEvent) {
        when (event.type) {
            OBActivity.Step.TERMS -> showTermsScreen(event.data as Boolean)
            OBActivity.Step.PERMISSION -> showPermissionScreen()
            OBActivity.Step.LOGIN -> showLoginScreen()
            OBActivity.Step.CODE -> showCodeScreen(event.data as Bundle)
            OBActivity.Step.FAMILY -> showFamilyScreen()
        }
    }

    /**
     * Goes through the model instead of calling a show method directly, so the step arrives via
     * the observer set in observeModel.
     */
    fun postModelEvent(type: OBActivity.Step, data: Any?) {
        model.postEvent(type, data)
    }

    /**
     * Added on top, not replaced, so the fragment beneath stays and back returns to it. Fragments
     * beneath are marked not visible until they are uncovered.
     */
    fun showCodeScreen(bundle: Bundle) {
        val codeFragment = CodeFragment()
        codeFragment.arguments = bundle
        FragmentNavigator.addFragment(this, codeFragment)
        fragmentStack.forEach { it.setVisibleToUser(false) }
        fragmentStack.add(codeFragment)
    }

    fun showFamilyScreen() {
        // Saving state 3 makes a later showInitialScreen open InviteDriversFragment directly.
        ScreenRouter.saveScreenState(3)
        val familyFragment = InviteDriversFragment()
        FragmentNavigator.replaceFragment(this, familyFragment)
        fragmentStack.clear()
        fragmentStack.add(familyFragment)
    }

    fun showLoginScreen() {
        val phoneNumberFragment = ServiceRegistry.flavorSourceRepository.createPhoneFragment()
        FragmentNavigator.addFragment(this, phoneNumberFragment)
        fragmentStack.forEach { it.setVisibleToUser(false) }
        fragmentStack.add(phoneNumberFragment)
    }

    fun showPermissionScreen() {
        // Saving state 2 makes a later showInitialScreen open PermissionsFragment.
        ScreenRouter.saveScreenState(2)
        val fragment = PermissionsFragment()
        FragmentNavigator.replaceFragment(this, fragment)
        fragmentStack.clear()
        fragmentStack.add(fragment)
    }

    fun showTermsScreen(keepStack: Boolean) {
        // State 1 is saved first because the restart branch relies on it: the new instance's
        // showInitialScreen reads 1 and shows TermsFragment.
        ScreenRouter.saveScreenState(1)
        if (keepStack) {
            finish()
            val intent = Intent(this, OBActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            startActivity(intent)
            overridePendingTransition(0, 0)
        } else {
            // A null name with POP_BACK_STACK_INCLUSIVE pops every back stack entry, dropping
            // fragments added by login or code steps before the replace.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            val fragment = TermsFragment()
            FragmentNavigator.replaceFragment(this, fragment)
            fragmentStack.clear()
            fragmentStack.add(fragment)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only fragments reporting isAttachedAndReady receive the result; hidden ones lower in the
        // stack still get it if ready.
        fragmentStack
                .filter { it.isAttachedAndReady }
                .forEach { it.handlePermissionsResult(requestCode, permissions, grantResults) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        fragmentStack
                .filter { it.isAttachedAndReady }
                .forEach { it.handleActivityResult(requestCode, resultCode, data) }
    }

    override fun onBackPressed() {
        if (fragmentStack.isNotEmpty()) {
            val fragment = fragmentStack[fragmentStack.size - 1]
            if (fragment is PhoneNumberFragment) {
                ServiceRegistry.analyticsService
                        .logEvent(AnalyticsEvent.Type.user_action, "enter_phone", "onboarding", "tap", "back_tapped")
            }

            // A false return means the fragment consumed the press, so the stack and the activity
            // stay as they are.
            if (!fragment.onBackPressed()) return

            if (fragmentStack.isNotEmpty()) {
                fragmentStack.removeAt(fragmentStack.size - 1)
            }

            if (fragmentStack.isNotEmpty()) {
                // Undoes the setVisibleToUser(false) applied when a later fragment was added on
                // top.
                fragmentStack[fragmentStack.size - 1].setVisibleToUser(true)
            }

            // Lets the framework pop its own back stack entry, or finish the activity if none is
            // left.
            super.onBackPressed()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ActivityHelper.cleanUp(this)
    }

    override fun onPause() {
        super.onPause()
        ActivityHelper.cleanUp(this)
    }

    /**
     * Defines the steps in the onboarding flow
     */
    enum class Step {
        LOGIN, // When its the phone number screen
        PERMISSION, // when its the permission screen
        CODE, // when its the code screen
        TERMS, // when its the terms screen
        /**
         * Requested step that leads to showFamilyScreen and InviteDriversFragment.
         */
        FAMILY
    }
}
