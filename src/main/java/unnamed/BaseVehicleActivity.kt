/*
 * Base activity for vehicle screens that use a view model of type K. onCreate reads the vehicle id
 * from the intent, lets the subclass build its views, and then connects the view model's finish,
 * keyboard and progress events to the activity. Subclasses must assign viewModel inside initViews,
 * because setupObservers runs right after it and skips all wiring when viewModel is still null.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Observer

abstract class BaseVehicleActivity<T : ViewDataBinding, K : OdometerViewModel> : BindingActivity<T>() {

    companion object {
        @JvmField
        val VEHICLE_ID_KEY: String = "ai.driveway.insurance.ui.activities.odometerverification.VEHICLE_ID"
    }

    var vehicleId: String? = null
    var viewModel: K? = null
    lateinit var progressDialogMangingHelper: SnackbarPresenter

    abstract fun initViews()
    abstract fun setProgressVisible(visible: Boolean)

    fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // When nothing has focus, a new unattached View stands in, so currentFocus being null does
        // not throw here.
        inputMethodManager.hideSoftInputFromWindow(
            (if (currentFocus == null) View(this) else currentFocus)!!.windowToken,
            0
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the extra is absent; in that case setVehicleId is never called.
        vehicleId = intent.getStringExtra(VEHICLE_ID_KEY)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        initViews()
        setupObservers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow acts like the back button.
        return if (item.itemId == android.R.id.home) {
            super.onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    fun setupObservers() {
        // Created before the viewModel check, so the lateinit field is set even when no view model
        // exists.
        progressDialogMangingHelper = SnackbarPresenter(this)
        viewModel?.let { vm ->
            vehicleId?.let { vm.setVehicleId(it) }
            vm.finishRequested.observe(this, Observer(::onFinishRequested))
            vm.hideKeyboardRequested.observe(this, Observer(::onHideKeyboardRequested))
            vm.progressChanged.observe(this, Observer(::onProgressChanged))
            progressDialogMangingHelper.bindSecondary(vm, this, binding.getRoot())
        }
    }

    /**
     * The emitted value is ignored, so any emission, true or false, closes the screen; the
     * keyboard handler likewise ignores its value.
     */
    private fun onFinishRequested(value: Boolean) {
        finish()
    }

    private fun onHideKeyboardRequested(hide: Boolean) {
        hideKeyboard()
    }

    private fun onProgressChanged(isProgressEnabled: Boolean) {
        setProgressVisible(isProgressEnabled)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(ContextWrapperProvider.getInstance().wrap(base))
    }
}
