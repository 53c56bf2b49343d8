/*
 * Resolves the card's title and message views by id once, in the constructor, for the caller to
 * set text on; it keeps no view model.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_home_more_trips_needed: the card's title and message.
 */
public class FragmentHomeMoreTripsNeededBinding extends StaticBinding {

    @NonNull public final TextView title;
    @NonNull public final TextView message;

    /**
     * Lookups search root, which must be the inflated card layout.
     */
    public FragmentHomeMoreTripsNeededBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        title = root.findViewById(R.id.more_trips_title);
        message = root.findViewById(R.id.more_trips_message);
    }
}
