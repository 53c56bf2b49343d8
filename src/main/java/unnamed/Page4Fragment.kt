/*
 * Lays out the Settings tab as three child fragments, added in one transaction, each filling its
 * own container in fragment_settings.
 */
package unnamed

import ai.driveway.insurance.ui.tabs.settings.SettingsAdditionalFragment
import ai.driveway.insurance.ui.tabs.settings.SettingsPersonalAvatarFragment
import ai.driveway.insurance.ui.tabs.settings.SettingsPersonalFragment
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.earnix.android.drive_it.R

/**
 * The Settings tab: profile photo, personal info and the additional links, one section each.
 */
class Page4Fragment : BaseFragment() {

    private lateinit var binding: FragmentSettingsBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_settings, container, false)
        // Lets LiveData bound in the layout update with this fragment's lifecycle.
        binding.lifecycleOwner = this

        // Added once; on re-creation the fragment manager restores the sections.
        if (childFragmentManager.findFragmentById(R.id.settings_avatar_container) == null) {
            // Only the avatar container is checked: the three sections are committed together in
            // this one transaction, so the avatar stands for all of them.
            childFragmentManager.beginTransaction()
                .replace(R.id.settings_avatar_container, SettingsPersonalAvatarFragment())
                .replace(R.id.settings_personal_container, SettingsPersonalFragment())
                .replace(R.id.settings_additional_container, SettingsAdditionalFragment())
                .commit()
        }
        return binding.root
    }
}
