/*
 * Binds activity_main by wiring views only. It looks up the bottom navigation, selector line, tab
 * icons, frames, pager and label, hands them to MainTabsBinding and tags the root. It has no
 * variables: executeBindings does nothing, setVariable, onFieldChange and hasPendingBindings
 * return false, and invalidateAll only requests a rebind.
 */
package unnamed;

import ai.driveway.insurance.adapters.CustomViewPager;
import ai.driveway.insurance.ui.tabs.CustomSelectorLineView;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;

import com.earnix.android.drive_it.R;

/**
 * Binding of activity_main: the header, the tab pager and the bottom navigation.
 */
public class ActivityMainBinding extends MainTabsBinding {

    public ActivityMainBinding(DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0,
                root.findViewById(R.id.bottom_navigation),
                (CustomSelectorLineView) root.findViewById(R.id.selector_line),
                root.findViewById(R.id.tab_icon),
                root.findViewById(R.id.first_frame),
                root.findViewById(R.id.second_frame),
                root.findViewById(R.id.second_icon),
                root.findViewById(R.id.tab_root),
                root.findViewById(R.id.third_icon),
                (CustomViewPager) root.findViewById(R.id.view_pager),
                root.findViewById(R.id.tab_label));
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
