package unnamed;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_get_started: the welcome text and the get-started button. It binds no
 * variables.
 */
public class FragmentGetStartedBinding extends ViewDataBinding {

    @NonNull
    public final TextView welcomeTitle;
    @NonNull
    public final Button buttonGetStarted;

    public FragmentGetStartedBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        welcomeTitle = root.findViewById(R.id.welcome_title);
        buttonGetStarted = root.findViewById(R.id.button_get_started);
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
