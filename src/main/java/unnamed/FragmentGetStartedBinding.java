/*
 * Finds the welcome title and get-started button by id once, in the constructor, and exposes them
 * as final fields after StaticBinding has the component and root.
 */
package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_get_started: the welcome text and the get-started button. It binds no
 * variables.
 */
public class FragmentGetStartedBinding extends StaticBinding {

    @NonNull
    public final TextView welcomeTitle;
    @NonNull
    public final Button buttonGetStarted;

    /**
     * Both lookups search root, so it must be the inflated fragment_get_started view.
     */
    public FragmentGetStartedBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
        welcomeTitle = root.findViewById(R.id.welcome_title);
        buttonGetStarted = root.findViewById(R.id.button_get_started);
    }
}
