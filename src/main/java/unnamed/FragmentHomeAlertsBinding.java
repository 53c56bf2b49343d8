/*
 * Hands PagerBinding the alerts pager found by id and zero local fields, then tags the root. With
 * no variables to bind, each binding hook either does nothing or reports nothing pending.
 */
package unnamed;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.viewpager.widget.ViewPager;

import com.earnix.android.drive_it.R;

/**
 * Binding of fragment_home_alerts: the pager of alert cards.
 */
public class FragmentHomeAlertsBinding extends PagerBinding {

    public FragmentHomeAlertsBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0, (ViewPager) root.findViewById(R.id.alerts_pager));
        setRootTag(root);
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public void invalidateAll() {
        // Nothing is bound here, but a rebind is still requested through the base class.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returns false for every id, so callers learn this binding has no variables.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
