package unnamed;

import com.google.android.material.shape.ShapeAppearanceModel;

/**
 * Implemented by objects whose shape can be replaced with a ShapeAppearanceModel.
 */
public interface ShapeAppearanceSupport {
    void setShapeAppearanceModel(ShapeAppearanceModel model);
}
