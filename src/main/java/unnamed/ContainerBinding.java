/*
 * Data-binding base class whose layout exposes one FrameLayout, which is kept in container; the
 * other arguments go to ViewDataBinding.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ContainerBinding extends ViewDataBinding {
  public final FrameLayout container;

  public ContainerBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout containerId) {
    super(_bindingComponent, _root, _localFieldCount);
    container = containerId;
  }
}
