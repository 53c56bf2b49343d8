/*
 * Data-binding holder for a tabbed main screen. It exposes the bottom navigation, selector line,
 * three icons, two frames, root layout, view pager and label as public final fields. The
 * constructor passes condition, root and i to ViewDataBinding and stores each view argument in the
 * field of the same name.
 */
package unnamed;

import ai.driveway.insurance.adapters.CustomViewPager;
import ai.driveway.insurance.ui.tabs.CustomSelectorLineView;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public abstract class MainTabsBinding extends ViewDataBinding {

    public final BottomNavigationView bottomNavigation;
    public final CustomSelectorLineView selectorLine;
    public final ImageView tabIcon;
    public final FrameLayout firstFrame;
    public final FrameLayout secondFrame;
    public final ImageView secondIcon;
    public final RelativeLayout tabRoot;
    public final ImageView thirdIcon;
    public final CustomViewPager viewPager;
    public final TextView tabLabel;

    /**
     * Callers must pass the views in exactly this order. The three ImageView parameters share a
     * type, as do the two FrameLayout parameters, so a swapped pair still compiles.
     */
    protected MainTabsBinding(Object condition, View root, int i, BottomNavigationView bottomNavigation,
                              CustomSelectorLineView selectorLine, ImageView tabIcon,
                              FrameLayout firstFrame, FrameLayout secondFrame, ImageView secondIcon, RelativeLayout tabRoot, ImageView thirdIcon,
                              CustomViewPager viewPager, TextView tabLabel) {
        super(condition, root, i);
        this.bottomNavigation = bottomNavigation;
        this.selectorLine = selectorLine;
        this.tabIcon = tabIcon;
        this.firstFrame = firstFrame;
        this.secondFrame = secondFrame;
        this.secondIcon = secondIcon;
        this.tabRoot = tabRoot;
        this.thirdIcon = thirdIcon;
        this.viewPager = viewPager;
        this.tabLabel = tabLabel;
    }
}
