/*
 * Looks up the message text, the car list and the two buttons once from the inflated root and
 * exposes them as final fields. The binding itself sets no text, adapter or click listener.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.earnix.android.drive_it.R;

/**
 * Binding for car_connection_landing_dialog_multiple: the connection matches several cars; the
 * user picks one from the list and confirms, or disconnects.
 */
public class CarConnectionLandingDialogMultipleBinding extends StaticBinding {

    public final TextView messageText;
    public final RecyclerView carList;
    public final Button confirmButton;
    public final Button disconnectButton;

    public CarConnectionLandingDialogMultipleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Each field is null if the layout has no view with that id, since findViewById returns
        // null there.
        messageText = root.findViewById(R.id.message_text);
        carList = root.findViewById(R.id.car_list);
        confirmButton = root.findViewById(R.id.confirm_button);
        disconnectButton = root.findViewById(R.id.disconnect_button);
        root.setTag(null);
    }
}
