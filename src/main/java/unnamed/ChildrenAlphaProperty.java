/*
 * Animatable property that applies one alpha to every direct child of a view group. The value is
 * remembered in a view tag, because the group itself has no such field.
 */
package unnamed;

import android.util.Property;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import com.google.android.material.R;

public class ChildrenAlphaProperty extends Property<ViewGroup, Float> {

  public static final Property<ViewGroup, Float> CHILDREN_ALPHA =
      new ChildrenAlphaProperty("childrenAlpha");

  public ChildrenAlphaProperty(String name) {
    super(Float.class, name);
  }

  @NonNull
  @Override
  public Float get(@NonNull ViewGroup object) {
    Float alpha = (Float) object.getTag(R.id.mtrl_internal_children_alpha_tag);
    if (alpha != null) {
      return alpha;
    }
    // With no tag stored yet, the value reads as fully opaque, 1.
    return 1F;
  }

  @Override
  public void set(@NonNull ViewGroup object, @NonNull Float value) {
    float alpha = value;
    // The tag is stored first so that get returns the new value, and only the children present now
    // are updated, so later-added children keep their own alpha.
    object.setTag(R.id.mtrl_internal_children_alpha_tag, alpha);
    int childrenCount = object.getChildCount();
    for (int i = 0; i < childrenCount; i++) {
      View view = object.getChildAt(i);
      view.setAlpha(alpha);
    }
  }
}
