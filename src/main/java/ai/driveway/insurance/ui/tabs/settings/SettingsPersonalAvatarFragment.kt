/*
 * Shows the user's avatar in settings, driven by a view model that is attached in onCreateView and
 * observed from onViewCreated. Avatar data is pushed straight to the avatar view. A boolean stream
 * switches between the placeholder and the avatar with its loading indicator. Each result emission
 * starts AvatarImageLoader with this fragment as host, and the picker's answer returns through
 * onActivityResult to the same loader.
 */
package ai.driveway.insurance.ui.tabs.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.earnix.android.drive_it.R
import unnamed.AvatarImageLoader
import unnamed.BindingFragment
import unnamed.FragmentSettingsPersonalAvatarBinding
import unnamed.ModuleDefinition
import unnamed.SettingsPersonalAvatarViewModel
import unnamed.SnackbarPresenter

/**
 * SettingsPersonalAvatarFragment
 *
 * Shows the user's avatar within the Settings page.
 *
 * Features:
 * - Displays the avatar
 * - Picks a new avatar image through AvatarImageLoader
 * - Progress dialog handling
 */
class SettingsPersonalAvatarFragment : BindingFragment<FragmentSettingsPersonalAvatarBinding>() {

    companion object

    /**
     * Created in setupViewModelObservers, so each new view gets a fresh instance tied to its own
     * view lifecycle.
     */
    private lateinit var progressDialogMangingHelper: SnackbarPresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The base class inflates the layout and sets binding, which must happen before the view
        // model is attached below.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Initialize ViewModel
        val definition = ModuleDefinition(this)
        binding.viewModel = definition.get(SettingsPersonalAvatarViewModel::class.java)

        return view
    }

    override fun onDestroyView() {
        // Runs on the view model before the base class tears down the view, while binding is still
        // reachable.
        binding.viewModel?.onBind()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViewModelObservers()
    }

    private fun setupViewModelObservers() {
        progressDialogMangingHelper = SnackbarPresenter(requireActivity())

        binding.viewModel?.apply {
            // Observe avatar data and set it directly to the avatar view
            avatarData.observe(viewLifecycleOwner) { data ->
                binding.avatarView.setAvatar(data)
            }

            // Each value goes to isLoading: true shows the avatar and the indicator, and false
            // shows only the placeholder.
            hasDriverName.observe(viewLifecycleOwner) { loading ->
                isLoading(loading)
            }

            // Observe result data for avatar loading
            resultData.observe(viewLifecycleOwner) { result ->
                AvatarImageLoader.startWith(result.avatar, this@SettingsPersonalAvatarFragment, result.listener)
            }

            // Dialog helper
            progressDialogMangingHelper.bindSecondary(this, viewLifecycleOwner, binding.root)
        }
    }

    private fun isLoading(isLoading: Boolean) {
        if (!isLoading){
            binding.placeholder.visibility = View.VISIBLE
            binding.avatarView.visibility = View.INVISIBLE
            binding.loadingIndicator.visibility = View.INVISIBLE
        }else{
            binding.placeholder.visibility = View.INVISIBLE
            binding.avatarView.visibility = View.VISIBLE
            binding.loadingIndicator.visibility = View.VISIBLE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, then the loader receives the same request code, result code and data.
        AvatarImageLoader.onActivityResult(this, requestCode, resultCode, data)
    }

    override val layoutId: Int
        get() = R.layout.fragment_settings_personal_avatar
}
