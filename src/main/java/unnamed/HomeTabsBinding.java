/*
 * Data-binding holder for a layout with a CustomViewPager and a TabLayout. The constructor passes
 * condition, root and i to ViewDataBinding and keeps the two views as public final fields.
 */
package unnamed;

import ai.driveway.insurance.adapters.CustomViewPager;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.tabs.TabLayout;

public abstract class HomeTabsBinding extends ViewDataBinding {

    public final CustomViewPager viewPager;
    public final TabLayout tabLayout;

    protected HomeTabsBinding(Object condition, View root, int i,
                              CustomViewPager viewPager, TabLayout tabLayout) {
        super(condition, root, i);
        this.viewPager = viewPager;
        this.tabLayout = tabLayout;
    }
}
