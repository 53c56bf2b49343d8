package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of list_item_family: one co-driver with name, phone, state and an invite action.
 */
public class ListItemFamilyBinding extends StaticBinding {

    @NonNull public final TextView name;
    @NonNull public final TextView phone;
    @NonNull public final TextView status;
    @NonNull public final View inviteButton;

    public ListItemFamilyBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        name = root.findViewById(R.id.family_driver_name);
        phone = root.findViewById(R.id.family_driver_phone);
        status = root.findViewById(R.id.family_driver_status);
        inviteButton = root.findViewById(R.id.family_driver_invite);
    }
}
