/*
 * Looks up the message text and the confirm, retry, disconnect and fix buttons once from the
 * inflated root and exposes them as final fields. The binding sets no text, visibility or click
 * listener.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.earnix.android.drive_it.R;

/** Binding for car_connection_landing_dialog_single: which car is this connection, with confirm, retry, disconnect and fix buttons. */
public class CarConnectionLandingDialogSingleBinding extends StaticBinding {

    public final TextView messageText;
    public final Button confirmButton;
    public final Button retryButton;
    public final Button disconnectButton;
    public final Button fixButton;

    public CarConnectionLandingDialogSingleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // As in the multiple-car binding, a field is null if the layout has no view with that id.
        messageText = root.findViewById(R.id.message_text);
        confirmButton = root.findViewById(R.id.confirm_button);
        retryButton = root.findViewById(R.id.retry_button);
        disconnectButton = root.findViewById(R.id.disconnect_button);
        fixButton = root.findViewById(R.id.fix_button);
        root.setTag(null);
    }
}
