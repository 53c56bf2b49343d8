/*
 * Routes taps on the avatar, its placeholder and the edit indicator to the same publishResult call
 * on SettingsPersonalAvatarViewModel. Any of the three views therefore starts the same action. The
 * model is read at tap time and is only stored by setViewModel. Nothing here loads the photo or
 * changes the indicator's visibility.
 */
package unnamed;

import ai.driveway.insurance.views.AvatarView;
import android.view.View;
import android.widget.ImageView;
import androidx.databinding.DataBindingComponent;
import com.earnix.android.drive_it.R;

/** Binding for fragment_settings_personal_avatar: the profile photo; a tap on it or on the placeholder changes the photo. */
public class FragmentSettingsPersonalAvatarBinding extends StaticBinding {

    public final AvatarView avatarView;
    public final ImageView placeholder;
    /**
     * Looked up by the avatar_edit_indicator id; a tap on it behaves exactly like a tap on the
     * avatar.
     */
    public final ImageView loadingIndicator;

    /**
     * Shared by the three listeners; while it is null, all taps are ignored.
     */
    private SettingsPersonalAvatarViewModel mViewModel;

    public FragmentSettingsPersonalAvatarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        avatarView = root.findViewById(R.id.avatar_view);
        placeholder = root.findViewById(R.id.avatar_placeholder);
        loadingIndicator = root.findViewById(R.id.avatar_edit_indicator);
        // A local copy keeps the check and the call on one model even if setViewModel(null) runs
        // between them.
        avatarView.setOnClickListener(v -> {
            SettingsPersonalAvatarViewModel vm = mViewModel;
            if (vm != null) {
                vm.publishResult();
            }
        });
        placeholder.setOnClickListener(v -> {
            SettingsPersonalAvatarViewModel vm = mViewModel;
            if (vm != null) {
                vm.publishResult();
            }
        });
        loadingIndicator.setOnClickListener(v -> {
            SettingsPersonalAvatarViewModel vm = mViewModel;
            if (vm != null) {
                vm.publishResult();
            }
        });
        root.setTag(null);
    }

    public SettingsPersonalAvatarViewModel getViewModel() {
        return mViewModel;
    }

    public void setViewModel(SettingsPersonalAvatarViewModel viewModel) {
        mViewModel = viewModel;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variableId with null or a SettingsPersonalAvatarViewModel sets the model; other
        // types return false.
        if (variable == null || variable instanceof SettingsPersonalAvatarViewModel) {
            setViewModel((SettingsPersonalAvatarViewModel) variable);
            return true;
        }
        return false;
    }
}
