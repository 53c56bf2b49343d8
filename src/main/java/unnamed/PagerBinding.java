/*
 * Data-binding base class whose one exposed view is a ViewPager, stored alongside the root view
 * and arguments passed up to ViewDataBinding.
 */
package unnamed;

import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

public abstract class PagerBinding extends ViewDataBinding {
    public final ViewPager viewPager;

    public PagerBinding(Object obj, View view, int i2, ViewPager viewPager) {
        super(obj, view, i2);
        this.viewPager = viewPager;
    }
}
