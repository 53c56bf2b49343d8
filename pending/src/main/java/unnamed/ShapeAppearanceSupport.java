package unnamed;

/**
 * Implemented by objects whose shape can be replaced with a ShapeModel.
 */
public interface ShapeAppearanceSupport {
    void setShapeAppearanceModel(ShapeModel model);
}
