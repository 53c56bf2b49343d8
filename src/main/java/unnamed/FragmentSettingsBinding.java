/*
 * Exposes three FrameLayout containers, one per settings section, for callers to place content
 * into. There is no view model or listener.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/** Binding for fragment_settings: one container per settings section. */
public class FragmentSettingsBinding extends StaticBinding {

    public final FrameLayout settingsAvatarContainer;
    public final FrameLayout settingsPersonalContainer;
    public final FrameLayout settingsAdditionalContainer;

    public FragmentSettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        settingsAvatarContainer = root.findViewById(R.id.settings_avatar_container);
        settingsPersonalContainer = root.findViewById(R.id.settings_personal_container);
        settingsAdditionalContainer = root.findViewById(R.id.settings_additional_container);
        // Clears the layout tag that the data binding layout leaves on the root view.
        root.setTag(null);
    }
}
